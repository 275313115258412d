/*
 * Timer task that, when it fires, closes the screen's HTTP client connection and sets the download
 * status to -3, but only if a client exists.
 */
import java.util.TimerTask;

final class ConnectionTimeoutTask extends TimerTask {
   ConnectionTimeoutTask(RingtoneScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      if (RingtoneScreen.getHttpClient(this.screen) != null) {
         RingtoneScreen.getHttpClient(this.screen).closeConnection();
         RingtoneScreen.setDownloadStatus(this.screen, -3);
      }

   }

   private RingtoneScreen screen;
}
