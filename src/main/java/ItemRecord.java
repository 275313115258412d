final class ItemRecord {
  public int sortIndex;
  public String name;

  ItemRecord(ScrollablePanel panel) {
  }
}
