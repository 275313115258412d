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
      RingtoneScreen.exitSearchMode(this.controller, false);
      RingtoneScreen.setCurrentList(this.controller, state);
      RingtoneScreen.setCategory(this.controller, 5);
      RingtoneScreen.showResults(this.controller, "", false, 0);
    }

    RingtoneScreen.setSearchCancelled(this.controller, false);
    RingtoneScreen.setListStatus(this.controller, -2);
    RingtoneScreen.setCategory(this.controller, this.mode);
  }
}
