import java.io.ByteArrayInputStream;

final class ParseTask implements Runnable {
  private RingtoneScreen controller;
  private final String url;

  ParseTask(RingtoneScreen controller, String targetUrl) {
    this.controller = controller;
    this.url = targetUrl;
  }

  public final void run() {
    Thread threadRef = Thread.currentThread();

    try {
      if (RingtoneScreen.getDownloadThread(this.controller) != threadRef) {
        return;
      }

      RingtoneScreen.getHttpClient(this.controller).download(this.url, GlobalState.accessPoint);
      RingtoneScreen.getDownloadTimer(this.controller).cancel();
      if (RingtoneScreen.getDownloadThread(this.controller) != threadRef) {
        return;
      }

      if (RingtoneScreen.getHttpClient(this.controller).isLoaded()) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(RingtoneScreen.getHttpClient(this.controller).getData());
        RingtoneScreen.getHttpClient(this.controller).clear();
        RingtoneScreen.setArtistInfo(this.controller, RingtoneScreen.getResultCache(this.controller).parse(inputStream));
        inputStream.close();
        if (RingtoneScreen.getArtistInfo(this.controller) == null) {
          RingtoneScreen.setDownloadStatus(this.controller, -3);
          return;
        }

        RingtoneScreen.showSongInfo(this.controller, RingtoneScreen.getArtistInfo(this.controller));
        RingtoneScreen.setDownloadStatus(this.controller, -2);
      } else {
        RingtoneScreen.setDownloadStatus(this.controller, -3);
      }

      GlobalState.fullRepaint = true;
    } catch (Exception exception) {
      exception.printStackTrace();
      if (RingtoneScreen.getDownloadTimer(this.controller) != null) {
        RingtoneScreen.getDownloadTimer(this.controller).cancel();
      }
      // a request cancelled or replaced is not a failure
      if (RingtoneScreen.getDownloadThread(this.controller) == threadRef) {
        RingtoneScreen.setDownloadStatus(this.controller, -3);
        GlobalState.fullRepaint = true;
      }
    }
  }
}
