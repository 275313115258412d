import java.util.TimerTask;

final class TimeoutTask3 extends TimerTask {
  private RingtoneScreen controller;

  TimeoutTask3(RingtoneScreen controller) {
    this.controller = controller;
  }

  public final void run() {
    if (this.controller.httpClient != null) {
      this.controller.httpClient.abort();
      this.controller.pageStatus = -3;
    }
  }
}
