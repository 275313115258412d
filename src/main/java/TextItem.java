public final class TextItem extends LabelItem {
    public String text2 = "";
    public int rank = 0;
    public int flags = 0;

    public TextItem() {
        super(null, null, 0, 0);
    }

    public TextItem(String label) {
        super(label, null, 0, 0);
        this.flags = 0;
    }
}
