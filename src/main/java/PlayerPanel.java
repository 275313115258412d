/*
 * Draws and runs the player's bottom play bar. The bar holds the background, the prev/play/next
 * buttons, a progress bar with a buffered line and a playhead, elapsed and remaining time, one
 * lyric line, an optional visualizer and a volume icon, all pushed down by a vertical offset that
 * animate() moves. queueKey and releaseKey only record input, and update() acts on it later: keys
 * go to the popup menu when it is enabled, and otherwise they open the menu or control playback.
 * enter() must run first so the popup menu, its listener and maxOffset are set. paintBackground
 * and paintControls read the same offset and animating flag, so the bar image is drawn by exactly
 * one of them per frame.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerPanel implements ResultListener {
	/**
	 * True while offset is moving towards its target; setExpanded sets it and animate clears it
	 * once the target is reached.
	 */
	private boolean animating = false;
	/**
	 * Target offset when expanded: 20 for screen layout 2, otherwise 30; it stays 0 until enter()
	 * runs.
	 */
	private int maxOffset;
	/**
	 * Pixels the bar is shifted down; the paint methods translate by it and shrink the clip height
	 * by the same amount.
	 */
	private int offset = 0;
	private MusicLibrary player;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Input state: heldKey is the key still down, queuedKey a press waiting for one update,
	 * releasedKey a short press, repeatKey a key held long enough to repeat, lastRepeatKey the
	 * repeat key at release, and holdTicks counts updates since the press.
	 */
	private int heldKey;
	private int queuedKey;
	private int releasedKey;
	private int repeatKey;
	private int lastRepeatKey;
	private int holdTicks;
	boolean expanded = false;

	/**
	 * A new press restarts the hold count and drops any repeat, so an earlier long press does not
	 * carry over.
	 */
	protected final void queueKey(int keyCode) {
		queuedKey = keyCode;
		heldKey = keyCode;
		holdTicks = 0;
		repeatKey = 0;

	}

	protected final void releaseKey() {
		// A release before longPressTicks counts as a short press; the next update consumes it.
		if (holdTicks < GlobalState.longPressTicks)
			releasedKey = heldKey;

		lastRepeatKey = repeatKey;
		repeatKey = 0;
		holdTicks = 0;
		heldKey = 0;
	}

	/**
	 * Clears pending and held input but leaves lastRepeatKey, which update clears on its own.
	 */
	private void reset() {
		holdTicks = 0;
		repeatKey = 0;
		releasedKey = 0;
		queuedKey = 0;
		heldKey = 0;
	}

	public final void enter() {
		// Registers this panel as the popup listener so menu results arrive in onResult.
		GlobalState.popupMenu.loadData(GlobalState.playerMenu, SkinLoader.popMenuValues[0]);
		GlobalState.popupMenu.setListener(this);
		LyricView.setScrollMode(3);
		heldKey = 0;
		releasedKey = 0;
		repeatKey = 0;
		maxOffset = GlobalState.screenLayout == 2 ? 20 : 30;
	}

	public final void exit() {
		reset();
		GlobalState.popupMenu.setEnabled(false);
	}

	/**
	 * In background mode 0 the singer image wins, then the custom background, then the default
	 * image anchored to the bottom-right corner; other modes use only the default image.
	 */
	public final void paintBackground(Graphics g, boolean sliding) {
		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {
				g.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.customBackground != null) {
				g.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.defaultBackground != null) {
				g.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (SkinLoader.defaultBackground != null) {
			g.drawImage(SkinLoader.defaultBackground, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}

		int offsetCopy = offset;
		g.translate(0, offsetCopy);
		// The clip is given in translated coordinates, so it spans screen rows y+offset to
		// y+height and never leaves the bar's unshifted rectangle.
		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offsetCopy);
		// The panel is drawn here only when it is not drawn on top by paintControls
		if (!sliding && !animating) {
			CommonUtils.drawImage(SkinLoader.playbarBg, SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], g);
			g.drawImage(SkinLoader.progressIcons[0], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], Graphics.TOP | Graphics.LEFT);
		}
		// Undoing the translation and clip keeps later drawing in screen coordinates.
		g.translate(0, -offsetCopy);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void paintControls(Graphics g, boolean sliding) {
		int offsetCopy = offset;
		g.translate(0, offsetCopy);
		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offsetCopy);
		// While sliding or animating, the bar image is drawn here on top instead of in
		// paintBackground.
		if (sliding || animating) {
			CommonUtils.drawImage(SkinLoader.playbarBg, SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], g);
			g.drawImage(SkinLoader.progressIcons[0], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], Graphics.TOP | Graphics.LEFT);
		}
		// The highlight image is drawn first so the button icon lands over it.
		if (GlobalState.playButtonLit) {
			g.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], Graphics.TOP | Graphics.LEFT);
		}
		if (this.player.isStarted()) {
			g.drawImage(SkinLoader.playControls[2], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(SkinLoader.playControls[3], SkinLoader.playbarIconValues[2], SkinLoader.playbarIconValues[3], Graphics.TOP | Graphics.LEFT);
		}
		if (GlobalState.prevButtonLit) {
			g.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[0], SkinLoader.playbarIconValues[1], Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(SkinLoader.playControls[0], SkinLoader.playbarIconValues[0], SkinLoader.playbarIconValues[1], Graphics.TOP | Graphics.LEFT);
		if (GlobalState.nextButtonLit) {
			g.drawImage(SkinLoader.playControls[4], SkinLoader.playbarIconValues[4], SkinLoader.playbarIconValues[5], Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(SkinLoader.playControls[1], SkinLoader.playbarIconValues[4], SkinLoader.playbarIconValues[5], Graphics.TOP | Graphics.LEFT);
		// update clears the prev/next highlights only after this flag is set, so those highlights
		// survive until at least one paint.
		GlobalState.buttonHighlightPainted = true;
		// A pending seek shows its target instead of the media time, and a negative media time is
		// shown as 0.
		long position = GlobalState.seekPending ? GlobalState.seekTarget : Math.max(0L, this.player.getMediaTime());
		int playheadWidth = SkinLoader.progressIcons[2].getWidth();
		int playheadHeight = SkinLoader.progressIcons[2].getHeight();
		// By default the playhead sits at the bar start, centred on that x and vertically centred
		// on the bar image.
		int playheadX = SkinLoader.playbarGrValues[0] - (playheadWidth >> 1);
		int playheadY = SkinLoader.playbarGrValues[1] + ((SkinLoader.progressIcons[0].getHeight() - playheadHeight) >> 1);
		long duration = this.player.getCachedDuration();
		// A non-positive duration or a position past the end skips the fill, which avoids dividing
		// by zero and leaves the playhead at the start.
		if (position <= duration && duration > 0) {
			int barWidth = SkinLoader.progressIcons[0].getWidth();
			// Example: position 30000, duration 120000 and bar width 100 give a fill of 25 pixels.
			int progressWidth = (int) (position * barWidth / this.player.getCachedDuration());
			g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
			// Example: a buffer ratio of 0.5 on a 100-pixel bar draws a 50-pixel line.
			int bufferedWidth = (int) (this.player.getBufferRatio() * barWidth);
			g.setColor(6191522);
			g.drawLine(SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], SkinLoader.playbarGrValues[0] + bufferedWidth, SkinLoader.playbarGrValues[1]);
			// clipRect intersects with the bar clip, so only the first progressWidth pixels of the
			// filled image show.
			g.clipRect(SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], progressWidth, SkinLoader.progressIcons[0].getHeight());
			g.drawImage(SkinLoader.progressIcons[1], SkinLoader.playbarGrValues[0], SkinLoader.playbarGrValues[1], Graphics.TOP | Graphics.LEFT);
			playheadWidth = SkinLoader.progressIcons[2].getWidth();
			playheadHeight = SkinLoader.progressIcons[2].getHeight();
			playheadX = SkinLoader.playbarGrValues[0] + progressWidth - (playheadWidth >> 1);
		}

		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g.clipRect(playheadX, playheadY, playheadWidth, playheadHeight);
		g.drawImage(SkinLoader.progressIcons[2], playheadX, playheadY, Graphics.TOP | Graphics.LEFT);
		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		// The time strings share a 20-pixel-high strip starting at the elapsed-time y.
		g.clipRect(0, SkinLoader.playbarTimePlayValues[1], screenWidth, 20);
		GlobalState.playTimeFont.drawString(CommonUtils.formatDuration(position, 0), SkinLoader.playbarTimePlayValues[0], SkinLoader.playbarTimePlayValues[1],
				SkinLoader.playbarTimePlayValues[2], g);
		// Remaining time is clamped at zero so a position past the duration never shows as
		// negative.
		GlobalState.playTimeFont.drawString('-'
				+ CommonUtils.formatDuration(
				Math.max(0, this.player.getCachedDuration()
						- position), 0), SkinLoader.playbarTimeLeftValues[0],
				SkinLoader.playbarTimeLeftValues[1], SkinLoader.playbarTimeLeftValues[2], g);
		LyricView.setScrollMode(3);
		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g.clipRect(SkinLoader.lyricsMiniValues[2], SkinLoader.lyricsMiniValues[3], SkinLoader.lyricsDefValues[2], SkinLoader.fontHeights[SkinLoader.lyricsDefValues[0]]);
		GlobalState.lyricView.draw(SkinLoader.lyricsMiniValues[2], SkinLoader.lyricsMiniValues[3], SkinLoader.lyricsDefValues[2], LyricView.font
				.getHeight(), 1, g, SkinLoader.lyricsMiniValues[1],
				SkinLoader.lyricsMiniValues[0]);
		// The visualizer gets the full-screen clip but is still under the bar's translation.
		if (GlobalState.visualizerOn) {
			g.setClip(0, 0, screenWidth, screenHeight);
			GlobalState.visualizer.drawBars(g, 6, SkinLoader.playbarBgValues[1]);
		}
		int volumeIndex;
		// Example: volume 75 gives icon 3, 30 gives 2, and 0 or less gives 0.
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

		g.setClip(SkinLoader.playbarBgValues[0], SkinLoader.playbarBgValues[1], SkinLoader.playbarBg.getWidth(), SkinLoader.playbarBg.getHeight() - offset);
		g.clipRect(SkinLoader.playbarVolumeValues[0], SkinLoader.playbarVolumeValues[1], SkinLoader.volumeIcons[volumeIndex].getWidth(), SkinLoader.volumeIcons[volumeIndex].getHeight());
		g.drawImage(SkinLoader.volumeIcons[volumeIndex], SkinLoader.playbarVolumeValues[0], SkinLoader.playbarVolumeValues[1], Graphics.TOP | Graphics.LEFT);
		g.translate(0, -offsetCopy);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Only a real change starts the slide; repeating the current state leaves a running animation
	 * alone.
	 */
	public final void setExpanded(boolean expand) {
		if (expanded != expand) {
			this.animating = true;
			this.expanded = expand;
		}
	}

	/**
	 * Runs once per tick and acts on a queued key before handling held and repeating keys.
	 */
	public final void update() {
		if (lastRepeatKey != 0) {
			lastRepeatKey = 0;
		}
		if (queuedKey != 0) {
			int key = this.queuedKey;

			// With the menu open, -1 and -2 move, -5 and -6 enter or toggle a checkable item, -4
			// enters only items with children, and -3 goes back.
			if (GlobalState.popupMenu.isEnabled()) {
				if (key == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (key == -2) {
					GlobalState.popupMenu.moveDown();
				} else if (key == -5 || key == -6) {
					MenuNode selectedNode = GlobalState.popupMenu.getCurrent();
					// When enter() returns false on a checkable item, the press toggles its mark.
					if (!GlobalState.popupMenu.enter() && selectedNode.isCheckable()) {
						GlobalState.popupMenu.toggleMark();
					}
				} else if (key == -4) {
					if (GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
						GlobalState.popupMenu.enter();
					}
				} else if (key == -3) {
					GlobalState.popupMenu.back();
				}
			} else if (key == -6) {
				// With the menu closed, -6 opens it.
				GlobalState.popupMenu.setEnabled(true);
			} else if (key == -5 || key == -23) {
				GlobalState.playerKeyPressed = true;
				GlobalState.lastPlayerKeyTime = System.currentTimeMillis();
				GlobalState.playButtonLit = true;
				GlobalState.playButtonLitFrames = 0;
				KuGouPlayer.mainCanvas.repaint();

				// With no current list, playback starts at index 0 of the "allmusic*" list;
				// otherwise the current track toggles.
				if (player.getCurrentList() == null) {
					player.selectList("allmusic*", 0);
					player.playAt(0);
				} else {
					player.togglePlayback();
				}
			}
			// Clearing the queued key makes each press act only once.
			this.queuedKey = 0;
		}
		// A held key repeats its action once it has been down long enough
		if (heldKey != 0) {
			// The post-increment sets the threshold: with longPressTicks 10, the check first
			// passes when holdTicks is 11, on the twelfth update, and then the key moves to
			// repeatKey.
			if (holdTicks++ > GlobalState.longPressTicks) {
				repeatKey = heldKey;
				heldKey = 0;
			}
		} else if (releasedKey != 0) {
			// The tick that consumes a short press skips the repeat branch.
			releasedKey = 0;
		} else if (repeatKey != 0) {
			int key = repeatKey;
			// Repeating only scrolls the popup menu; playback keys never repeat.
			if (GlobalState.popupMenu.isEnabled()) {
				if (key == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (key == -2) {
					GlobalState.popupMenu.moveDown();
				}
			}
		}
		if (GlobalState.playButtonLit) {
			// With the post-increment check, the play highlight clears on the seventh update after
			// it was lit.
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

	/**
	 * Runs per frame; from 0 to a maxOffset of 30 the slide takes six frames.
	 */
	public final void animate() {
		// Slides the panel 5 pixels per frame towards its target offset
		if (this.animating) {
			GlobalState.frameDirty = true;
			if (this.expanded) {
				offset += 5;
				// Clamping absorbs overshoot, and the final frame asks for a full repaint.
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
		// Input is reset first so a key held while the menu acted does not fire again.
		reset();
		if (command.equals("backto root")) {
			return;
		}
		if (command.equals("toggle mark")) {
			BitmapFont.toggleSelection(menuItem);
			return;
		}
		if (command.equals("into")) {
			// For "into", the node id is dispatched first, and then the node itself is handled, in
			// that order.
			int menuId = menuItem.getId();
			BitmapFont.dispatchCommand(menuId, this.player);
			BitmapFont.handleMenuAction(menuItem, this.player);
		}
	}

	/**
	 * Display size is read once here, and paint clips use these copies.
	 */
	public PlayerPanel(MusicLibrary musicLibrary) {
		this.player = musicLibrary;
		this.screenWidth = GlobalState.displayWidth;
		this.screenHeight = GlobalState.displayHeight;
	}
}
