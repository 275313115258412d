import java.io.ByteArrayInputStream;

final class ParseTask implements Runnable {
  private RingtoneScreen controller;
  private final String url;

  ParseTask(RingtoneScreen controller, String targetUrl) {
    this.controller = controller;
    this.url = targetUrl;
  }

  public final void run() {
    Thread threadRef = this.controller.activeThread;

    try {
      if (this.controller.activeThread != threadRef) {
        return;
      }

      this.controller.httpClient.download(this.url, GlobalState.playbackState);
      this.controller.downloadTimer.cancel();
      if (this.controller.activeThread != threadRef) {
        return;
      }

      if (this.controller.httpClient.isLoaded()) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(this.controller.httpClient.getData());
        this.controller.httpClient.clear();
        this.controller.result = this.controller.listParser.parseResponse(inputStream);
        inputStream.close();
        if (this.controller.result == null) {
          this.controller.pageStatus = -3;
          return;
        }

        this.controller.pageResult = this.controller.result;
        this.controller.pageStatus = -2;
      } else {
        this.controller.pageStatus = -3;
      }

      GlobalState.taskDone = true;
    } catch (Exception exception) {
      exception.printStackTrace();
      if (this.controller.downloadTimer != null) {
        this.controller.downloadTimer.cancel();
      }
    }
  }
}
