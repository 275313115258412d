import java.util.TimerTask;

final class ConnectionCloseTask extends TimerTask {
   ConnectionCloseTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      if (RingtoneScreen.getConnectionClient(this.manager) != null) {
         RingtoneScreen.getConnectionClient(this.manager).close3();
      }

   }

   private RingtoneScreen manager;
}
