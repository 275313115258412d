final class NamedEntry {
  private String name;
  private String path;
  private String alias;
  private boolean selected;

  public NamedEntry(String name, String path, String alias) {
    this(name, path, alias, false);
  }

  private NamedEntry(String inputName, String inputPath, String inputAlias, boolean enabled) {
    this.name = inputName;
    this.path = inputPath;
    if (inputAlias == null) {
      this.alias = inputName;
    } else {
      this.alias = inputAlias;
    }

    this.selected = false;
  }

  public final String getName() {
    return this.name;
  }

  public final String getPath() {
    return this.path;
  }

  public final boolean isSelected() {
    return this.selected;
  }

  public final void setSelected(boolean value) {
    this.selected = value;
  }
}
