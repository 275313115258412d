final class PlaylistLoadTask implements Runnable {
  private RingtoneScreen controller;
  private final String path;
  private final int mode;

  PlaylistLoadTask(RingtoneScreen controller, String query, int index) {
    this.controller = controller;
    this.path = query;
    this.mode = index;
  }

  public final void run() {
    ResponseState state;
    if ((state = this.controller.requestList(this.path, (String)null)) != null) {
      this.controller.firstLoad = false;
      this.controller.result = state;
      this.controller.actionIndex = 5;
      this.controller.showList("", false, 0);
    }

    this.controller.searchCancelled = false;
    this.controller.searchStatus = -2;
    this.controller.actionIndex = this.mode;
  }
}
