import java.io.IOException;
import java.io.InputStream;

final class PingTask implements Runnable {
   PingTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      HttpClient client = new HttpClient();
      String message = "";

      try {
         InputStream stream = client.openStream(RingtoneScreen.getPageListener(this.manager).registerAddress, null, GlobalState.playbackState);
         if (stream != null) {
            stream.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      RingtoneScreen.setPopupDialog(this.manager, new ScrollablePanel("", message, "", null, 26));
      RingtoneScreen.setPopupMode(this.manager, 2);
      RingtoneScreen.setRequestStatus(this.manager, -2);
      GlobalState.taskDone = true;
   }

   private RingtoneScreen manager;
}
