/**
 * Acts only on "enter" events from an ExpandableItem. Index 0 opens artist search on the main
 * canvas, indexes 1 and 2 search the current query in modes 2 and 3, and other indexes do nothing.
 */
final class ScreenEventListener implements ActionListener {
  private RingtoneScreen controller;

  ScreenEventListener(RingtoneScreen controller) {
    this.controller = controller;
  }

  public final void onEvent(BaseComponent component, String event, Object data) {
    if (event.equals("enter") && component instanceof ExpandableItem) {
      switch (((ExpandableItem)component).getSelectedIndex()) {
      case 0:
        this.controller.showArtistSearch(KuGouPlayer.display, KuGouPlayer.mainCanvas);
        return;
      case 1:
        this.controller.search(RingtoneScreen.getSearchQuery(this.controller), null, 2);
        return;
      case 2:
        this.controller.search(RingtoneScreen.getSearchQuery(this.controller), null, 3);
      default:
      }
    }
  }
}
