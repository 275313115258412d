import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListPanel {
	private Vector items;
	
	private int width;
	
	private int itemWidth;
	
	private int itemHeight;
	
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
	
	public ListPanel(int w, int itemHeight, int space) {
		new Object();
		scrollMargin = 2;
		currentItem = null;
		currentTitle = null;
		currentSubtitle = null;

		this.items = new Vector();
		this.width = w;
		this.gap = space;
		this.visibleCount = (this.width - itemHeight - 10) / SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
		this.scrollMargin = this.visibleCount / 2;
		this.cursor = 0;
		this.topIndex = 0;
		this.itemWidth = SkinLoader.listbarBg.getWidth();
		this.itemHeight = SkinLoader.listbarBg.getHeight();
		this.checkUnselectedImage = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/checkUnselect").toString());
		this.checkSelectedImage = ImageUtils.loadImage(new StringBuffer(String.valueOf(GlobalState.skinDir)).append("/checkSelect").toString());
		this.resetScrollState();
	}
	
	public final void addItem(NamedEntry item) {
		this.items.addElement(item);
	}
	
	public final void scrollDown() {
		int cnt = this.items.size();
		if (cnt <= 0) {
			return;
		}
		int oldIdx = this.getSelectedIndex();
		if (this.cursor >= this.scrollMargin && this.topIndex + this.visibleCount < cnt) {
			this.topIndex++;
		} else {
			this.cursor++;
		}
		if (this.topIndex + this.cursor >= cnt) {
			this.cursor = 0;
			this.topIndex = 0;
		}
		if (oldIdx != this.getSelectedIndex()) {
			GlobalState.fullRepaint = true;
		}
		this.resetScrollState();
	}
	
	public final void scrollUp() {
		int cnt = this.items.size();
		if (cnt <= 0) {
			return;
		}
		int oldIdx = this.getSelectedIndex();
		if (this.cursor <= this.scrollMargin) {
			if (this.topIndex > 0) {
				this.topIndex--;
			} else {
				this.cursor--;
			}
		} else {
			this.cursor--;
		}
		if (this.cursor < 0) {
			this.cursor = Math.min(this.visibleCount, cnt) - 1;
			this.topIndex = cnt - this.cursor - 1;
		}
		if (oldIdx != this.getSelectedIndex()) {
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
	
	public final void setSelectedIndex(int idx) {
		if (idx < 0 || idx >= this.items.size()) {
			return;
		}
		if (idx > this.scrollMargin && this.items.size() > this.visibleCount) {
			if (idx >= this.items.size() - this.scrollMargin) {
				this.topIndex = this.items.size() - this.visibleCount;
				this.cursor = idx - this.topIndex;
			} else {
				this.cursor = this.scrollMargin;
				this.topIndex = idx - this.cursor;
			}
		} else {
			this.topIndex = 0;
			this.cursor = idx;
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
	
	public final void setAllChecked(boolean v) {
		if (this.items == null || this.items.size() == 0) {
			return;
		}
		int cnt = this.items.size();
		for (int i = 0; i < cnt; ++i) {
			((NamedEntry) this.items.elementAt(i)).setSelected(v);
		}
	}
	
	public final int getCount() {
		return this.items.size();
	}
	
	public final void removeItem(int pos) {
		if (pos < 0 || pos >= this.items.size()) {
			return;
		}
		this.items.removeElementAt(pos);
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
	
	public final void paint(Graphics g, int x, int y, int w, int h) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int col = g.getColor();
		Font origFont = g.getFont();
		g.setClip(x, y, w, h);
		int startY = y + 1;
		int rowH = 0;
		int startIdx = this.topIndex;
		int last = Math.min(this.topIndex + this.visibleCount, this.items.size());
		int first = Math.min(startIdx, last);
		for (int i = first; i < last; ++i) {
			this.currentItem = (NamedEntry) this.items.elementAt(i);
			this.currentTitle = this.currentItem.getName();
			this.currentSubtitle = this.currentItem.getPath();
			String prefix = new StringBuffer(String.valueOf(i < 10 ? new StringBuffer("0").append(i).toString() : new StringBuffer().append(i).toString())).append(".").toString();
			g.setClip(x, y, w, h);
			g.clipRect(x, startY, this.itemWidth, this.itemHeight);
			Font font = Font.getDefaultFont();
			if (i == this.getSelectedIndex()) {
				int left = x + 10;
				int right = x + this.itemWidth - 10;
				if (SkinLoader.listbarBg != null) {
					CommonUtils.drawImage(SkinLoader.listbarBg, x, startY, g);
				}
				if (!this.currentItem.isSelected()) {
					if (this.checkUnselectedImage != null) {
						this.drawIcon(g, left, startY + (this.itemHeight - this.checkUnselectedImage.getHeight()) / 2, this.checkUnselectedImage);
						left += this.checkUnselectedImage.getWidth();
					}
				} else if (this.checkSelectedImage != null) {
					this.drawIcon(g, left, startY + (this.itemHeight - this.checkSelectedImage.getHeight()) / 2, this.checkSelectedImage);
					left += this.checkSelectedImage.getWidth();
				}
				font = SkinLoader.fonts[SkinLoader.listItemValues[0]];
				int textColor = SkinLoader.listItemValues[3];
				int lineH = SkinLoader.fontHeights[SkinLoader.listItemValues[0]];
				g.setFont(font);
				g.setColor(textColor);
				int textAreaW = right - left;
				int space = (this.itemHeight - 2 * lineH) / 3;
				rowH = startY + space + 1;
				if (this.currentSubtitle == null) {
					rowH = startY + (this.itemHeight - lineH) / 2;
				}
				if (this.currentTitle != null) {
					g.setClip(x, y, w, h);
					g.setColor(textColor);
					g.clipRect(left, startY, textAreaW, this.itemHeight);
					int textW = font.stringWidth(this.currentTitle) + 4;
					if (this.scrolling && i == this.getSelectedIndex() && textW > textAreaW) {
						if (this.titlePause++ > this.scrollDelay) {
							if (this.titleDirection) {
								this.titleOffset -= this.scrollStep;
								if (-this.titleOffset >= textW - textAreaW) {
									this.titleOffset = -(textW - textAreaW);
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
						g.drawString(this.currentTitle, left + 2 + this.titleOffset, rowH, 20);
					} else {
						g.drawString(this.currentTitle, left + 2 + textAreaW / 2, rowH + lineH, 33);
					}
				}
				rowH += lineH + space;
				if (this.currentSubtitle != null) {
					g.setClip(x, y, w, h);
					g.clipRect(left, startY, textAreaW, this.itemHeight);
					g.setColor(SkinLoader.listItemValues[4]);
					int subW = font.stringWidth(this.currentSubtitle);
					if (this.scrolling && i == this.getSelectedIndex() && subW > textAreaW) {
						if (this.subtitlePause++ > this.scrollDelay) {
							if (this.subtitleDirection) {
								this.subtitleOffset -= this.scrollStep;
								if (-this.subtitleOffset >= subW - textAreaW) {
									this.subtitleOffset = -(subW - textAreaW);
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
						g.drawString(this.currentSubtitle, left + 2 + this.subtitleOffset, rowH, 20);
					} else {
						g.drawString(this.currentSubtitle, left + 2 + textAreaW / 2, rowH + lineH, 33);
					}
				}
				startY += this.itemHeight + this.gap;
			} else {
				font = SkinLoader.fonts[SkinLoader.listItemValues[1]];
				int textColor = SkinLoader.listItemValues[2];
				g.setFont(font);
				int h2 = SkinLoader.fontHeights[SkinLoader.listItemValues[1]];
				int titleX = x + 10;
				rowH = startY;
				g.clipRect(titleX, rowH, this.itemWidth - 20, h2);
				if (!this.currentItem.isSelected()) {
					if (this.checkUnselectedImage != null) {
						this.drawIcon(g, titleX, rowH + (h2 + this.gap - this.checkUnselectedImage.getHeight()) / 2, this.checkUnselectedImage);
						titleX += this.checkUnselectedImage.getWidth() + 10;
					}
				} else if (this.checkSelectedImage != null) {
					this.drawIcon(g, titleX, rowH + (h2 + this.gap - this.checkSelectedImage.getHeight()) / 2, this.checkSelectedImage);
					titleX += this.checkSelectedImage.getWidth() + 10;
				}
				g.setColor(textColor);
				g.drawString(this.currentTitle, titleX, rowH + 2, 20);
				startY += h2 + this.gap;
			}
		}
		g.setFont(origFont);
		g.setColor(col);
		g.setClip(cx, cy, cw, ch);
	}
	
	private void drawIcon(Graphics g, int x, int y, Image image) {
		if (image != null) {
			g.drawImage(image, x, y, 20);
			int h = g.getFont().getHeight();
		}
	}
	
	public final int getVisibleCount() {
		return this.visibleCount;
	}
	
	private void resetScrollState() {
		this.titlePause = 0;
		this.titleDirection = true;
		this.titleOffset = 0;
		this.subtitlePause = 0;
		this.subtitleDirection = true;
		this.subtitleOffset = 0;
	}
}
