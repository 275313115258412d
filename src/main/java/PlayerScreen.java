import javax.microedition.lcdui.Graphics;

public class PlayerScreen implements Screen {
	private ScreenHost host;
	private int width;
	private int height;
	private int pendingCmd;
	private int command;
	private int lastCmd;
	private int savedCmd;
	private int prevCmd;
	private int counter;

	public PlayerScreen(ScreenHost host) {
		this.host = host;
		this.width = AppState.screenWidth;
		this.height = AppState.screenHeight;
	}

	public final void reset() {
		AppState.songList.setActive(false);
		clearState();
	}

	public final void paintBackground(Graphics g, boolean hasBg) {
		if (AppState.skinMode == 0) {
			if (AppState.playerScreen.getBackground() != null) {
				g.drawImage(AppState.playerScreen.getBackground(), 0, 0, 20);
			} else if (Res.background != null) {
				g.drawImage(Res.background, 0, 0, 20);
			} else if (Res.logo != null) {
				g.drawImage(Res.logo, width, height, 40);
			}
		} else if (Res.logo != null) {
			g.drawImage(Res.logo, width, height, 40);
		}

		if (!hasBg && AppState.bgTile != null) {
			DrawUtil.tileImage(g, AppState.bgTile, Res.tileArea[2], Res.tileArea[3],
					AppState.bgTileWidth, AppState.bgTileHeight, 16, 20, Res.tileArea[2], Res.tileArea[3],
					Res.tileArea[4], Res.tileArea[5]);
		}
	}

	public final void paint(Graphics g, boolean hasBg) {
		g.setClip(0, 0, width, height);

		if (hasBg && AppState.bgTile != null) {
			DrawUtil.tileImage(g, AppState.bgTile, Res.tileArea[2], Res.tileArea[3],
					AppState.bgTileWidth, AppState.bgTileHeight, 16, 20, Res.tileArea[2], Res.tileArea[3],
					Res.tileArea[4], Res.tileArea[5]);
		}

		if (AppState.form.hasContent()) {
			TextStyle.apply(AppState.textStyle);
			AppState.form.draw(Res.lyricArea[2], Res.lyricArea[3], Res.colors[2],
					Res.lyricArea[4], Res.lyricArea[5], g, Res.lyricArea[1], Res.lyricArea[0]);
		} else {
			g.setColor(16777215);
			g.setFont(Res.fonts[26]);
			g.drawString("Ku Gou Player", width >> 1, height >> 1, 33);
		}
	}

	public final void processCommands() {
		PlayerScreen screen = this;

		if (prevCmd != 0) {
			prevCmd = 0;
		}

		if (screen.command != 0) {
			int cmd = screen.command;
			PlayerScreen target = screen;

			if (AppState.songList.isActive()) {
				if (cmd == -1) {
					AppState.songList.moveUp();
				} else if (cmd == -2) {
					AppState.songList.moveDown();
				} else if (cmd == -5 || cmd == -6) {
					MenuItem selected = AppState.songList.getSelected();

					if (!AppState.songList.expand()) {
						if (selected.hasAction()) {
							AppState.songList.activate();
						}
					}
				} else if (cmd == -4
						&& AppState.songList.getSelected().getChildCount() > 0) {
					AppState.songList.expand();
				} else if (cmd == -3) {
					AppState.songList.collapse();
				}
			} else if (cmd == -6) {
				if (AppState.scrollSpeed == 2) {
					KuGouPlayer.mainCanvas.prepareMenu();
					AppState.menuRequested = true;
				}

				AppState.songList.setActive(true);
			} else if (cmd == -5) {
				target.host.onFire();
			}

			screen.command = 0;
		}

		// 按住超过阈值后转为连续移动
		if (screen.pendingCmd != 0) {
			if (screen.counter++ > AppState.textAlign) {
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

				if (AppState.songList.isActive()) {
					if (lastAbs == -1) {
						AppState.songList.moveUp();
						return;
					}

					if (lastAbs == -2) {
						AppState.songList.moveDown();
					}
				}
			}
		}
	}

	protected final void queueCommand(int cmd) {
		this.command = cmd;
		this.pendingCmd = cmd;
		this.counter = 0;
		this.savedCmd = 0;
	}

	protected final void flushCommands() {
		if (this.counter < AppState.textAlign) {
			this.lastCmd = this.pendingCmd;
		}

		this.prevCmd = this.savedCmd;
		this.savedCmd = 0;
		this.counter = 0;
		this.pendingCmd = 0;
	}

	public final void onResult(String result, MenuItem dialog) {
		clearState();

		if (result.equals("backto root")) {
			return;
		} else if (result.equals("toggle mark")) {
			MenuActions.toggleSelection(dialog);
		} else if (result.equals("into")) {
			int id;
			switch (id = dialog.getId()) {
			case 89:
				AppState.songList.setActive(false);
				AppState.form.seek(AppState.form.getPosition() + 500L);
				Toast.show("\u0412\u043f\u0435\u0440\u0435\u0434 0.5\u0441 ");
				return;
			case 90:
				AppState.songList.setActive(false);
				AppState.form.seek(AppState.form.getPosition() - 500L);
				Toast.show("\u041d\u0430\u0437\u0430\u0434 0.5\u0441");
				return;
			case 91:
				AppState.songList.setActive(false);
				AppState.form.seek(0L);
				return;
			default:
				MenuActions.dispatchCommand(id, host);
				MenuActions.handleMenuAction(dialog, host);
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
