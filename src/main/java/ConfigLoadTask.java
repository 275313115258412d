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
      if ((stream = client.openStream(controller.midlet, (String)null, GlobalState.playbackState)) == null) {
        configUrl = "";
      } else {
        if (controller.cacheStore == null) {
          controller.cacheStore = new ResponseParser();
        }

        controller.orderInfo = controller.cacheStore.parseResponse(stream);
        stream.close();
        if (controller.orderInfo.highlighted.equals("")) {
          controller.resultPanel = new ScrollablePanel("", "", "", "", 26);
          controller.downloadStatus = 1;
          controller.listStatus = -2;
          GlobalState.taskDone = true;
          return;
        }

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
