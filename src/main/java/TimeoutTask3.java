import java.util.TimerTask;

final class TimeoutTask3 extends TimerTask {
  private RingtoneScreen controller;

  TimeoutTask3(RingtoneScreen controller) {
    this.controller = controller;
  }

  public final void run() {
    if (RingtoneScreen.getHttpClient(this.controller) != null) {
      RingtoneScreen.getHttpClient(this.controller).closeConnection();
      RingtoneScreen.setDownloadStatus(this.controller, -3);
    }
  }
}
