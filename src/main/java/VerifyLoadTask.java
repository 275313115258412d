/*
 * Orders the selected item using two downloads. The first download from the selected URL returns a
 * suffix, which is appended to that URL for the second download. The second body is parsed into an
 * order result. On code "000000" the selected record takes the returned download URL and is saved.
 * Every path sets popup mode 2, request status -2 and a full repaint, and only a failed save skips
 * the notice.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

final class VerifyLoadTask implements Runnable {
  private RingtoneScreen controller;

  VerifyLoadTask(RingtoneScreen controller) {
    this.controller = controller;
  }

  public final void run() {
    HttpClient client = new HttpClient();
    Object response = null;
    String configUrl;
    try {
      client.download(RingtoneScreen.getSelectedUrl(controller), GlobalState.accessPoint);
      if (client.isLoaded()) {
        byte[] data = client.getData();
        client.clear();
        // The first body is decoded as UTF-8 text and appended as-is; a selected URL "a?x=" with
        // body "1" gives "a?x=1".
        String suffix = new String(data, "UTF-8");
        String fullUrl = new StringBuffer(String.valueOf(RingtoneScreen.getSelectedUrl(controller))).append(suffix).toString();
        client.download(fullUrl, GlobalState.accessPoint);
        if (client.isLoaded()) {
          if (RingtoneScreen.getPlayerState(controller) == null) {
            RingtoneScreen.setPlayerState(controller, new ResponseParser());
          }

          InputStream stream = new ByteArrayInputStream(client.getData());
          RingtoneScreen.setPageListener(controller, RingtoneScreen.getPlayerState(controller).parseResponse(stream));
          stream.close();
          // A null parse result is checked before the return code is read, and it is reported as a
          // failure.
          if (RingtoneScreen.getPageListener(controller) != null && RingtoneScreen.getPageListener(controller).returnCode.equals("000000")) {
            configUrl = "订购成功，已添加到下载列表";
            RingtoneScreen.getSelectedRecord(controller).downloadAddress = null;
            RingtoneScreen.getSelectedRecord(controller).returnAddress = RingtoneScreen.getPageListener(controller).downUrl;
            // On a failed save the method returns without building a new dialog or changing popup
            // visibility.
            if (!RingtoneScreen.saveRecord(controller, RingtoneScreen.getSelectedRecord(controller))) {
              RingtoneScreen.setPopupMode(controller, 2);
              RingtoneScreen.setRequestStatus(controller, -2);
              GlobalState.fullRepaint = true;
              return;
            }
          } else {
            configUrl = "订购失败!";
          }

          // Releases the buffered body and clears the stored order result once the outcome is
          // known.
          client.clear();
          RingtoneScreen.setPageListener(controller, (OrderInfo)null);
        } else {
          configUrl = "";
        }
      } else {
        // The notice message stays empty when the first download does not load.
        configUrl = "";
      }
    } catch (IOException e) {
      e.printStackTrace();
      configUrl = "";
    }

    RingtoneScreen.setPopupDialog(controller, new ScrollablePanel("- 提示 -", configUrl, "确定", (String)null, 26));
    RingtoneScreen.setPopupVisible(controller, true);
    RingtoneScreen.setPopupMode(controller, 2);
    RingtoneScreen.setRequestStatus(controller, -2);
    GlobalState.fullRepaint = true;
  }
}
