/*
 * Draws a vertical list of LabelItem rows separated by gap pixels and moves a selection in
 * response to key codes. At paint time the panel sets each row's horizontal extent, colour, font
 * and focus state. paint also stores each row's vertical position, which onKey later compares with
 * the panel bounds to ask the owner to scroll. Navigation and activation are reported only through
 * fireEvent, using the names none_prev, none_next, over_screen and enter.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel2 extends BaseComponent {
    private int width;

    private int normalColor;

    private int focusColor;

    private Font normalFont;

    private Font focusFont;

    private Image selectorImage;

    Vector items;

    private int selected;

    /**
     * Pixels above the first row, between rows and below the last row.
     */
    int gap = 2;

    public ListPanel2(int width, int height) {
        this.width = width;
        this.items = new Vector(5);
        setImage(null);
        this.selected = 0;
        normalColor = 0xFFFFFF;
        focusColor = 0xFFFF00;
        this.focusFont = SkinLoader.fonts[26];
        focusFont.getHeight();
        this.normalFont = SkinLoader.fonts[26];
        normalFont.getHeight();
        this.setFocused(false);
    }

    public final void setImage(Image selectorImage) {
        this.selectorImage = selectorImage;
        if (this.selectorImage != null) {
            // With a selector image the rows take the image's width and are centred: a 240-wide
            // panel with a 200-wide image starts them at x 20.
            extentX = this.selectorImage.getWidth();

            originX = (width - extentX) / 2;
        } else {
            extentX = width;
            originX = 0;
        }
    }

    public final void paint(Graphics g) {
        LabelItem item;
        int rowHeight = 0;
        int count = items.size();
        int offsetY = gap + originY;
        for (int i = 0; i < count; i++) {
            // Each row starts from the same clip: the panel bounds narrowed to the list area.
            g.setClip(boundsX, boundsY, boundsWidth, boundsHeight);
            g.clipRect(originX, originY, extentX, extentY);
            item = (LabelItem) items.elementAt(i);
            item.originX = originX;
            item.extentX = extentX;
            if (isFocused() && i == selected) {
                item.setFocused(true);
                item.setTextColor(focusColor);
                item.setFont(focusFont);

                if (selectorImage != null) {
                    // The selected row is as tall as the larger of the item and the selector
                    // image, and the image is centred vertically in that row.
                    rowHeight = item.extentY;
                    int imageHeight = selectorImage.getHeight();
                    if (imageHeight > rowHeight)
                        rowHeight = imageHeight;

                    g.drawImage(selectorImage, originX, offsetY + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
                } else {
                    rowHeight = item.extentY;
                }

                // Shifts the item by half the difference between its own height and the row
                // height; with no image, or an image no taller than the item, the shift is zero.
                item.originY = offsetY + (item.extentY - rowHeight) / 2;
                item.paint(g);

                offsetY += rowHeight;
            } else {

                item.setFocused(false);
                item.setTextColor(normalColor);
                item.setFont(normalFont);
                item.originY = offsetY;
                item.paint(g);
                offsetY += item.extentY;
            }
            offsetY += gap;
        }
    }

    public final void addItem(LabelItem item) {
        items.addElement(item);
        // Recomputes the total height from scratch as gap plus each row's height and gap, so rows
        // of 20 and 24 with gap 2 give 50. The taller selected row is not counted.
        extentY = gap;
        for (int i = items.size() - 1; i >= 0; i--) {
            extentY = extentY + ((LabelItem) items.elementAt(i)).extentY + gap;
        }
    }

    public final void setSelected(int index) {
        if (index >= 0 && index < items.size()) {
            this.selected = index;
        }
    }

    public final int getSelected() {
        return selected;
    }

    public final LabelItem getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return (LabelItem) items.elementAt(index);
        }
        return null;
    }

    // device key codes: -1 up, -2 down, -5 select, -6 left soft key
    public final void onKey(int keyCode) {
        if (keyCode == -1) {
            // At the first row the selection stays where it is, and the owner is told there is
            // nothing before it.
            if (selected - 1 < 0) {

                fireEvent("none_prev", null);

            } else {
                selected--;
            }

            BaseComponent item = getItem(selected);
            // originY comes from the last paint; the positive amount tells how far the row sits
            // above the visible area.
            if (item != null && item.originY < boundsY) {
                fireEvent("over_screen", new Integer(boundsY - item.originY));
            }

        } else if (keyCode == -2) {

            if (selected + 1 >= items.size()) {

                fireEvent("none_next", null);

            } else {
                selected++;
            }

            BaseComponent item = getItem(selected);

            // For a row below the visible area the amount is negative: the bottom of the bounds
            // minus the bottom of the row.
            if (item != null && item.originY + item.extentY > boundsY + boundsHeight) {

                fireEvent("over_screen", new Integer(boundsY + boundsHeight - (item.originY + item.extentY)));
            }

        } else if (keyCode == -5 || keyCode == -6) {

            fireEvent("enter", null);

        }

    }

    public final void setBounds(int x, int y, int width, int height) {
        // Every row gets the panel's bounds so its clipping matches the panel; rows added later
        // keep their old bounds until the next call.
        super.setBounds(x, y, width, height);
        for (int i = 0; i < items.size(); i++) {
            LabelItem item = (LabelItem) items.elementAt(i);
            item.setBounds(x, y, width, height);
        }
    }
}
