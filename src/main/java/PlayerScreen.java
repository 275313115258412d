/*
 * Draws the player screen and turns key events into popup menu and playback actions. The key
 * handlers only record key codes in fields. Once per tick, update consumes the queued press and
 * counts how long a key is held; past the long-press threshold the key becomes a repeat key that
 * keeps moving the popup selection until it is released. Menu results come back through onResult,
 * which adjusts the lyric time offset or hands other items to the shared menu handling.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerScreen implements ResultListener {
	private MusicLibrary player;
	private int width;
	private int height;
	/**
	 * Key held since the last press; it is cleared on release or once it turns into a repeat key.
	 */
	private int heldKey;
	private int queuedKey;
	private int releasedKey;
	private int repeatKey;
	private int lastRepeatKey;
	private int holdTicks;

	public PlayerScreen(MusicLibrary player) {
		this.player = player;
		this.width = GlobalState.displayWidth;
		this.height = GlobalState.displayHeight;
	}

	public final void reset() {
		GlobalState.popupMenu.setEnabled(false);
		clearState();
	}

	/**
	 * The background comes from the singer image, then the custom skin background, then the
	 * default background anchored bottom-right; any mode other than 0 uses the default only. The
	 * tint tiles are drawn here only when not sliding, and in paint only when sliding.
	 */
	public final void paintBackground(Graphics g, boolean sliding) {
		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {
				g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.customBackground != null) {
				g.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.defaultBackground != null) {
				g.drawImage(SkinLoader.defaultBackground, width, height, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (SkinLoader.defaultBackground != null) {
			g.drawImage(SkinLoader.defaultBackground, width, height, Graphics.BOTTOM | Graphics.RIGHT);
		}

		if (!sliding && GlobalState.tintTile != null) {
			ImageUtils.tileImage(g, GlobalState.tintTile, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
		}
	}

	public final void paint(Graphics g, boolean sliding) {
		g.setClip(0, 0, width, height);

		if (sliding && GlobalState.tintTile != null) {
			ImageUtils.tileImage(g, GlobalState.tintTile, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
		}

		if (GlobalState.lyricView.isEnabled()) {
			LyricView.setScrollMode(GlobalState.lyricScrollMode);
			GlobalState.lyricView.draw(SkinLoader.lyricsFullValues[2], SkinLoader.lyricsFullValues[3], SkinLoader.lyricsDefValues[2],
					SkinLoader.lyricsFullValues[4], SkinLoader.lyricsFullValues[5], g, SkinLoader.lyricsFullValues[1], SkinLoader.lyricsFullValues[0]);
		} else {
			g.setColor(16777215);
			g.setFont(SkinLoader.fonts[26]);
			// Without lyrics, a fixed title is centred with its bottom at mid-height; for example,
			// a 240x320 display places it at x 120, bottom at y 160.
			g.drawString("Ku Gou Player", width >> 1, height >> 1, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public final void update() {
		PlayerScreen screen = this;

		if (lastRepeatKey != 0) {
			lastRepeatKey = 0;
		}

		if (screen.queuedKey != 0) {
			int key = screen.queuedKey;
			PlayerScreen target = screen;

			if (GlobalState.popupMenu.isEnabled()) {
				if (key == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (key == -2) {
					GlobalState.popupMenu.moveDown();
				} else if (key == -5 || key == -6) {
					MenuNode selected = GlobalState.popupMenu.getCurrent();

					if (!GlobalState.popupMenu.enter()) {
						if (selected.isCheckable()) {
							GlobalState.popupMenu.toggleMark();
						}
					}
				} else if (key == -4
						&& GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
					GlobalState.popupMenu.enter();
				} else if (key == -3) {
					GlobalState.popupMenu.back();
				}
			} else if (key == -6) {
				if (GlobalState.deviceProfile == 2) {
					KuGouPlayer.mainCanvas.redraw();
					GlobalState.contentInBuffer = true;
				}

				GlobalState.popupMenu.setEnabled(true);
			} else if (key == -5) {
				target.player.togglePlayback();
			}

			screen.queuedKey = 0;
		}

		// 按住超过阈值后转为连续移动
		if (screen.heldKey != 0) {
			// The counter is post-incremented, so with a threshold of 5 the test fails for counts
			// 0 through 5 and the key becomes a repeat key on the seventh tick of holding.
			if (screen.holdTicks++ > GlobalState.longPressTicks) {
				screen.repeatKey = screen.heldKey;
				screen.heldKey = 0;
				return;
			}
		} else {
			// A short press that was just released uses up one tick here and skips the repeat
			// handling.
			if (screen.releasedKey != 0) {
				screen.releasedKey = 0;
				return;
			}

			if (screen.repeatKey != 0) {
				int key = screen.repeatKey;

				if (GlobalState.popupMenu.isEnabled()) {
					if (key == -1) {
						GlobalState.popupMenu.moveUp();
						return;
					}

					if (key == -2) {
						GlobalState.popupMenu.moveDown();
					}
				}
			}
		}
	}

	protected final void queueKey(int keyCode) {
		this.queuedKey = keyCode;
		this.heldKey = keyCode;
		this.holdTicks = 0;
		this.repeatKey = 0;
	}

	protected final void releaseKey() {
		// A release before the threshold marks a short press; for example, with a threshold of 5,
		// a key released after 3 ticks sets releasedKey.
		if (this.holdTicks < GlobalState.longPressTicks) {
			this.releasedKey = this.heldKey;
		}

		this.lastRepeatKey = this.repeatKey;
		this.repeatKey = 0;
		this.holdTicks = 0;
		this.heldKey = 0;
	}

	/**
	 * clearState runs first so that no key held while the menu was acting carries over; the
	 * "backto root" result needs nothing more.
	 */
	public final void onResult(String result, MenuNode menuItem) {
		clearState();

		if (result.equals("backto root")) {
			return;
		} else if (result.equals("toggle mark")) {
			BitmapFont.toggleSelection(menuItem);
		} else if (result.equals("into")) {
			int menuId;
			switch (menuId = menuItem.getId()) {
			// Items 89 and 90 add or subtract 500 ms on the lyric time offset and show a notice,
			// and item 91 sets the offset back to zero; each of them closes the popup.
			case 89:
				GlobalState.popupMenu.setEnabled(false);
				GlobalState.lyricView.setTimeOffset(GlobalState.lyricView.getTimeOffset() + 500L);
				Notifier.show("\u0412\u043f\u0435\u0440\u0435\u0434 0.5\u0441 ");
				return;
			case 90:
				GlobalState.popupMenu.setEnabled(false);
				GlobalState.lyricView.setTimeOffset(GlobalState.lyricView.getTimeOffset() - 500L);
				Notifier.show("\u041d\u0430\u0437\u0430\u0434 0.5\u0441");
				return;
			case 91:
				GlobalState.popupMenu.setEnabled(false);
				GlobalState.lyricView.setTimeOffset(0L);
				return;
			default:
				BitmapFont.dispatchCommand(menuId, player);
				BitmapFont.handleMenuAction(menuItem, player);
			}
		}
	}

	private void clearState() {
		this.holdTicks = 0;
		this.repeatKey = 0;
		this.releasedKey = 0;
		this.queuedKey = 0;
		this.heldKey = 0;
	}

	/**
	 * The no-argument constructor leaves player null and both dimensions zero.
	 */
	public PlayerScreen() {
	}
}
