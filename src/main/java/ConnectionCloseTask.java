/*
 * Timer task that, when it fires, closes the screen's list client connection, and does nothing if
 * there is no client.
 */
import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask {
   ConnectionCloseTask(RingtoneScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      if (RingtoneScreen.getListClient(this.screen) != null) {
         RingtoneScreen.getListClient(this.screen).closeConnection();
      }

   }

   private RingtoneScreen screen;
}
