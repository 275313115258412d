import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListView {
    private Vector items;
    private int width;
    private int contentWidth;
    private int contentHeight;
    private int visibleCount;
    private int spacing;
    private int offset;
    private int firstIndex;
    private int scrollMargin = 2;
    private boolean scrolling;
    private int scrollDelay;
    private int scrollStep;
    private boolean scrollForward;
    private boolean subtitleForward;
    private int scrollTicks;
    private int subtitleTicks;
    private int titleScroll;
    private int subtitleScroll;
    private Image[] icons;
    private boolean numbered;
    private Object lock;
    private ListItem currentItem;
    private String currentTitle;
    private String currentSubtitle;
    private String currentId;
    private Image currentImage;
    private IconLabel currentIconA;
    private IconLabel currentIconB;
    private IconLabel currentIconC;
    private IconLabel currentIconD;
    private String numberLabel;

    public ListView(int width, int reserved, int spacing) {
        this.lock = new Object();
        this.currentItem = null;
        this.currentTitle = null;
        this.currentSubtitle = null;
        this.currentId = null;
        this.currentImage = null;
        this.currentIconA = null;
        this.currentIconB = null;
        this.currentIconC = null;
        this.currentIconD = null;
        this.numberLabel = null;
        this.items = new Vector();
        this.width = width;
        this.spacing = spacing;
        this.visibleCount = (this.width - reserved) / SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
        this.scrollMargin = this.visibleCount / 2;
        this.offset = 0;
        this.firstIndex = 0;
        this.loadMetrics();
        this.resetScroll();
    }

    private void loadMetrics() {
        this.contentWidth = SkinLoader.listbarBg.getWidth();
        this.contentHeight = SkinLoader.listbarBg.getHeight();
        this.icons = SkinLoader.playStateIcons;
    }

    public ListView(ListView other) {
        this.lock = new Object();
        this.currentItem = null;
        this.currentTitle = null;
        this.currentSubtitle = null;
        this.currentId = null;
        this.currentImage = null;
        this.currentIconA = null;
        this.currentIconB = null;
        this.currentIconC = null;
        this.currentIconD = null;
        this.numberLabel = null;
        int count = other.items.size();
        this.items = new Vector(count);

        for(int i = 0; i < count; ++i) {
            this.items.addElement((ListItem)other.items.elementAt(i));
        }

        this.width = other.width;
        this.contentWidth = other.contentWidth;
        this.contentHeight = other.contentHeight;
        this.visibleCount = other.visibleCount;
        this.spacing = other.spacing;
        this.offset = other.offset;
        this.firstIndex = other.firstIndex;
        this.scrolling = other.scrolling;
        this.scrollDelay = other.scrollDelay;
        this.scrollStep = other.scrollStep;
        this.numbered = other.numbered;
        this.loadMetrics();
    }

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

    public final void moveNext() {
        if(this.items.size() <= 0) {
            return;
        }

        int previous = this.getSelected();
        if(this.offset >= this.scrollMargin && this.firstIndex + this.visibleCount < this.items.size()) {
            ++this.firstIndex;
        } else {
            ++this.offset;
        }

        if(this.firstIndex + this.offset >= this.items.size()) {
            this.offset = 0;
            this.firstIndex = 0;
        }

        if(previous != this.getSelected()) {
            GlobalState.fullRepaint = true;
        }

        this.resetScroll();
    }

    public final void movePrevious() {
        if(this.items.size() <= 0) {
            return;
        }

        int previous = this.getSelected();
        if(this.offset <= this.scrollMargin) {
            if(this.firstIndex > 0) {
                --this.firstIndex;
            } else {
                --this.offset;
            }
        } else {
            --this.offset;
        }

        if(this.offset < 0) {
            this.offset = Math.min(this.visibleCount, this.items.size()) - 1;
            this.firstIndex = this.items.size() - this.offset - 1;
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
        return this.firstIndex + this.offset;
    }

    public final void setSelected(int index) {
        if(index >= 0 && index < this.items.size()) {
            if(index > this.scrollMargin && this.items.size() > this.visibleCount) {
                if(index >= this.items.size() - this.scrollMargin) {
                    this.firstIndex = this.items.size() - this.visibleCount;
                    this.offset = index - this.firstIndex;
                } else {
                    this.offset = this.scrollMargin;
                    this.firstIndex = index - this.offset;
                }
            } else {
                this.firstIndex = 0;
                this.offset = index;
            }

            GlobalState.fullRepaint = true;
            this.resetScroll();
        }

    }

    public final ListItem getSelectedItem() {
        return this.items != null && this.items.size() != 0?(ListItem)this.items.elementAt(this.getSelected()):null;
    }

    public final int size() {
        return this.items.size();
    }

    public final void remove(int index) {
        if(index >= 0 && index < this.items.size()) {
            this.items.removeElementAt(index);
            if(this.getSelected() >= this.items.size()) {
                this.movePrevious();
            }

            this.resetScroll();
        }

    }

    public final void clear() {
        this.items.removeAllElements();
        this.firstIndex = 0;
        this.offset = 0;
        this.resetScroll();
    }

    public final void paint(Graphics graphics, int x, int y, int width, int height, boolean showAll, MusicLibrary player) {
        synchronized(this.lock) {
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int color = graphics.getColor();
            Font font = graphics.getFont();
            graphics.setClip(x, y, width, height);
            int rowY = y;
            int end;
            int start;
            if(showAll) {
                int first = this.firstIndex;
                end = Math.min(this.visibleCount + this.firstIndex + 1, this.items.size());
                start = Math.min(first, end);
            } else {
                int selected = this.getSelected();
                end = Math.min(selected + 1, this.items.size());
                start = Math.min(selected, end);
                rowY = y + (start - this.firstIndex) * (SkinLoader.fontHeights[SkinLoader.listItemValues[1]] + this.spacing);
            }

            for(int index = start; index < end; ++index) {
                this.currentItem = (ListItem)this.items.elementAt(index);
                this.currentTitle = this.currentItem.getTitle();
                this.currentSubtitle = this.currentItem.getSubtitle();
                this.currentId = this.currentItem.getId();
                this.currentImage = this.currentItem.getImage();
                this.currentIconA = this.currentItem.getIconA();
                this.currentIconB = this.currentItem.getIconB();
                this.currentIconC = this.currentItem.getIconC();
                this.currentIconD = this.currentItem.getIconD();
                this.numberLabel = new StringBuffer(String.valueOf(index < 10?new StringBuffer("0").append(index).toString():new StringBuffer().append(index).toString())).append(".").toString();
                graphics.setClip(x, y, width, height);
                graphics.clipRect(x, rowY, this.contentWidth, this.contentHeight);
                Font.getDefaultFont();
                if(index == this.getSelected()) {
                    int left = x + 10;
                    int right = x + this.contentWidth - 10;
                    if(SkinLoader.listbarBg != null) {
                        CommonUtils.drawImage(SkinLoader.listbarBg, x, rowY, graphics);
                    }

                    if(this.currentIconA != null) {
                        this.currentIconA.paint(graphics, left, rowY + (this.contentHeight - this.currentIconA.getHeight2()) / 2);
                        left += this.currentIconA.getWidth();
                    }

                    if(this.currentIconB != null) {
                        right -= this.currentIconB.getWidth();
                        this.currentIconB.paint(graphics, right, rowY + (this.contentHeight - this.currentIconB.getHeight2()) / 2);
                    }

                    if(this.currentImage != null) {
                        graphics.drawImage(this.currentImage, left, rowY + (this.contentHeight - this.currentImage.getHeight()) / 2, 20);
                        left += this.currentImage.getWidth();
                    }

                    Font titleFont = SkinLoader.fonts[SkinLoader.listItemValues[0]];
                    int titleColor = SkinLoader.listItemValues[3];
                    int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[0]];
                    graphics.setFont(titleFont);
                    graphics.setColor(titleColor);
                    int textWidth = right - left;
                    int gap = (this.contentHeight - (fontHeight << 1)) / 3;
                    int titleY = rowY + gap + 1;
                    if(this.currentSubtitle == null) {
                        titleY = rowY + (this.contentHeight - fontHeight) / 2;
                    }

                    graphics.setClip(x, y, width, height);
                    MediaFile song;
                    if(player != null && (song = player.getCurrentSong()) != null && this.currentId.equals(song.getPath())) {
                        if(player.isStarted()) {
                            graphics.drawImage(this.icons[1], left + 2, titleY + (fontHeight + gap) + (fontHeight - this.icons[0].getHeight() >> 1), 20);
                        } else {
                            graphics.drawImage(this.icons[0], left + 2, titleY + (fontHeight + gap) + (fontHeight - this.icons[1].getHeight() >> 1), 20);
                        }
                    }

                    graphics.clipRect(left, rowY, textWidth, this.contentHeight);
                    if(this.currentTitle != null) {
                        graphics.setClip(x, y, width, height);
                        graphics.setColor(titleColor);
                        graphics.clipRect(left, rowY, textWidth, this.contentHeight);
                        int titleWidth = titleFont.stringWidth(this.currentTitle) + 4;
                        if(this.scrolling && index == this.getSelected() && titleWidth > textWidth) {
                            if(this.scrollTicks++ > this.scrollDelay) {
                                if(this.scrollForward) {
                                    this.titleScroll -= this.scrollStep;
                                    if(-this.titleScroll >= titleWidth - textWidth) {
                                        this.titleScroll = -(titleWidth - textWidth);
                                        this.scrollForward = !this.scrollForward;
                                        this.scrollTicks = 0;
                                    }
                                } else {
                                    this.titleScroll += this.scrollStep;
                                    if(this.titleScroll >= 0) {
                                        this.titleScroll = 0;
                                        this.scrollForward = !this.scrollForward;
                                        this.scrollTicks = 0;
                                    }
                                }
                            }

                            graphics.drawString(this.currentTitle, left + 2 + this.titleScroll, titleY, 20);
                        } else {
                            graphics.drawString(this.currentTitle, left + 2 + textWidth / 2, titleY + fontHeight, 33);
                        }
                    }

                    int subtitleY = titleY + fontHeight + gap;
                    if(this.currentSubtitle != null) {
                        graphics.setClip(x, y, width, height);
                        graphics.clipRect(left, rowY, textWidth, this.contentHeight);
                        graphics.setColor(SkinLoader.listItemValues[4]);
                        int subtitleWidth = titleFont.stringWidth(this.currentSubtitle);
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

                            graphics.drawString(this.currentSubtitle, left + 2 + this.subtitleScroll, subtitleY, 20);
                        } else {
                            graphics.drawString(this.currentSubtitle, left + 2 + textWidth / 2, subtitleY + fontHeight, 33);
                        }
                    }

                    rowY += this.contentHeight + this.spacing;
                } else {
                    Font rowFont = SkinLoader.fonts[SkinLoader.listItemValues[1]];
                    int rowColor = SkinLoader.listItemValues[2];
                    graphics.setFont(rowFont);
                    int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
                    int left = x + 10;
                    int top = rowY;
                    graphics.clipRect(left, top, this.contentWidth - 20, fontHeight);
                    if(this.currentIconC == null && this.currentIconD == null) {
                        if(player != null) {
                            MediaFile song;
                            if((song = player.getCurrentSong()) != null && this.currentId.equals(song.getPath())) {
                                if(player.isStarted()) {
                                    int iconY = top + (fontHeight - this.icons[1].getHeight() >> 1);
                                    left += 2;
                                    graphics.drawImage(this.icons[1], left, iconY, 20);
                                    left += this.icons[1].getWidth() + 12;
                                } else {
                                    int iconY = top + (fontHeight - this.icons[0].getHeight() >> 1);
                                    left += 2;
                                    graphics.drawImage(this.icons[0], left, iconY, 20);
                                    left += this.icons[0].getWidth() + 12;
                                }
                            } else if(this.numbered) {
                                graphics.setColor(SkinLoader.listItemValues[2]);
                                graphics.drawString(this.numberLabel, left, top, 20);
                                left += rowFont.stringWidth(this.numberLabel) + 5;
                            }
                        }
                    } else {
                        if(this.currentIconC != null) {
                            this.currentIconC.paint(graphics, left, top + (fontHeight + this.spacing - this.currentIconC.getHeight2()) / 2);
                            left += this.currentIconC.getWidth() + 10;
                        }

                        if(this.currentIconD != null) {
                            int iconOffset = this.contentWidth - this.currentIconD.getWidth() - 10;
                            this.currentIconD.paint(graphics, left + iconOffset, top + (fontHeight + this.spacing - this.currentIconD.getHeight2()) / 2);
                            graphics.clipRect(left, top, this.contentWidth - this.currentIconD.getWidth() + 10, fontHeight);
                        }
                    }

                    graphics.setColor(rowColor);
                    graphics.drawString(this.currentTitle, left, top, 20);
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

    private void resetScroll() {
        this.scrollTicks = 0;
        this.scrollForward = true;
        this.titleScroll = 0;
        this.subtitleTicks = 0;
        this.subtitleForward = true;
        this.subtitleScroll = 0;
    }

    public final void setNumbered(boolean numbered) {
        this.numbered = numbered;
    }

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
