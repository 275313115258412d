import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask {
   ConnectionCloseTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      if (RingtoneScreen.getSearchClient(this.manager) != null) {
         RingtoneScreen.getSearchClient(this.manager).closeConnection();
      }

   }

   private RingtoneScreen manager;
}
