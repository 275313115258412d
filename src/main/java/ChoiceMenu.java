import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable list of choices inside a dialog box: the playlist picker, the
 * folder browser (plain lists) and the option lists of the settings (radio
 * lists). Its rows are {@link ImageTextItem}s.
 */
public final class ChoiceMenu {
    /** Rows show a radio icon: on for the chosen row, off for the others. */
    private static final int RADIO = 1;

    private static Image[] radioIcons;

    private String title;
    private final int type;
    private final Vector items = new Vector();
    private Image cursorBackground;
    private boolean active;
    private int selected;
    private int top;
    private int visibleRows = 1;

    public ChoiceMenu(String title, int type) {
        this.title = title;
        this.type = type;
    }

    /** The radio icons, off and on. */
    public static void setRadioIcons(Image[] radioIcons) {
        ChoiceMenu.radioIcons = radioIcons;
    }

    public final void setCursorBackground(Image image) {
        this.cursorBackground = image;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void addItem(String text, String label, Image image) {
        this.items.addElement(new ImageTextItem(this, text, label, image));
    }

    /** Replaces the rows; labels and images may be null. */
    public final void setItems(String[] texts, String[] labels, Image[] images) {
        this.items.removeAllElements();
        this.selected = 0;
        this.top = 0;
        if (texts == null)
            return;
        for (int i = 0; i < texts.length; i++)
            addItem(texts[i], labels == null ? null : labels[i],
                    images == null || i >= images.length ? null : images[i]);
    }

    public final int getCount() {
        return this.items.size();
    }

    /** The label of a row, or its text when it has none. */
    public final String getValue(int index) {
        return ImageTextItem.getLabel((ImageTextItem) this.items.elementAt(index));
    }

    public final int getSelectedIndex() {
        return this.selected;
    }

    /** Moves the cursor to a row and marks it chosen. */
    public final void setSelected(int index, boolean state) {
        for (int i = 0; i < this.items.size(); i++)
            ImageTextItem.setSelected((ImageTextItem) this.items.elementAt(i), state && i == index);
        if (index >= 0 && index < this.items.size()) {
            this.selected = index;
            if (index < this.top)
                this.top = index;
            else if (index >= this.top + this.visibleRows)
                this.top = index - this.visibleRows + 1;
        }
    }

    public final void scrollUp() {
        if (this.items.isEmpty())
            return;
        this.selected = this.selected > 0 ? this.selected - 1 : this.items.size() - 1;
        if (this.selected < this.top)
            this.top = this.selected;
        else if (this.selected >= this.top + this.visibleRows)
            this.top = this.selected - this.visibleRows + 1;
    }

    public final void scrollDown() {
        if (this.items.isEmpty())
            return;
        this.selected = this.selected < this.items.size() - 1 ? this.selected + 1 : 0;
        if (this.selected >= this.top + this.visibleRows)
            this.top = this.selected - this.visibleRows + 1;
        else if (this.selected < this.top)
            this.top = this.selected;
    }

    /** The first row shown. */
    public final int getScrollPosition() {
        return this.top;
    }

    public final int getTotalRows() {
        return this.items.size();
    }

    public final int getVisibleRows() {
        return this.visibleRows;
    }

    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (this.items.isEmpty())
            return;
        int rowHeight = ImageTextItem.getHeight((ImageTextItem) this.items.elementAt(0));
        if (this.type == RADIO && radioIcons != null)
            rowHeight = Math.max(rowHeight, radioIcons[0].getHeight());
        if (this.cursorBackground != null)
            rowHeight = Math.max(rowHeight, this.cursorBackground.getHeight());
        this.visibleRows = Math.max(1, height / Math.max(1, rowHeight));
        // rows chosen before the first paint may have scrolled the list further than it needs
        this.top = Math.max(0, Math.min(this.top, this.items.size() - this.visibleRows));
        if (this.selected >= this.top + this.visibleRows)
            this.top = this.selected - this.visibleRows + 1;
        g.setClip(x, y, width, height);
        int rowY = y;
        for (int i = this.top; i < this.items.size() && i < this.top + this.visibleRows; i++) {
            ImageTextItem item = (ImageTextItem) this.items.elementAt(i);
            // the settings' option lists show their cursor without being made active
            boolean cursor = (this.active || this.type == RADIO) && i == this.selected;
            if (cursor) {
                if (this.cursorBackground != null) {
                    g.drawImage(this.cursorBackground, x, rowY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(SkinLoader.fileSelectBoxValues[2]);
                    g.fillRect(x, rowY, width, rowHeight);
                }
            }
            int itemX = x + 2;
            if (this.type == RADIO && radioIcons != null) {
                Image icon = radioIcons[ImageTextItem.isSelected(item) ? 1 : 0];
                g.drawImage(icon, itemX, rowY + (rowHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                itemX += icon.getWidth() + 2;
            }
            ImageTextItem.setColor(item, cursor ? SkinLoader.fileSelectBoxValues[3] : SkinLoader.fileSelectBoxValues[1]);
            item.draw(itemX, rowY + (rowHeight - ImageTextItem.getHeight(item)) / 2, g);
            rowY += rowHeight;
        }
    }
}
