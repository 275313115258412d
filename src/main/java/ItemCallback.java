/**
 * Callback a ScrollablePanel invokes with the key code of an item action.
 */
public interface ItemCallback {
  void onItemAction(ScrollablePanel panel, int keyCode);
}
