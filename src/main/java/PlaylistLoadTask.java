/**
 * Requests a list from the URL through the controller. If a list comes back, it leaves search
 * mode, installs the list as the current one under category 5 and shows the results. In every case
 * it then clears the cancel flag, sets list status -2 and restores the category passed in.
 */
final class PlaylistLoadTask implements Runnable {
  private RingtoneScreen controller;
  private final String url;
  private final int category;

  PlaylistLoadTask(RingtoneScreen controller, String url, int category) {
    this.controller = controller;
    this.url = url;
    this.category = category;
  }

  public final void run() {
    ResponseState state;
    if ((state = this.controller.requestList(this.url, null)) != null) {
      RingtoneScreen.exitSearchMode(this.controller, false);
      RingtoneScreen.setCurrentList(this.controller, state);
      RingtoneScreen.setCategory(this.controller, 5);
      RingtoneScreen.showResults(this.controller, "", false, 0);
    }

    RingtoneScreen.setListCancelled(this.controller, false);
    RingtoneScreen.setListStatus(this.controller, -2);
    RingtoneScreen.setCategory(this.controller, this.category);
  }
}
