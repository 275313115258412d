/**
 * Holds one text line and its color; the panel argument is not stored.
 */
final class ItemRecord {
  public int color;
  public String text;

  ItemRecord(ScrollablePanel panel) {
  }
}
