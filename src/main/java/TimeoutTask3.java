/*
 * When the timer fires, closes the screen's HTTP connection and marks the download failed with
 * status -3; it does nothing if no client exists.
 */
import java.util.TimerTask;

final class TimeoutTask3 extends TimerTask {
  private RingtoneScreen screen;

  TimeoutTask3(RingtoneScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    if (RingtoneScreen.getHttpClient(this.screen) != null) {
      RingtoneScreen.getHttpClient(this.screen).closeConnection();
      RingtoneScreen.setDownloadStatus(this.screen, -3);
    }
  }
}
