/**
 * Holds one mutable string that starts as "0"; reset restores that default.
 */
public final class StringHolder {
    private String value;

    public StringHolder() {
        this.value = "0";
    }

    final void reset() {
        this.value = "0";
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String newValue) {
        this.value = newValue;
    }
}
