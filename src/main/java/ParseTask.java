/*
 * Downloads song data from a URL on a worker thread, parses it with the screen's song parser and
 * shows the result on the RingtoneScreen. The screen's download-thread field acts as the ownership
 * token for the request. This task drops its work if another thread has replaced it, checking both
 * before and after the blocking download. Status -2 marks success and -3 marks failure.
 */
import java.io.ByteArrayInputStream;

final class ParseTask implements Runnable {
  private RingtoneScreen screen;
  private final String url;

  ParseTask(RingtoneScreen screen, String targetUrl) {
    this.screen = screen;
    this.url = targetUrl;
  }

  public final void run() {
    Thread threadRef = Thread.currentThread();

    try {
      // The check repeats after the download because the request can be replaced while this thread
      // waits.
      if (RingtoneScreen.getDownloadThread(this.screen) != threadRef) {
        return;
      }

      RingtoneScreen.getHttpClient(this.screen).download(this.url, GlobalState.accessPoint);
      RingtoneScreen.getDownloadTimer(this.screen).cancel();
      if (RingtoneScreen.getDownloadThread(this.screen) != threadRef) {
        return;
      }

      if (RingtoneScreen.getHttpClient(this.screen).isLoaded()) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(RingtoneScreen.getHttpClient(this.screen).getData());
        // The bytes are already wrapped in a stream, so the client's buffer can be cleared before
        // parsing.
        RingtoneScreen.getHttpClient(this.screen).clear();
        RingtoneScreen.setSongResult(this.screen, RingtoneScreen.getSongResultParser(this.screen).parse(inputStream));
        inputStream.close();
        // A null parse result is reported as a failure and returns before the repaint flag is set.
        if (RingtoneScreen.getSongResult(this.screen) == null) {
          RingtoneScreen.setDownloadStatus(this.screen, -3);
          return;
        }

        RingtoneScreen.showSongInfo(this.screen, RingtoneScreen.getSongResult(this.screen));
        RingtoneScreen.setDownloadStatus(this.screen, -2);
      } else {
        RingtoneScreen.setDownloadStatus(this.screen, -3);
      }

      GlobalState.fullRepaint = true;
    } catch (Exception exception) {
      exception.printStackTrace();
      if (RingtoneScreen.getDownloadTimer(this.screen) != null) {
        RingtoneScreen.getDownloadTimer(this.screen).cancel();
      }
      // a request cancelled or replaced is not a failure
      if (RingtoneScreen.getDownloadThread(this.screen) == threadRef) {
        RingtoneScreen.setDownloadStatus(this.screen, -3);
        GlobalState.fullRepaint = true;
      }
    }
  }
}
