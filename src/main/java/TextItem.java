/**
 * A LabelItem with an id, dir and msgType, starting empty or zero.
 */
public final class TextItem extends LabelItem {
    public String id = "";
    public int dir = 0;
    public int msgType = 0;

    public TextItem() {
        super(null, null, 0, 0);
    }

    public TextItem(String label) {
        super(label, null, 0, 0);
        this.msgType = 0;
    }
}
