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

	protected final void queueKey(int action) {
		pendingKey = action;
		pendingAction = action;
		holdFrames = 0;
		currentAction = 0;

	}

	protected final void releaseKey() {
		if (holdFrames < GlobalState.longPressTicks)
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
		GlobalState.popupMenu.loadData(GlobalState.playerMenu, SkinLoader.popMenuValues[0]);
		GlobalState.popupMenu.setListener(this);
		LyricView.setScrollMode(3);
		pendingAction = 0;
		lastAction = 0;
		currentAction = 0;
		maxOffset = GlobalState.screenLayout == 2 ? 20 : 30;
	}

	public final void exit() {
		reset();
		GlobalState.popupMenu.setEnabled(false);
	}

	public final void paintBackground(Graphics g2, boolean panelOnTop) {
		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {
				g2.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, 20);
			} else if (SkinLoader.customBackground != null) {
				g2.drawImage(SkinLoader.customBackground, 0, 0, 20);
			} else if (SkinLoader.defaultBackground != null) {
				g2.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, 40);
			}
		} else if (SkinLoader.defaultBackground != null) {
			g2.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, 40);
		}

		int offsetCopy = offset;
		g2.translate(0, offsetCopy);
		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offsetCopy);
		// The panel is drawn here only when it is not drawn on top by paintControls
		if (!panelOnTop && !animating) {
			CommonUtils.drawImage(SkinLoader.playbarBg, SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], g2);
			g2.drawImage(SkinLoader.progressIcons[0], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], 20);
		}
		g2.translate(0, -offsetCopy);
		g2.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void paintControls(Graphics g2, boolean panelOnTop) {
		int offsetCopy = offset;
		g2.translate(0, offsetCopy);
		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offsetCopy);
		if (panelOnTop || animating) {
			CommonUtils.drawImage(SkinLoader.playbarBg, SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], g2);
			g2.drawImage(SkinLoader.progressIcons[0], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], 20);
		}
		if (GlobalState.playButtonLit) {
			g2.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], 20);
		}
		if (this.player.isStarted()) {
			g2.drawImage(SkinLoader.playControls[2], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], 20);
		} else {
			g2.drawImage(SkinLoader.playControls[3], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], 20);
		}
		if (GlobalState.prevButtonLit) {
			g2.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[0], SkinLoader.playbarIconValues[1], 20);
		}
		g2.drawImage(SkinLoader.playControls[0], SkinLoader.playbarIconValues[0], SkinLoader.playbarIconValues[1], 20);
		if (GlobalState.nextButtonLit) {
			g2.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[4], SkinLoader.playbarIconValues[5], 20);
		}
		g2.drawImage(SkinLoader.playControls[1], SkinLoader.playbarIconValues[4], SkinLoader.playbarIconValues[5], 20);
		GlobalState.buttonHighlightPainted = true;
		long position = GlobalState.seekPending ? GlobalState.seekTarget : Math.max(0L, this.player.getMediaTime());
		int playheadBaseX = SkinLoader.progressIcons[2].getWidth();
		int playheadBaseY = SkinLoader.progressIcons[2].getHeight();
		int playheadX = SkinLoader.playbarGrValues[0] - (playheadBaseX >> 1);
		int playheadY = SkinLoader.playbarGrValues[1] + ((SkinLoader.progressIcons[0].getHeight() - playheadBaseY) >> 1);
		long duration = this.player.getCachedDuration();
		if (position <= duration && duration > 0) {
			int barWidth = SkinLoader.progressIcons[0].getWidth();
			int progressWidth = (int) (position * barWidth / this.player.getCachedDuration());
			g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
			int bufferedWidth = (int) (this.player.getBufferRatio() * barWidth);
			g2.setColor(6191522);
			g2.drawLine(SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], SkinLoader.playbarGrValues[0] + bufferedWidth, SkinLoader.playbarGrValues[1]);
			g2.clipRect(SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], progressWidth, SkinLoader.progressIcons[0].getHeight());
			g2.drawImage(SkinLoader.progressIcons[1], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], 20);
			playheadBaseX = SkinLoader.progressIcons[2].getWidth();
			playheadBaseY = SkinLoader.progressIcons[2].getHeight();
			playheadX = SkinLoader.playbarGrValues[0] + progressWidth - (playheadBaseX >> 1);
		}

		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g2.clipRect(playheadX, playheadY, playheadBaseX, playheadBaseY);
		g2.drawImage(SkinLoader.progressIcons[2], playheadX, playheadY, 20);
		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g2.clipRect(0, SkinLoader.playbarTimePlayValues[1], screenWidth, 20);
		GlobalState.playTimeFont.drawString(CommonUtils.formatDuration(position, 0), SkinLoader.playbarTimePlayValues[0], SkinLoader.playbarTimePlayValues[1],
				SkinLoader.playbarTimePlayValues[2], g2);
		GlobalState.playTimeFont.drawString('-'
				+ CommonUtils.formatDuration(
				Math.max(0, this.player.getCachedDuration()
						- position), 0), SkinLoader.playbarTimeLeftValues[0],
				SkinLoader.playbarTimeLeftValues[1], SkinLoader.playbarTimeLeftValues[2], g2);
		LyricView.setScrollMode(3);
		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g2.clipRect(SkinLoader.lyricsMiniValues[2], SkinLoader.lyricsMiniValues[3], SkinLoader.lyricsDefValues[2], SkinLoader.fontHeights[SkinLoader.lyricsDefValues[0]]);
		GlobalState.lyricView.draw(SkinLoader.lyricsMiniValues[2], SkinLoader.lyricsMiniValues[3], SkinLoader.lyricsDefValues[2], LyricView.font
				.getHeight(), 1, g2, SkinLoader.lyricsMiniValues[1],
				SkinLoader.lyricsMiniValues[0]);
		if (GlobalState.visualizerOn) {
			g2.setClip(0, 0, screenWidth, screenHeight);
			GlobalState.visualizer.drawBars(g2, 6, SkinLoader.playbarBgValues[1]);
		}
		int volumeIndex;
		if (GlobalState.volume >= 90) {
			volumeIndex = 4;
		} else if (GlobalState.volume >= 60) {
			volumeIndex = 3;
		} else if (GlobalState.volume >= 30) {
			volumeIndex = 2;
		} else if (GlobalState.volume > 0) {
			volumeIndex = 1;
		} else {
			volumeIndex = 0;
		}

		g2.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g2.clipRect(SkinLoader.playbarVolumeValues[0], SkinLoader.playbarVolumeValues[1], SkinLoader.volumeIcons[volumeIndex].getWidth(), SkinLoader.volumeIcons[volumeIndex].getHeight());
		g2.drawImage(SkinLoader.volumeIcons[volumeIndex], SkinLoader.playbarVolumeValues[0], SkinLoader.playbarVolumeValues[1], 20);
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

			if (GlobalState.popupMenu.isEnabled()) {
				if (actionType == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (actionType == -2) {
					GlobalState.popupMenu.moveDown();
				} else if (actionType == -5 || actionType == -6) {
					MenuNode playlist = GlobalState.popupMenu.getCurrent();
					if (!GlobalState.popupMenu.enter() && playlist.isCheckable()) {
						GlobalState.popupMenu.toggleMark();
					}
				} else if (actionType == -4) {
					if (GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
						GlobalState.popupMenu.enter();
					}
				} else if (actionType == -3) {
					GlobalState.popupMenu.back();
				}
			} else if (actionType == -6) {
				GlobalState.popupMenu.setEnabled(true);
			} else if (actionType == -5 || actionType == -23) {
				GlobalState.playerKeyPressed = true;
				GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
				GlobalState.playButtonLit = true;
				GlobalState.playButtonLitFrames = 0;
				((Canvas) KuGouPlayer.mainCanvas).repaint();

				if (player.getCurrentList() == null) {
					player.selectList("allmusic*", 0);
					player.playAt(0);
				} else {
					player.togglePlayback();
				}
			}
			this.pendingKey = 0;
		}
		// A held key repeats its action once it has been down long enough
		if (pendingAction != 0) {
			if (holdFrames++ > GlobalState.longPressTicks) {
				currentAction = pendingAction;
				pendingAction = 0;
			}
		} else if (lastAction != 0) {
			lastAction = 0;
		} else if (currentAction != 0) {
			int actionType = currentAction;
			if (GlobalState.popupMenu.isEnabled()) {
				if (actionType == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (actionType == -2) {
					GlobalState.popupMenu.moveDown();
				}
			}
		}
		if (GlobalState.playButtonLit) {
			if (GlobalState.playButtonLitFrames++ > 5) {
				GlobalState.playButtonLitFrames = 0;
				GlobalState.playButtonLit = false;
			}
		}
		if (GlobalState.buttonHighlightPainted) {
			GlobalState.prevButtonLit = false;
			GlobalState.nextButtonLit = false;
		}
	}

	public final void animate() {
		// Slides the panel 5 pixels per frame towards its target offset
		if (this.animating) {
			GlobalState.frameDirty = true;
			if (this.expanded) {
				offset += 5;
				if (offset >= maxOffset) {
					this.offset = this.maxOffset;
					this.animating = false;
					GlobalState.frameDirty = true;
					GlobalState.fullRepaint = true;
				}
			} else {
				offset -= 5;
				if (this.offset <= 0) {
					this.offset = 0;
					this.animating = false;
					GlobalState.frameDirty = true;
					GlobalState.fullRepaint = true;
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
			BitmapFont.toggleSelection(menuItem);
			return;
		}
		if (command.equals("into")) {
			int itemIndex = menuItem.getId();
			BitmapFont.dispatchCommand(itemIndex, this.player);
			BitmapFont.handleMenuAction(menuItem, this.player);
		}
	}

	public PlayerPanel(MusicLibrary musicLibrary) {
		this.player = musicLibrary;
		this.screenWidth = GlobalState.displayWidth;
		this.screenHeight = GlobalState.displayHeight;
	}
}
