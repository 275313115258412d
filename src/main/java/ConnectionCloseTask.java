import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask {
   ConnectionCloseTask(RingtoneScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      if (RingtoneScreen.getSearchClient(this.screen) != null) {
         RingtoneScreen.getSearchClient(this.screen).closeConnection();
      }

   }

   private RingtoneScreen screen;
}
