/**
 * Holds a fixed name and detail, plus a song path that falls back to the name when null. It also
 * keeps a mutable selection flag, which always starts false whatever the constructor argument.
 */
final class NamedEntry {
  private String name;
  private String detail;
  private String songPath;
  private boolean selected;

  public NamedEntry(String name, String detail, String songPath) {
    this(name, detail, songPath, false);
  }

  private NamedEntry(String name, String detail, String songPath, boolean selected) {
    this.name = name;
    this.detail = detail;
    if (songPath == null) {
      this.songPath = name;
    } else {
      this.songPath = songPath;
    }

    this.selected = false;
  }

  public final String getName() {
    return this.name;
  }

  public final String getDetail() {
    return this.detail;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }
}
