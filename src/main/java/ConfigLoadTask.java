/*
 * Fetches a response from the controller's cover URL on a background thread and parses it into an
 * order result. The order result is stored as the controller's page listener, and the outcome is
 * reported in a popup on the RingtoneScreen. The parser is created only when missing and is kept
 * in the controller's player state for reuse. Success shows a two-button panel in popup mode 1. A
 * null stream, a non-success code or an IOException shows a one-button notice in mode 2.
 */
import java.io.IOException;
import java.io.InputStream;

final class ConfigLoadTask implements Runnable {
  private RingtoneScreen controller;

  ConfigLoadTask(RingtoneScreen controller) {
    this.controller = controller;
  }

  public final void run() {
    HttpClient client = new HttpClient();
    Object response = null;
    String configUrl;
    try {
      InputStream stream;
      // A null stream means no response was received, so the notice carries an empty message.
      if ((stream = client.openStream(RingtoneScreen.getCoverUrl(controller), null, GlobalState.accessPoint)) == null) {
        configUrl = "";
      } else {
        if (RingtoneScreen.getPlayerState(controller) == null) {
          RingtoneScreen.setPlayerState(controller, new ResponseParser());
        }

        RingtoneScreen.setPageListener(controller, RingtoneScreen.getPlayerState(controller).parseResponse(stream));
        stream.close();
        // Only return code "000000" counts as success; any other code falls through to the failure
        // text.
        if (RingtoneScreen.getPageListener(controller).returnCode.equals("000000")) {
          RingtoneScreen.setPopupDialog(controller, new ScrollablePanel("- RBT Заказать -", "订购成功", "确定", "取消", 26));
          RingtoneScreen.setPopupVisible(controller, true);
          RingtoneScreen.setPopupMode(controller, 1);
          RingtoneScreen.setRequestStatus(controller, -2);
          GlobalState.fullRepaint = true;
          // Returning here skips the shared notice at the end, so the success panel is not
          // replaced by it.
          return;
        }

        configUrl = "订购失败!";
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
