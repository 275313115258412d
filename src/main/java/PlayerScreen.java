import javax.microedition.lcdui.Graphics;

public class PlayerScreen implements ResultListener {
	private MusicLibrary host;
	private int width;
	private int height;
	private int pendingCmd;
	private int command;
	private int lastCmd;
	private int savedCmd;
	private int prevCmd;
	private int counter;

	public PlayerScreen(MusicLibrary host) {
		this.host = host;
		this.width = GlobalState.displayWidth;
		this.height = GlobalState.displayHeight;
	}

	public final void reset() {
		GlobalState.popupMenu.setEnabled(false);
		clearState();
	}

	public final void paintBackground(Graphics g, boolean hasBg) {
		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {
				g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
			} else if (SkinLoader.customBackground != null) {
				g.drawImage(SkinLoader.customBackground, 0, 0, 20);
			} else if (SkinLoader.defaultBackground != null) {
				g.drawImage(SkinLoader.defaultBackground, width, height, 40);
			}
		} else if (SkinLoader.defaultBackground != null) {
			g.drawImage(SkinLoader.defaultBackground, width, height, 40);
		}

		if (!hasBg && GlobalState.tintTile != null) {
			ImageUtils.tileImage(g, GlobalState.tintTile, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20, SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
		}
	}

	public final void paint(Graphics g, boolean hasBg) {
		g.setClip(0, 0, width, height);

		if (hasBg && GlobalState.tintTile != null) {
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
			g.drawString("Ku Gou Player", width >> 1, height >> 1, 33);
		}
	}

	public final void update() {
		PlayerScreen screen = this;

		if (prevCmd != 0) {
			prevCmd = 0;
		}

		if (screen.command != 0) {
			int cmd = screen.command;
			PlayerScreen target = screen;

			if (GlobalState.popupMenu.isEnabled()) {
				if (cmd == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (cmd == -2) {
					GlobalState.popupMenu.moveDown();
				} else if (cmd == -5 || cmd == -6) {
					MenuNode selected = GlobalState.popupMenu.getCurrent();

					if (!GlobalState.popupMenu.enter()) {
						if (selected.isCheckable()) {
							GlobalState.popupMenu.toggleMark();
						}
					}
				} else if (cmd == -4
						&& GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
					GlobalState.popupMenu.enter();
				} else if (cmd == -3) {
					GlobalState.popupMenu.back();
				}
			} else if (cmd == -6) {
				if (GlobalState.deviceProfile == 2) {
					KuGouPlayer.mainCanvas.redraw();
					GlobalState.contentInBuffer = true;
				}

				GlobalState.popupMenu.setEnabled(true);
			} else if (cmd == -5) {
				target.host.togglePlayback();
			}

			screen.command = 0;
		}

		// 按住超过阈值后转为连续移动
		if (screen.pendingCmd != 0) {
			if (screen.counter++ > GlobalState.longPressTicks) {
				screen.savedCmd = screen.pendingCmd;
				screen.pendingCmd = 0;
				return;
			}
		} else {
			if (screen.lastCmd != 0) {
				screen.lastCmd = 0;
				return;
			}

			if (screen.savedCmd != 0) {
				int lastAbs = screen.savedCmd;

				if (GlobalState.popupMenu.isEnabled()) {
					if (lastAbs == -1) {
						GlobalState.popupMenu.moveUp();
						return;
					}

					if (lastAbs == -2) {
						GlobalState.popupMenu.moveDown();
					}
				}
			}
		}
	}

	protected final void queueKey(int cmd) {
		this.command = cmd;
		this.pendingCmd = cmd;
		this.counter = 0;
		this.savedCmd = 0;
	}

	protected final void releaseKey() {
		if (this.counter < GlobalState.longPressTicks) {
			this.lastCmd = this.pendingCmd;
		}

		this.prevCmd = this.savedCmd;
		this.savedCmd = 0;
		this.counter = 0;
		this.pendingCmd = 0;
	}

	public final void onResult(String result, MenuNode dialog) {
		clearState();

		if (result.equals("backto root")) {
			return;
		} else if (result.equals("toggle mark")) {
			BitmapFont.toggleSelection(dialog);
		} else if (result.equals("into")) {
			int id;
			switch (id = dialog.getId()) {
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
				BitmapFont.dispatchCommand(id, host);
				BitmapFont.handleMenuAction(dialog, host);
			}
		}
	}

	private void clearState() {
		this.counter = 0;
		this.savedCmd = 0;
		this.lastCmd = 0;
		this.command = 0;
		this.pendingCmd = 0;
	}

	public PlayerScreen() {
	}
}
