import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerPanel implements ResultListener {
	private boolean animating = false;
	private int maxOffset;
	private int offset = 0;
	private MusicLibrary player;
	private int screenWidth;
	private int screenHeight;
	private int pendingAction;
	private int pendingKey;
	private int lastAction;
	private int currentAction;
	private int previousAction;
	private int holdFrames;
	boolean expanded = false;

	protected final void queueAction(int action) {
		pendingKey = action;
		pendingAction = action;
		holdFrames = 0;
		currentAction = 0;

	}

	protected final void commitAction() {
		if (holdFrames < Globals.textAlign)
			lastAction = pendingAction;

		previousAction = currentAction;
		currentAction = 0;
		holdFrames = 0;
		pendingAction = 0;
	}

	private void reset() {
		holdFrames = 0;
		currentAction = 0;
		lastAction = 0;
		pendingKey = 0;
		pendingAction = 0;
	}

	public final void enter() {
		Globals.listView.setContent(Globals.playerMenuRoot, Skin.menuTitles[0]);
		Globals.listView.setListener(this);
		TextScroller.setScrollMode(3);
		pendingAction = 0;
		lastAction = 0;
		currentAction = 0;
		maxOffset = Globals.screenType == 2 ? 20 : 30;
	}

	public final void exit() {
		reset();
		Globals.listView.setVisible(false);
	}

	public final void paintBackground(Graphics g2, boolean panelOnTop) {
		if (Globals.scrollOffset == 0) {
			if (Globals.wallpaper.getImage() != null) {
				g2.drawImage(Globals.wallpaper.getImage(), 0, 0, 20);
			} else if (Skin.backgroundImage != null) {
				g2.drawImage(Skin.backgroundImage, 0, 0, 20);
			} else if (Skin.logoImage != null) {
				g2.drawImage(Skin.logoImage, screenWidth, screenHeight, 40);
			}
		} else if (Skin.logoImage != null) {
			g2.drawImage(Skin.logoImage, screenWidth, screenHeight, 40);
		}

		int offsetCopy = offset;
		g2.translate(0, offsetCopy);
		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offsetCopy);
		// The panel is drawn here only when it is not drawn on top by paintControls
		if (!panelOnTop && !animating) {
			Utils.drawFrame(Skin.panelFrame, Skin.panelPos[0], Skin.panelPos[1], g2);
			g2.drawImage(Skin.progressImages[0], Skin.progressPos[0], Skin.progressPos[1], 20);
		}
		g2.translate(0, -offsetCopy);
		g2.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void paintControls(Graphics g2, boolean panelOnTop) {
		int offsetCopy = offset;
		g2.translate(0, offsetCopy);
		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offsetCopy);
		if (panelOnTop || animating) {
			Utils.drawFrame(Skin.panelFrame, Skin.panelPos[0], Skin.panelPos[1], g2);
			g2.drawImage(Skin.progressImages[0], Skin.progressPos[0], Skin.progressPos[1], 20);
		}
		if (Globals.sdCardPresent) {
			g2.drawImage(Skin.buttonImages[4], Skin.buttonPos[2], Skin.buttonPos[3], 20);
		}
		if (this.player.isPlaying()) {
			g2.drawImage(Skin.buttonImages[2], Skin.buttonPos[2], Skin.buttonPos[3], 20);
		} else {
			g2.drawImage(Skin.buttonImages[3], Skin.buttonPos[2], Skin.buttonPos[3], 20);
		}
		if (Globals.firstRun) {
			g2.drawImage(Skin.buttonImages[4], Skin.buttonPos[0], Skin.buttonPos[1], 20);
		}
		g2.drawImage(Skin.buttonImages[0], Skin.buttonPos[0], Skin.buttonPos[1], 20);
		if (Globals.wifiOnly) {
			g2.drawImage(Skin.buttonImages[4], Skin.buttonPos[4], Skin.buttonPos[5], 20);
		}
		g2.drawImage(Skin.buttonImages[1], Skin.buttonPos[4], Skin.buttonPos[5], 20);
		Globals.allowRedirect = true;
		long position = Globals.wrapText ? Globals.lastPlayTime : Math.max(0L, this.player.getPosition());
		int playheadBaseX = Skin.progressImages[2].getWidth();
		int playheadBaseY = Skin.progressImages[2].getHeight();
		int playheadX = Skin.progressPos[0] - (playheadBaseX >> 1);
		int playheadY = Skin.progressPos[1] + ((Skin.progressImages[0].getHeight() - playheadBaseY) >> 1);
		long duration = this.player.getDuration();
		if (position <= duration && duration > 0) {
			int barWidth = Skin.progressImages[0].getWidth();
			int progressWidth = (int) (position * barWidth / this.player.getDuration());
			g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offset);
			int bufferedWidth = (int) (this.player.getBufferedFraction() * barWidth);
			g2.setColor(6191522);
			g2.drawLine(Skin.progressPos[0], Skin.progressPos[1], Skin.progressPos[0] + bufferedWidth, Skin.progressPos[1]);
			g2.clipRect(Skin.progressPos[0], Skin.progressPos[1], progressWidth, Skin.progressImages[0].getHeight());
			g2.drawImage(Skin.progressImages[1], Skin.progressPos[0], Skin.progressPos[1], 20);
			playheadBaseX = Skin.progressImages[2].getWidth();
			playheadBaseY = Skin.progressImages[2].getHeight();
			playheadX = Skin.progressPos[0] + progressWidth - (playheadBaseX >> 1);
		}

		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offset);
		g2.clipRect(playheadX, playheadY, playheadBaseX, playheadBaseY);
		g2.drawImage(Skin.progressImages[2], playheadX, playheadY, 20);
		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offset);
		g2.clipRect(0, Skin.elapsedPos[1], screenWidth, 20);
		Globals.routeHandler.drawString(Utils.formatTime(position, 0), Skin.elapsedPos[0], Skin.elapsedPos[1],
				Skin.elapsedPos[2], g2);
		Globals.routeHandler.drawString('-'
				+ Utils.formatTime(
				Math.max(0, this.player.getDuration()
						- position), 0), Skin.remainingPos[0],
				Skin.remainingPos[1], Skin.remainingPos[2], g2);
		TextScroller.setScrollMode(3);
		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offset);
		g2.clipRect(Skin.titlePos[2], Skin.titlePos[3], Skin.titleSize[2], Skin.lineHeights[Skin.titleSize[0]]);
		Globals.menuScreen.drawScrollingText(Skin.titlePos[2], Skin.titlePos[3], Skin.titleSize[2], TextScroller.font
				.getHeight(), 1, g2, Skin.titlePos[1],
				Skin.titlePos[0]);
		if (Globals.hasLyrics) {
			g2.setClip(0, 0, screenWidth, screenHeight);
			Globals.downloadScreen.paint(g2, 6, Skin.panelPos[1]);
		}
		int volumeIndex;
		if (Globals.totalTracks >= 90) {
			volumeIndex = 4;
		} else if (Globals.totalTracks >= 60) {
			volumeIndex = 3;
		} else if (Globals.totalTracks >= 30) {
			volumeIndex = 2;
		} else if (Globals.totalTracks > 0) {
			volumeIndex = 1;
		} else {
			volumeIndex = 0;
		}

		g2.setClip(Skin.panelPos[0], Skin.panelPos[1], Skin.panelFrame.getWidth(), Skin.panelFrame.getHeight() - offset);
		g2.clipRect(Skin.volumePos[0], Skin.volumePos[1], Skin.volumeImages[volumeIndex].getWidth(), Skin.volumeImages[volumeIndex].getHeight());
		g2.drawImage(Skin.volumeImages[volumeIndex], Skin.volumePos[0], Skin.volumePos[1], 20);
		g2.translate(0, -offsetCopy);
		g2.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void setExpanded(boolean expand) {
		if (expanded != expand) {
			this.animating = true;
			this.expanded = expand;
		}
	}

	public final void update() {
		if (previousAction != 0) {
			previousAction = 0;
		}
		if (pendingKey != 0) {
			int actionType = this.pendingKey;

			if (Globals.listView.isVisible()) {
				if (actionType == -1) {
					Globals.listView.moveUp();
				} else if (actionType == -2) {
					Globals.listView.moveDown();
				} else if (actionType == -5 || actionType == -6) {
					MenuNode playlist = Globals.listView.getSelected();
					if (!Globals.listView.openSelected() && playlist.isSelectable()) {
						Globals.listView.activateSelected();
					}
				} else if (actionType == -4) {
					if (Globals.listView.getSelected().getChildCount() > 0) {
						Globals.listView.openSelected();
					}
				} else if (actionType == -3) {
					Globals.listView.goBack();
				}
			} else if (actionType == -6) {
				Globals.listView.setVisible(true);
			} else if (actionType == -5 || actionType == -23) {
				Globals.demoMode = true;
				Globals.elapsedMillis = System.currentTimeMillis();
				Globals.sdCardPresent = true;
				Globals.downloadRetries = 0;
				((Canvas) KuGouPlayer.canvas).repaint();

				if (player.getPlaylist() == null) {
					player.loadPlaylist("allmusic*", 0);
					player.playTrack(0);
				} else {
					player.togglePlayback();
				}
			}
			this.pendingKey = 0;
		}
		// A held key repeats its action once it has been down long enough
		if (pendingAction != 0) {
			if (holdFrames++ > Globals.textAlign) {
				currentAction = pendingAction;
				pendingAction = 0;
			}
		} else if (lastAction != 0) {
			lastAction = 0;
		} else if (currentAction != 0) {
			int actionType = currentAction;
			if (Globals.listView.isVisible()) {
				if (actionType == -1) {
					Globals.listView.moveUp();
				} else if (actionType == -2) {
					Globals.listView.moveDown();
				}
			}
		}
		if (Globals.sdCardPresent) {
			if (Globals.downloadRetries++ > 5) {
				Globals.downloadRetries = 0;
				Globals.sdCardPresent = false;
			}
		}
		if (Globals.allowRedirect) {
			Globals.firstRun = false;
			Globals.wifiOnly = false;
		}
	}

	public final void animate() {
		// Slides the panel 5 pixels per frame towards its target offset
		if (this.animating) {
			Globals.routeReady = true;
			if (this.expanded) {
				offset += 5;
				if (offset >= maxOffset) {
					this.offset = this.maxOffset;
					this.animating = false;
					Globals.routeReady = true;
					Globals.taskDone = true;
				}
			} else {
				offset -= 5;
				if (this.offset <= 0) {
					this.offset = 0;
					this.animating = false;
					Globals.routeReady = true;
					Globals.taskDone = true;
				}
			}
		}
	}

	@Override
	public final void onResult(String command, MenuNode menuItem) {
		reset();
		if (command.equals("backto root")) {
			return;
		}
		if (command.equals("toggle mark")) {
			MenuActions.toggleSelection(menuItem);
			return;
		}
		if (command.equals("into")) {
			int itemIndex = menuItem.getIndex();
			MenuActions.dispatchCommand(itemIndex, this.player);
			MenuActions.handleMenuAction(menuItem, this.player);
		}
	}

	public PlayerPanel(MusicLibrary musicLibrary) {
		this.player = musicLibrary;
		this.screenWidth = Globals.screenWidth;
		this.screenHeight = Globals.screenHeight;
	}
}
