import java.util.TimerTask;

final class ConnectionTimeoutTask extends TimerTask {
   ConnectionTimeoutTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      if (RingtoneScreen.getHttpClient(this.manager) != null) {
         RingtoneScreen.getHttpClient(this.manager).closeConnection();
         RingtoneScreen.setDownloadStatus(this.manager, -3);
      }

   }

   private RingtoneScreen manager;
}
