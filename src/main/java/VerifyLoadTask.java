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
      client.download(controller.listUrl, GlobalState.playbackState);
      if (client.isLoaded()) {
        byte[] data = client.getData();
        client.clear();
        String suffix = new String(data, "");
        String fullUrl = new StringBuffer(String.valueOf(controller.listUrl)).append(suffix).toString();
        client.download(fullUrl, GlobalState.playbackState);
        if (client.isLoaded()) {
          if (controller.cacheStore == null) {
            controller.cacheStore = new ResponseParser();
          }

          InputStream stream = new ByteArrayInputStream(data);
          controller.orderInfo = controller.cacheStore.parseResponse(stream);
          stream.close();
          if (controller.orderInfo != null && controller.orderInfo.highlighted.equals("000000")) {
            configUrl = "";
            controller.currentDownload.pendingEntry = null;
            controller.currentDownload.entryUrl = controller.orderInfo.yOffset;
            if (!controller.checkItem(controller.currentDownload)) {
              controller.downloadStatus = 2;
              controller.listStatus = -2;
              GlobalState.taskDone = true;
              return;
            }
          } else {
            configUrl = "";
          }

          client.clear();
          controller.orderInfo = (OrderInfo)null;
        } else {
          configUrl = "";
        }
      } else {
        configUrl = "";
      }
    } catch (IOException e) {
      e.printStackTrace();
      configUrl = "";
    }

    controller.resultPanel = new ScrollablePanel("", configUrl, "", (String)null, 26);
    controller.popupVisible = true;
    controller.downloadStatus = 2;
    controller.listStatus = -2;
    GlobalState.taskDone = true;
  }
}
