/*
 * Keeps a vertical list of named entries and draws the visible window of them, with a taller
 * highlighted bar for the selected row. The selection is topIndex (first visible row) plus cursor
 * (row within the window). The scroll and set methods move both, holding the cursor near
 * scrollMargin so the list scrolls around it, and wrap at either end. paint also runs a
 * back-and-forth marquee for a selected title or subtitle wider than the bar. Its per-paint
 * counters are zeroed by resetScrollState whenever the selection or contents change.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {
	private Vector items;
	
	private int listHeight;
	
	private int barWidth;
	
	private int barHeight;
	
	private int visibleCount;
	
	private int gap;
	
	private int cursor;
	
	private int topIndex;
	
	private int scrollMargin;
	
	private boolean scrolling;
	
	private int scrollDelay;
	
	private int scrollStep;
	
	private boolean titleDirection;
	
	private boolean subtitleDirection;
	
	private int titlePause;
	
	private int subtitlePause;
	
	private int titleOffset;
	
	private int subtitleOffset;
	
	private Image checkUnselectedImage;
	
	private Image checkSelectedImage;
	
	private NamedEntry currentItem;
	
	private String currentTitle;
	
	private String currentSubtitle;
	
	public ListPanel(int listHeight, int reserved, int gap) {
		new Object();
		scrollMargin = 2;
		currentItem = null;
		currentTitle = null;
		currentSubtitle = null;

		this.items = new Vector();
		this.listHeight = listHeight;
		this.gap = gap;
		// Counts the rows that fit, in the unselected font: listHeight 200, reserved 30 and font
		// height 16 give (200-30-10)/16 = 10, so scrollMargin becomes 5.
		this.visibleCount = (this.listHeight - reserved - 10) / SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
		this.scrollMargin = this.visibleCount / 2;
		this.cursor = 0;
		this.topIndex = 0;
		this.barWidth = SkinLoader.listbarBg.getWidth();
		this.barHeight = SkinLoader.listbarBg.getHeight();
		this.checkUnselectedImage = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/checkUnselect").toString());
		this.checkSelectedImage = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/checkSelect").toString());
		this.resetScrollState();
	}
	
	public final void addItem(NamedEntry item) {
		this.items.addElement(item);
	}
	
	public final void scrollDown() {
		int count = this.items.size();
		if (count <= 0) {
			return;
		}
		int previous = this.getSelectedIndex();
		// Once the cursor reaches the margin and rows remain below the window, the window scrolls
		// and the cursor stays put. With 5 visible, margin 2 and 8 items, cursor 2 at topIndex 0
		// moves topIndex to 1.
		if (this.cursor >= this.scrollMargin && this.topIndex + this.visibleCount < count) {
			this.topIndex++;
		} else {
			this.cursor++;
		}
		// Stepping past the last item wraps to the first.
		if (this.topIndex + this.cursor >= count) {
			this.cursor = 0;
			this.topIndex = 0;
		}
		if (previous != this.getSelectedIndex()) {
			GlobalState.fullRepaint = true;
		}
		this.resetScrollState();
	}
	
	public final void scrollUp() {
		int count = this.items.size();
		if (count <= 0) {
			return;
		}
		int previous = this.getSelectedIndex();
		// At or above the margin, the window scrolls up while it can; only at topIndex 0 does the
		// cursor itself move.
		if (this.cursor <= this.scrollMargin) {
			if (this.topIndex > 0) {
				this.topIndex--;
			} else {
				this.cursor--;
			}
		} else {
			this.cursor--;
		}
		// Moving above the first item wraps to the last: 8 items with 5 visible give cursor 4 and
		// topIndex 3, selecting index 7.
		if (this.cursor < 0) {
			this.cursor = Math.min(this.visibleCount, count) - 1;
			this.topIndex = count - this.cursor - 1;
		}
		if (previous != this.getSelectedIndex()) {
			GlobalState.fullRepaint = true;
		}
		this.resetScrollState();
	}
	
	public final void enableTextScroll(int delay, int step) {
		this.scrollDelay = delay;
		this.scrollStep = step;
		this.scrolling = true;
	}
	
	public final int getSelectedIndex() {
		return this.topIndex + this.cursor;
	}
	
	public final void setSelectedIndex(int index) {
		if (index < 0 || index >= this.items.size()) {
			return;
		}
		// Indexes within the margin, or lists that fit in one window, need no scrolling. Near the
		// end the window is pinned to the last rows. With 8 items, 5 visible and margin 2, index 7
		// gives topIndex 3 and cursor 4, while index 4 gives cursor 2 and topIndex 2.
		if (index > this.scrollMargin && this.items.size() > this.visibleCount) {
			if (index >= this.items.size() - this.scrollMargin) {
				this.topIndex = this.items.size() - this.visibleCount;
				this.cursor = index - this.topIndex;
			} else {
				this.cursor = this.scrollMargin;
				this.topIndex = index - this.cursor;
			}
		} else {
			this.topIndex = 0;
			this.cursor = index;
		}
		GlobalState.fullRepaint = true;
		this.resetScrollState();
	}
	
	public final NamedEntry getSelectedItem() {
		if (this.items == null || this.items.size() == 0) {
			return null;
		}
		return (NamedEntry) this.items.elementAt(getSelectedIndex());
	}
	
	public final NamedEntry getItem(int i) {
		if (this.items == null || this.items.size() == 0) {
			return null;
		}
		return (NamedEntry) this.items.elementAt(i);
	}
	
	public final void setAllChecked(boolean checked) {
		if (this.items == null || this.items.size() == 0) {
			return;
		}
		int count = this.items.size();
		for (int i = 0; i < count; ++i) {
			((NamedEntry) this.items.elementAt(i)).setSelected(checked);
		}
	}
	
	public final int getCount() {
		return this.items.size();
	}
	
	public final void removeItem(int index) {
		if (index < 0 || index >= this.items.size()) {
			return;
		}
		this.items.removeElementAt(index);
		// If the last item was selected and removed, this steps back one. With all 3 rows visible
		// and index 2 selected, 2 items remain and index 1 is selected.
		if (this.getSelectedIndex() >= this.items.size()) {
			this.scrollUp();
		}
		this.resetScrollState();
	}
	
	public final void clear() {
		this.items.removeAllElements();
		this.topIndex = 0;
		this.cursor = 0;
		this.resetScrollState();
	}
	
	public final void paint(Graphics g, int x, int y, int areaWidth, int areaHeight) {
		// Saves clip, colour and font for restoring at the end; each row then clips to the area
		// and its own bar.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int color = g.getColor();
		Font origFont = g.getFont();
		g.setClip(x, y, areaWidth, areaHeight);
		int rowY = y + 1;
		int textY = 0;
		int last = Math.min(this.topIndex + this.visibleCount, this.items.size());
		int first = Math.min(this.topIndex, last);
		for (int i = first; i < last; ++i) {
			this.currentItem = (NamedEntry) this.items.elementAt(i);
			this.currentTitle = this.currentItem.getName();
			this.currentSubtitle = this.currentItem.getDetail();
			String prefix = new StringBuffer(String.valueOf(i < 10 ? new StringBuffer("0").append(i).toString() : new StringBuffer().append(i).toString())).append(".").toString();
			g.setClip(x, y, areaWidth, areaHeight);
			g.clipRect(x, rowY, this.barWidth, this.barHeight);
			Font font = Font.getDefaultFont();
			// The selected row gets the bar background, a check icon showing the item's selected
			// flag, and up to two text lines in the selected font.
			if (i == this.getSelectedIndex()) {
				int left = x + 10;
				int right = x + this.barWidth - 10;
				if (SkinLoader.listbarBg != null) {
					CommonUtils.drawImage(SkinLoader.listbarBg, x, rowY, g);
				}
				if (!this.currentItem.isSelected()) {
					if (this.checkUnselectedImage != null) {
						this.drawIcon(g, left, rowY + (this.barHeight - this.checkUnselectedImage.getHeight()) / 2, this.checkUnselectedImage);
						left += this.checkUnselectedImage.getWidth();
					}
				} else if (this.checkSelectedImage != null) {
					this.drawIcon(g, left, rowY + (this.barHeight - this.checkSelectedImage.getHeight()) / 2, this.checkSelectedImage);
					left += this.checkSelectedImage.getWidth();
				}
				font = SkinLoader.fonts[SkinLoader.listItemValues[0]];
				int textColor = SkinLoader.listItemValues[3];
				int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[0]];
				g.setFont(font);
				g.setColor(textColor);
				int textWidth = right - left;
				// Splits the spare bar height into three equal gaps around two lines. Bar 40 and
				// font 12 give gap 5, the title at rowY+6 and the subtitle 17 pixels lower;
				// without a subtitle, the title is centred vertically.
				int lineGap = (this.barHeight - 2 * fontHeight) / 3;
				textY = rowY + lineGap + 1;
				if (this.currentSubtitle == null) {
					textY = rowY + (this.barHeight - fontHeight) / 2;
				}
				if (this.currentTitle != null) {
					g.setClip(x, y, areaWidth, areaHeight);
					g.setColor(textColor);
					g.clipRect(left, rowY, textWidth, this.barHeight);
					int titleWidth = font.stringWidth(this.currentTitle) + 4;
					// titlePause counts paints until it exceeds scrollDelay; after that, the
					// offset moves by scrollStep on each paint, leftward first. When the hidden
					// width is fully shown it reverses and pauses again. A title width of 124
					// (text 120 plus 4) with textWidth 100 swings the offset between 0 and -24.
					if (this.scrolling && i == this.getSelectedIndex() && titleWidth > textWidth) {
						if (this.titlePause++ > this.scrollDelay) {
							if (this.titleDirection) {
								this.titleOffset -= this.scrollStep;
								if (-this.titleOffset >= titleWidth - textWidth) {
									this.titleOffset = -(titleWidth - textWidth);
									this.titleDirection = !this.titleDirection;
									this.titlePause = 0;
								}
							} else {
								this.titleOffset += this.scrollStep;
								if (this.titleOffset >= 0) {
									this.titleOffset = 0;
									this.titleDirection = !this.titleDirection;
									this.titlePause = 0;
								}
							}
						}
						g.drawString(this.currentTitle, left + 2 + this.titleOffset, textY, Graphics.TOP | Graphics.LEFT);
					} else {
						// Text that fits, or any text while scrolling is off, is centred in the
						// space right of the icon.
						g.drawString(this.currentTitle, left + 2 + textWidth / 2, textY + fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				textY += fontHeight + lineGap;
				if (this.currentSubtitle != null) {
					g.setClip(x, y, areaWidth, areaHeight);
					g.clipRect(left, rowY, textWidth, this.barHeight);
					g.setColor(SkinLoader.listItemValues[4]);
					int subtitleWidth = font.stringWidth(this.currentSubtitle);
					// Uses the same marquee as the title, with its own counters, so the two lines
					// move independently.
					if (this.scrolling && i == this.getSelectedIndex() && subtitleWidth > textWidth) {
						if (this.subtitlePause++ > this.scrollDelay) {
							if (this.subtitleDirection) {
								this.subtitleOffset -= this.scrollStep;
								if (-this.subtitleOffset >= subtitleWidth - textWidth) {
									this.subtitleOffset = -(subtitleWidth - textWidth);
									this.subtitleDirection = !this.subtitleDirection;
									this.subtitlePause = 0;
								}
							} else {
								this.subtitleOffset += this.scrollStep;
								if (this.subtitleOffset >= 0) {
									this.subtitleOffset = 0;
									this.subtitleDirection = !this.subtitleDirection;
									this.subtitlePause = 0;
								}
							}
						}
						g.drawString(this.currentSubtitle, left + 2 + this.subtitleOffset, textY, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString(this.currentSubtitle, left + 2 + textWidth / 2, textY + fontHeight, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				// The selected row advances by the bar height; other rows advance only by the font
				// height.
				rowY += this.barHeight + this.gap;
			} else {
				// Unselected rows use the second font and colour entries, a check icon and a
				// single left-aligned title line.
				font = SkinLoader.fonts[SkinLoader.listItemValues[1]];
				int textColor = SkinLoader.listItemValues[2];
				g.setFont(font);
				int fontHeight = SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
				int titleX = x + 10;
				textY = rowY;
				g.clipRect(titleX, textY, this.barWidth - 20, fontHeight);
				if (!this.currentItem.isSelected()) {
					if (this.checkUnselectedImage != null) {
						this.drawIcon(g, titleX, textY + (fontHeight + this.gap - this.checkUnselectedImage.getHeight()) / 2, this.checkUnselectedImage);
						titleX += this.checkUnselectedImage.getWidth() + 10;
					}
				} else if (this.checkSelectedImage != null) {
					this.drawIcon(g, titleX, textY + (fontHeight + this.gap - this.checkSelectedImage.getHeight()) / 2, this.checkSelectedImage);
					titleX += this.checkSelectedImage.getWidth() + 10;
				}
				g.setColor(textColor);
				g.drawString(this.currentTitle, titleX, textY + 2, Graphics.TOP | Graphics.LEFT);
				rowY += fontHeight + this.gap;
			}
		}
		// Restores the caller's font, colour and clip.
		g.setFont(origFont);
		g.setColor(color);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private void drawIcon(Graphics g, int x, int y, Image image) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			int fontHeight = g.getFont().getHeight();
		}
	}
	
	public final int getVisibleCount() {
		return this.visibleCount;
	}
	
	/**
	 * Runs after every selection or content change, so the new row's marquee starts unscrolled,
	 * moving left, after a full pause.
	 */
	private void resetScrollState() {
		this.titlePause = 0;
		this.titleDirection = true;
		this.titleOffset = 0;
		this.subtitlePause = 0;
		this.subtitleDirection = true;
		this.subtitleOffset = 0;
	}
}
