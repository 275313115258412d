/*
 * Keeps an ordered list of ListItem rows and a scrolling window onto it, and paints that window
 * with the selected row drawn on a taller skin bar. The selection is firstIndex plus cursor.
 * moveNext, movePrevious, setSelected and remove shift either the window or the cursor and then
 * call resetScroll; paint reads the same fields to choose which rows to draw. Sizes, fonts and
 * colors come from SkinLoader, which must be loaded before a view is built. When scrolling is on,
 * repeated paint calls drive a back-and-forth marquee for a selected title or subtitle that is too
 * wide for the bar, and the movement methods restart it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView {
    /**
     * Rows in display order; firstIndex, cursor and every index argument refer to positions in
     * this vector.
     */
    private Vector items;
    private int listHeight;
    /**
     * Size of the skin's list bar image; the selected row is drawn barHeight tall and row widths
     * are derived from barWidth.
     */
    private int barWidth;
    private int barHeight;
    /**
     * Number of unselected rows that fit in the list height, used as the window size.
     */
    private int visibleCount;
    /**
     * Extra vertical pixels added below each row.
     */
    private int spacing;
    /**
     * Row of the selection within the visible window, counted from the top row firstIndex.
     */
    private int cursor;
    /**
     * Index in items of the top visible row.
     */
    private int firstIndex;
    /**
     * Cursor row at which further moves scroll the window instead of the cursor; the first
     * constructor replaces the initial 2 with half of visibleCount.
     */
    private int scrollMargin = 2;
    /**
     * When set by startScroll, paint animates a selected title or subtitle wider than its text
     * area.
     */
    private boolean scrolling;
    /**
     * Number of paint calls the marquee waits at each end before moving, and the pixels it moves
     * per paint.
     */
    private int scrollDelay;
    private int scrollStep;
    /**
     * Marquee direction: true moves the text left, false moves it back towards its start.
     */
    private boolean titleForward;
    private boolean subtitleForward;
    /**
     * Paint calls counted since the marquee last reached an end or was reset.
     */
    private int titleTicks;
    private int subtitleTicks;
    /**
     * Current horizontal text offset, from 0 down to minus the overflow width.
     */
    private int titleScroll;
    private int subtitleScroll;
    /**
     * Element 1 marks the current song when the library reports it started, element 0 otherwise.
     */
    private Image[] playStateIcons;
    private boolean numbered;
    /**
     * Monitor held by paint while it fills and reads the per-row scratch fields below.
     */
    private Object lock;
    /**
     * Scratch copies of the row being painted, refilled for each row in paint's loop.
     */
    private ListItem currentItem;
    private String currentTitle;
    private String currentSubtitle;
    private String currentId;
    private Image currentImage;
    private IconLabel currentBarLeftIcon;
    private IconLabel currentBarRightIcon;
    private IconLabel currentRowLeftIcon;
    private IconLabel currentRowRightIcon;
    /**
     * Row number label such as "03.", shown before unselected rows when numbering is on.
     */
    private String numberLabel;

    /**
     * reserved pixels are subtracted from listHeight before dividing by the row font height; e.g.
     * listHeight 200, reserved 20 and a row font 18 high give 10 visible rows and a scroll margin
     * of 5.
     */
    public ListView(int listHeight, int reserved, int spacing) {
        this.lock = new Object();
        this.currentItem = null;
        this.currentTitle = null;
        this.currentSubtitle = null;
        this.currentId = null;
        this.currentImage = null;
        this.currentBarLeftIcon = null;
        this.currentBarRightIcon = null;
        this.currentRowLeftIcon = null;
        this.currentRowRightIcon = null;
        this.numberLabel = null;
        this.items = new Vector();
        this.listHeight = listHeight;
        this.spacing = spacing;
        this.visibleCount = (this.listHeight - reserved) / SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
        this.scrollMargin = this.visibleCount / 2;
        this.cursor = 0;
        this.firstIndex = 0;
        this.loadMetrics();
        this.resetScroll();
    }

    /**
     * Reads the bar size from SkinLoader.listbarBg, so that image must be loaded first; the icon
     * array reference is shared with SkinLoader, not copied.
     */
    private void loadMetrics() {
        this.barWidth = SkinLoader.listbarBg.getWidth();
        this.barHeight = SkinLoader.listbarBg.getHeight();
        this.playStateIcons = SkinLoader.playStateIcons;
    }

    /**
     * Builds a view over the same ListItem objects as other, held in a new vector, with the same
     * window, selection and scroll settings; the bar metrics are then reread from the skin by
     * loadMetrics.
     */
    public ListView(ListView other) {
        this.lock = new Object();
        this.currentItem = null;
        this.currentTitle = null;
        this.currentSubtitle = null;
        this.currentId = null;
        this.currentImage = null;
        this.currentBarLeftIcon = null;
        this.currentBarRightIcon = null;
        this.currentRowLeftIcon = null;
        this.currentRowRightIcon = null;
        this.numberLabel = null;
        int count = other.items.size();
        this.items = new Vector(count);

        for(int i = 0; i < count; ++i) {
            this.items.addElement(other.items.elementAt(i));
        }

        this.listHeight = other.listHeight;
        this.barWidth = other.barWidth;
        this.barHeight = other.barHeight;
        this.visibleCount = other.visibleCount;
        this.spacing = other.spacing;
        this.cursor = other.cursor;
        this.firstIndex = other.firstIndex;
        this.scrolling = other.scrolling;
        this.scrollDelay = other.scrollDelay;
        this.scrollStep = other.scrollStep;
        this.numbered = other.numbered;
        this.loadMetrics();
    }

    /**
     * Appends at the end; the window and selection are unchanged.
     */
    public final void add(ListItem item) {
        this.items.addElement(item);
    }

    public final void insert(ListItem item, int index) {
        if(0 >= this.items.size()) {
            this.add(item);
        } else {
            this.items.insertElementAt(item, 0);
        }

    }

    /**
     * Moves the selection down one. The window scrolls while the cursor is at or past the margin
     * and rows remain below it; otherwise the cursor moves, and past the last row both wrap to the
     * top. Example with 30 items, 10 visible and margin 5: the cursor climbs to 5, firstIndex
     * rises to 20, the cursor goes on to 9 (item 29), and the next call wraps to item 0.
     */
    public final void moveNext() {
        if(this.items.size() <= 0) {
            return;
        }

        int previous = this.getSelected();
        if(this.cursor >= this.scrollMargin && this.firstIndex + this.visibleCount < this.items.size()) {
            ++this.firstIndex;
        } else {
            ++this.cursor;
        }

        if(this.firstIndex + this.cursor >= this.items.size()) {
            this.cursor = 0;
            this.firstIndex = 0;
        }

        // Only a real change of selection requests a full repaint; a one-item list wraps straight
        // back to item 0 and requests none.
        if(previous != this.getSelected()) {
            GlobalState.fullRepaint = true;
        }

        // Restarts the marquee for the newly selected row.
        this.resetScroll();
    }

    /**
     * Mirror of moveNext: the window scrolls up while the cursor is within the margin and
     * firstIndex is above 0, otherwise the cursor moves up.
     */
    public final void movePrevious() {
        if(this.items.size() <= 0) {
            return;
        }

        int previous = this.getSelected();
        if(this.cursor <= this.scrollMargin) {
            if(this.firstIndex > 0) {
                --this.firstIndex;
            } else {
                --this.cursor;
            }
        } else {
            --this.cursor;
        }

        // Moving above item 0 wraps to the last item on the bottom visible row; e.g. 30 items and
        // 10 visible give cursor 9 and firstIndex 20, while 4 items give cursor 3 and firstIndex
        // 0.
        if(this.cursor < 0) {
            this.cursor = Math.min(this.visibleCount, this.items.size()) - 1;
            this.firstIndex = this.items.size() - this.cursor - 1;
        }

        if(previous != this.getSelected()) {
            GlobalState.fullRepaint = true;
        }

        this.resetScroll();
    }

    public final void startScroll(int delay, int step) {
        this.scrollDelay = 10;
        this.scrollStep = 2;
        this.scrolling = true;
    }

    public final int getSelected() {
        return this.firstIndex + this.cursor;
    }

    /**
     * Places the chosen row at the margin when the list is longer than the window. With 30 items,
     * 10 visible and margin 5: index 3 gives firstIndex 0, cursor 3; index 12 gives firstIndex 7,
     * cursor 5; index 27, within the last 5 rows, pins the window to the end with firstIndex 20,
     * cursor 7. Out-of-range indexes are ignored.
     */
    public final void setSelected(int index) {
        if(index >= 0 && index < this.items.size()) {
            if(index > this.scrollMargin && this.items.size() > this.visibleCount) {
                if(index >= this.items.size() - this.scrollMargin) {
                    this.firstIndex = this.items.size() - this.visibleCount;
                    this.cursor = index - this.firstIndex;
                } else {
                    this.cursor = this.scrollMargin;
                    this.firstIndex = index - this.cursor;
                }
            } else {
                this.firstIndex = 0;
                this.cursor = index;
            }

            GlobalState.fullRepaint = true;
            this.resetScroll();
        }

    }

    public final ListItem getSelectedItem() {
        // Null for an empty list.
        return this.items != null && this.items.size() != 0?(ListItem)this.items.elementAt(this.getSelected()):null;
    }

    public final int size() {
        return this.items.size();
    }

    /**
     * If the removal leaves the selection past the end, movePrevious steps back; e.g. with
     * firstIndex 20 and cursor 9 in 30 items, removing item 29 selects item 28. When the list
     * becomes empty, movePrevious returns early and the selection stays at 0.
     */
    public final void remove(int index) {
        if(index >= 0 && index < this.items.size()) {
            this.items.removeElementAt(index);
            if(this.getSelected() >= this.items.size()) {
                this.movePrevious();
            }

            this.resetScroll();
        }

    }

    /**
     * Empties the list and returns the window to the top.
     */
    public final void clear() {
        this.items.removeAllElements();
        this.firstIndex = 0;
        this.cursor = 0;
        this.resetScroll();
    }

    /**
     * Draws either the whole visible window (showAll) or only the selected row at its place in the
     * window, inside the area given by x, y, areaWidth and areaHeight. Clip, color and font are
     * saved first and restored at the end. If library is not null, the row whose id equals the
     * current song's path gets a play-state icon.
     */
    public final void paint(Graphics graphics, int x, int y, int areaWidth, int areaHeight, boolean showAll, MusicLibrary library) {
        synchronized(this.lock) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int color = graphics.getColor();
            Font font = graphics.getFont();
            graphics.setClip(x, y, areaWidth, areaHeight);
            int rowY = y;
            int end;
            int start;
            if(showAll) {
                // One row beyond the window is included so a partly visible bottom row is drawn;
                // e.g. firstIndex 20, 10 visible and 30 items give rows 20 to 29.
                end = Math.min(this.visibleCount + this.firstIndex + 1, this.items.size());
                start = Math.min(this.firstIndex, end);
            } else {
                int selected = this.getSelected();
                end = Math.min(selected + 1, this.items.size());
                start = Math.min(selected, end);
                // Only the selected row is drawn, so its y is found by counting its distance from
                // firstIndex in unselected row heights plus spacing.
                rowY = y + (start - this.firstIndex) * (SkinLoader.fontHeights[SkinLoader.listItemValues[1]] + this.spacing);
            }

            for(int index = start; index < end; ++index) {
                this.currentItem = (ListItem)this.items.elementAt(index);
                this.currentTitle = this.currentItem.getTitle();
                this.currentSubtitle = this.currentItem.getSubtitle();
                this.currentId = this.currentItem.getId();
                this.currentImage = this.currentItem.getImage();
                this.currentBarLeftIcon = this.currentItem.getBarLeftIcon();
                this.currentBarRightIcon = this.currentItem.getBarRightIcon();
                this.currentRowLeftIcon = this.currentItem.getRowLeftIcon();
                this.currentRowRightIcon = this.currentItem.getRowRightIcon();
                // Builds labels such as "03." for index 3 and "12." for index 12.
                this.numberLabel = new StringBuffer(String.valueOf(index < 10?new StringBuffer("0").append(index).toString():new StringBuffer().append(index).toString())).append(".").toString();
                // The area clip is reset for each row and then narrowed to that row's bar-sized
                // box.
                graphics.setClip(x, y, areaWidth, areaHeight);
                graphics.clipRect(x, rowY, this.barWidth, this.barHeight);
                Font.getDefaultFont();
                // Selected row: bar background, icons inset 10 px from each side, then one or two
                // text lines between them.
                if(index == this.getSelected()) {
                    int left = x + 10;
                    int right = x + this.barWidth - 10;
                    if(SkinLoader.listbarBg != null) {
                        CommonUtils.drawImage(SkinLoader.listbarBg, x, rowY, graphics);
                    }

                    // Bar icons are centered vertically; the left one pushes the text right and
                    // the right one narrows it.
                    if(this.currentBarLeftIcon != null) {
                        this.currentBarLeftIcon.paint(graphics, left, rowY + (this.barHeight - this.currentBarLeftIcon.getHeight()) / 2);
                        left += this.currentBarLeftIcon.getWidth();
                    }

                    if(this.currentBarRightIcon != null) {
                        right -= this.currentBarRightIcon.getWidth();
                        this.currentBarRightIcon.paint(graphics, right, rowY + (this.barHeight - this.currentBarRightIcon.getHeight()) / 2);
                    }

                    // The item image follows the left icon and pushes the text further right.
                    if(this.currentImage != null) {
                        graphics.drawImage(this.currentImage, left, rowY + (this.barHeight - this.currentImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        left += this.currentImage.getWidth();
                    }

                    Font titleFont = SkinLoader.fonts[SkinLoader.listItemValues[0]];
                    int titleColor = SkinLoader.listItemValues[3];
                    int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[0]];
                    graphics.setFont(titleFont);
                    graphics.setColor(titleColor);
                    int textWidth = right - left;
                    // Two text lines share the bar with three equal gaps; e.g. a bar 40 high and a
                    // font 12 high give gap 5, the title at rowY+6 and the subtitle at titleY+17.
                    // Without a subtitle the title is centered, at rowY+14.
                    int gap = (this.barHeight - (fontHeight << 1)) / 3;
                    int titleY = rowY + gap + 1;
                    if(this.currentSubtitle == null) {
                        titleY = rowY + (this.barHeight - fontHeight) / 2;
                    }

                    graphics.setClip(x, y, areaWidth, areaHeight);
                    MediaFile song;
                    // The play-state icon goes on the second line, at the subtitle's y, just after
                    // the image.
                    if(library != null && (song = library.getCurrentSong()) != null && this.currentId.equals(song.getPath())) {
                        if(library.isStarted()) {
                            graphics.drawImage(this.playStateIcons[1], left + 2, titleY + (fontHeight + gap) + (fontHeight - this.playStateIcons[0].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(this.playStateIcons[0], left + 2, titleY + (fontHeight + gap) + (fontHeight - this.playStateIcons[1].getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    graphics.clipRect(left, rowY, textWidth, this.barHeight);
                    if(this.currentTitle != null) {
                        graphics.setClip(x, y, areaWidth, areaHeight);
                        graphics.setColor(titleColor);
                        graphics.clipRect(left, rowY, textWidth, this.barHeight);
                        // The title width includes 4 px of padding; the subtitle width below has
                        // none.
                        int titleWidth = titleFont.stringWidth(this.currentTitle) + 4;
                        if(this.scrolling && index == this.getSelected() && titleWidth > textWidth) {
                            // The marquee waits scrollDelay paints, then moves scrollStep px per
                            // paint until the end of the text meets the right edge, reverses,
                            // waits again and returns to 0. E.g. a title 150 wide in a 100 px area
                            // moves its offset from 0 to -50 and back.
                            if(this.titleTicks++ > this.scrollDelay) {
                                if(this.titleForward) {
                                    this.titleScroll -= this.scrollStep;
                                    if(-this.titleScroll >= titleWidth - textWidth) {
                                        this.titleScroll = -(titleWidth - textWidth);
                                        this.titleForward = !this.titleForward;
                                        this.titleTicks = 0;
                                    }
                                } else {
                                    this.titleScroll += this.scrollStep;
                                    if(this.titleScroll >= 0) {
                                        this.titleScroll = 0;
                                        this.titleForward = !this.titleForward;
                                        this.titleTicks = 0;
                                    }
                                }
                            }

                            graphics.drawString(this.currentTitle, left + 2 + this.titleScroll, titleY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Text that fits, or any text when scrolling is off, is centered
                            // horizontally; anchoring its bottom at titleY+fontHeight puts it on
                            // the same line as the scrolled form.
                            graphics.drawString(this.currentTitle, left + 2 + textWidth / 2, titleY + fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }

                    int subtitleY = titleY + fontHeight + gap;
                    if(this.currentSubtitle != null) {
                        graphics.setClip(x, y, areaWidth, areaHeight);
                        graphics.clipRect(left, rowY, textWidth, this.barHeight);
                        graphics.setColor(SkinLoader.listItemValues[4]);
                        int subtitleWidth = titleFont.stringWidth(this.currentSubtitle);
                        // The subtitle runs its own marquee with separate counters, in the
                        // subtitle color, measured with the title font that is still set.
                        if(this.scrolling && index == this.getSelected() && subtitleWidth > textWidth) {
                            if(this.subtitleTicks++ > this.scrollDelay) {
                                if(this.subtitleForward) {
                                    this.subtitleScroll -= this.scrollStep;
                                    if(-this.subtitleScroll >= subtitleWidth - textWidth) {
                                        this.subtitleScroll = -(subtitleWidth - textWidth);
                                        this.subtitleForward = !this.subtitleForward;
                                        this.subtitleTicks = 0;
                                    }
                                } else {
                                    this.subtitleScroll += this.scrollStep;
                                    if(this.subtitleScroll >= 0) {
                                        this.subtitleScroll = 0;
                                        this.subtitleForward = !this.subtitleForward;
                                        this.subtitleTicks = 0;
                                    }
                                }
                            }

                            graphics.drawString(this.currentSubtitle, left + 2 + this.subtitleScroll, subtitleY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawString(this.currentSubtitle, left + 2 + textWidth / 2, subtitleY + fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
                        }
                    }

                    rowY += this.barHeight + this.spacing;
                } else {
                    // Unselected row: row font and color, one line clipped to the bar width less
                    // 10 px on each side.
                    Font rowFont = SkinLoader.fonts[SkinLoader.listItemValues[1]];
                    int rowColor = SkinLoader.listItemValues[2];
                    graphics.setFont(rowFont);
                    int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
                    int left = x + 10;
                    int top = rowY;
                    graphics.clipRect(left, top, this.barWidth - 20, fontHeight);
                    // The play icon or number appears only when the item has no row icons and a
                    // library is passed; the play icon wins over the number, and either shifts the
                    // title right by the icon width plus 14 px or the label width plus 5 px.
                    if(this.currentRowLeftIcon == null && this.currentRowRightIcon == null) {
                        if(library != null) {
                            MediaFile song;
                            if((song = library.getCurrentSong()) != null && this.currentId.equals(song.getPath())) {
                                if(library.isStarted()) {
                                    int iconY = top + (fontHeight - this.playStateIcons[1].getHeight() >> 1);
                                    left += 2;
                                    graphics.drawImage(this.playStateIcons[1], left, iconY, Graphics.TOP | Graphics.LEFT);
                                    left += this.playStateIcons[1].getWidth() + 12;
                                } else {
                                    int iconY = top + (fontHeight - this.playStateIcons[0].getHeight() >> 1);
                                    left += 2;
                                    graphics.drawImage(this.playStateIcons[0], left, iconY, Graphics.TOP | Graphics.LEFT);
                                    left += this.playStateIcons[0].getWidth() + 12;
                                }
                            } else if(this.numbered) {
                                graphics.setColor(SkinLoader.listItemValues[2]);
                                graphics.drawString(this.numberLabel, left, top, Graphics.TOP | Graphics.LEFT);
                                left += rowFont.stringWidth(this.numberLabel) + 5;
                            }
                        }
                    } else {
                        // Row icons are centered on the row height plus spacing; the left icon
                        // shifts the title by its width plus 10 px, and the right icon is placed
                        // relative to that shifted position.
                        if(this.currentRowLeftIcon != null) {
                            this.currentRowLeftIcon.paint(graphics, left, top + (fontHeight + this.spacing - this.currentRowLeftIcon.getHeight()) / 2);
                            left += this.currentRowLeftIcon.getWidth() + 10;
                        }

                        if(this.currentRowRightIcon != null) {
                            int iconOffset = this.barWidth - this.currentRowRightIcon.getWidth() - 10;
                            this.currentRowRightIcon.paint(graphics, left + iconOffset, top + (fontHeight + this.spacing - this.currentRowRightIcon.getHeight()) / 2);
                            graphics.clipRect(left, top, this.barWidth - this.currentRowRightIcon.getWidth() + 10, fontHeight);
                        }
                    }

                    graphics.setColor(rowColor);
                    graphics.drawString(this.currentTitle, left, top, Graphics.TOP | Graphics.LEFT);
                    rowY += fontHeight + this.spacing;
                }
            }

            graphics.setFont(font);
            graphics.setColor(color);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public final int getVisibleCount() {
        return this.visibleCount;
    }

    /**
     * Puts both marquees back at offset 0, moving left, with the full delay before they start.
     */
    private void resetScroll() {
        this.titleTicks = 0;
        this.titleForward = true;
        this.titleScroll = 0;
        this.subtitleTicks = 0;
        this.subtitleForward = true;
        this.subtitleScroll = 0;
    }

    /**
     * Row numbers are shown only for unselected rows without row icons, and only when paint is
     * given a library.
     */
    public final void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

    /**
     * Returns x, y, width and height for the row at index, using the unselected row pitch from
     * firstIndex and the bar image size, or null when out of range. E.g. index 12, firstIndex 7, a
     * row font 18 high and spacing 2 give y + 98.
     */
    public final int[] getItemBounds(int index, int x, int y) {
        if(index >= 0 && index < this.items.size()) {
            int[] bounds;
            (bounds = new int[4])[0] = x;
            bounds[1] = y + (index - this.firstIndex) * (SkinLoader.fontHeights[SkinLoader.listItemValues[1]] + this.spacing) - this.spacing;
            bounds[2] = SkinLoader.listbarBg.getWidth();
            bounds[3] = SkinLoader.listbarBg.getHeight();
            return bounds;
        } else {
            return null;
        }
    }
}
