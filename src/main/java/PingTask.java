/*
 * Requests the page's register address with HttpClient.openStream on a background thread and
 * reports the outcome in a prompt dialog, then sets the request status to -2. A non-null stream
 * counts as success; it is closed without being read.
 */
import java.io.IOException;
import java.io.InputStream;

final class PingTask implements Runnable {
   PingTask(RingtoneScreen manager) {
      this.manager = manager;
   }

   public final void run() {
      HttpClient client = new HttpClient();
      String message = "发送消息失败";

      try {
         InputStream stream = client.openStream(RingtoneScreen.getPageListener(this.manager).registerAddress, null, GlobalState.accessPoint);
         if (stream != null) {
            stream.close();
            message = "发送消息成功";
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      RingtoneScreen.setPopupDialog(this.manager, new ScrollablePanel("- 提示 -", message, "确定", null, 26));
      RingtoneScreen.setPopupVisible(this.manager, true);
      RingtoneScreen.setPopupMode(this.manager, 2);
      RingtoneScreen.setRequestStatus(this.manager, -2);
      GlobalState.fullRepaint = true;
   }

   private RingtoneScreen manager;
}
