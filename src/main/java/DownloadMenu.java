/*
 * Drives a download-list screen: it paints a background and the shared download manager's list,
 * and on each update tick turns key input into list moves, item actions or popup-menu commands.
 * activate registers this instance as listener of the download manager and the popup menu. Key
 * input arrives through queueKey and releaseKey and is consumed by update, which must be called
 * once per tick. A small four-entry action menu can appear over the list, and records passed to
 * onResult(DownloadRecord) are added to the music library. Static helpers read and write tags of
 * MediaFile objects, measure durations with an MMAPI Player and derive a title and artist, falling
 * back to the file name.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class DownloadMenu implements ResultListener, ResultListener2 {

	/**
	 * All four action entries start enabled. Width and height are copied once from GlobalState, so
	 * later changes to the display size are not seen here.
	 */
	public DownloadMenu(MusicLibrary library) {
		this.menuLabels = new String[] { "Скачать", "Пауза", "Заново", "Удалить" };
		this.menuEnabled = new boolean[] { true, true, true, true };
		this.library = library;
		this.width = GlobalState.displayWidth;
		this.height = GlobalState.displayHeight;
	}

	/**
	 * Must run before update, so that download-manager and popup callbacks reach this screen; key
	 * -6 in update is what later enables the loaded popup.
	 */
	public final void activate(int previousScreen) {
		this.previousScreen = previousScreen;
		GlobalState.downloadManager.setListener(this);
		GlobalState.popupMenu.setListener(this);
		GlobalState.popupMenu.loadData(GlobalState.downloadsMenu,
				SkinLoader.popMenuValues[0]);
	}

	/**
	 * Clearing the key state means no key queued or held while leaving is handled when this screen
	 * is used again.
	 */
	public final void deactivate() {
		GlobalState.popupMenu.setEnabled(false);
		this.resetState();
	}

	public final void paintBackground(Graphics graphics, boolean sliding) {
		// In background mode 0 the singer image wins, then the custom background, then the default
		// one; any other mode uses only the default, anchored to the bottom-right corner.
		if (GlobalState.backgroundMode == 0) {
			if (GlobalState.singerImageLoader.getImage() != null) {
				graphics.drawImage(GlobalState.singerImageLoader.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.customBackground != null) {
				graphics.drawImage(SkinLoader.customBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (SkinLoader.defaultBackground != null) {
				graphics.drawImage(SkinLoader.defaultBackground, this.width, this.height,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (SkinLoader.defaultBackground != null) {
			graphics.drawImage(SkinLoader.defaultBackground, this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// The tint is tiled here only when not sliding and in paintMenu only when sliding, so for
		// either flag it is drawn once per frame when both methods run.
		if (!sliding && GlobalState.tintTile != null) {
			ImageUtils
					.tileImage(graphics, GlobalState.tintTile,
							SkinLoader.maskValues[2],
							SkinLoader.maskValues[3],
							GlobalState.maskTileRows,
							GlobalState.maskTileCols, 16, 20,
							SkinLoader.maskValues[2],
							SkinLoader.maskValues[3],
							SkinLoader.maskValues[4],
							SkinLoader.maskValues[5]);
		}
	}

	public final void paintMenu(Graphics graphics, boolean sliding) {
		graphics.setClip(0, 0, width, height);
		if (sliding && GlobalState.tintTile != null) {
			ImageUtils.tileImage(graphics, GlobalState.tintTile,
					SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					GlobalState.maskTileRows, GlobalState.maskTileCols, 16, 20,
					SkinLoader.maskValues[2], SkinLoader.maskValues[3],
					SkinLoader.maskValues[4], SkinLoader.maskValues[5]);
		}
		// The list always uses a fixed 240 by 260 area from y 30, whatever width and height are.
		GlobalState.downloadManager.paint(graphics, 0, 30, 240, 260);
		if (menuVisible) {
			Font f;
			// Worked example: font height 16 and four labels give menuHeight (16+5)*4+20 = 104; on
			// a 320-pixel screen y = (320-104)/2 = 108, and the first label is drawn at 118. The
			// panel starts at x 40 and is width-80 wide, so it is centred.
			int lineHeight = (f = graphics.getFont()).getHeight();
			int menuWidth = this.width - 80;
			int menuHeight = (lineHeight + 5) * this.menuLabels.length + 20;
			int y = (this.height - menuHeight) / 2;
			ImageUtils.drawNineSlice(SkinLoader.panelBgOn, 5, 5, 5, 5, 40, y, menuWidth, menuHeight, graphics);
			y += 10;
			for (int item = 0; item < this.menuLabels.length; item++) {
				// The selected entry is green even when it is disabled; disabled entries are grey.
				if (this.menuSelection == item) {
					graphics.setColor(0x00FF00);
				} else if (this.menuEnabled[item]) {
					graphics.setColor(0xFFFFFF);
				} else {
					graphics.setColor(0xCCCCCC);
				}
				graphics.drawString(this.menuLabels[item], this.width / 2, y, Graphics.TOP | Graphics.HCENTER);
				y += lineHeight + 5;
			}
			return;
		}
	}

	public final void update() {
		DownloadMenu cm = this;
		if (cm.lastRepeatKey != 0) {
			cm.lastRepeatKey = 0;
		}
		if (cm.pressedKey != 0) {
			int key = cm.pressedKey;
			DownloadMenu cm2 = cm;
			// Input goes to one layer only: the popup when it is enabled, else the action menu
			// when visible, else the list itself.
			if (GlobalState.popupMenu.isEnabled()) {
				if (key == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (key == -2) {
					GlobalState.popupMenu.moveDown();
				} else if (key == -5 || key == -6) {
					MenuNode node = GlobalState.popupMenu.getCurrent();
					// If enter() does not descend and the node is checkable, the key toggles its
					// mark instead.
					if (!GlobalState.popupMenu.enter()
							&& node.isCheckable()) {
						GlobalState.popupMenu.toggleMark();
					}
				} else if (key == -4 && GlobalState.popupMenu.getCurrent().getChildCount() > 0) {
					GlobalState.popupMenu.enter();
				} else if (key == -3) {
					GlobalState.popupMenu.back();
				}
			} else if (cm2.menuVisible) {
				switch (key) {
				case -7:
					cm2.menuVisible = false;
					break;
				case -5:
					cm2.menuVisible = false;
					// The chosen entry is acted on for the item the download manager has selected,
					// and the menu closes first whatever the choice.
					switch (cm2.menuSelection) {
					case 0:
						GlobalState.downloadManager.reselectItem();
						break;
					case 1:
						GlobalState.downloadManager.markStopped();
						break;
					case 2:
						GlobalState.downloadManager.retryItem();
						break;
					case 3:
						// openItemMenu shows this menu only in nav modes 1 and 3, so the choice
						// here is between those two lists.
						if (GlobalState.downloadManager.getNavMode() == 3) {
							GlobalState.downloadManager.deleteDoneItem(GlobalState.downloadManager
									.getSelectedIndex());
						} else {
							GlobalState.downloadManager.removeItem(GlobalState.downloadManager
									.getSelectedIndex());
						}
						break;
					}
					break;
				case -2:
					// Moves down with wrap-around and skips disabled entries. Example: enabled
					// {true,false,false,true} and selection 0 give 1, 2, then 3. At least one
					// entry must be enabled or the loop never ends; every array assigned in this
					// class has one.
					cm2.menuSelection++;
					if (cm2.menuSelection >= cm2.menuLabels.length) {
						cm2.menuSelection = 0;
					}
					while (!cm2.menuEnabled[cm2.menuSelection]) {
						cm2.menuSelection++;
						if (cm2.menuSelection >= cm2.menuLabels.length) {
							cm2.menuSelection = 0;
						}
					}
					break;
				case -1:
					// Same as moving down, but from 0 it wraps to the last entry.
					cm2.menuSelection--;
					if (cm2.menuSelection < 0) {
						cm2.menuSelection = cm2.menuLabels.length - 1;
					}
					while (!cm2.menuEnabled[cm2.menuSelection]) {
						cm2.menuSelection--;
						if (cm2.menuSelection < 0) {
							cm2.menuSelection = cm2.menuLabels.length - 1;
						}
					}
					break;
				default:
					// Any other key closes the menu without acting.
					cm2.menuVisible = false;
					break;
				}
			} else {
				switch (key) {
				case -7:
					cm2.deactivate();
					// Returns to the screen recorded by activate.
					KuGouPlayer.mainCanvas.setScreen(cm2.previousScreen);
					break;
				case -6:
					if (GlobalState.deviceProfile == 2) {
						KuGouPlayer.mainCanvas.redraw();
						GlobalState.contentInBuffer = true;
					}
					GlobalState.popupMenu.setEnabled(true);
					break;
				case -5:
					// In nav modes 0 and 2 the confirm key toggles a section; in modes 1 and 3 it
					// opens the action menu for the selected item.
					switch (GlobalState.downloadManager.getNavMode()) {
					case 0:
						GlobalState.downloadManager.toggleActiveSection();
						break;
					case 1:
					case 3:
						cm2.openItemMenu();
						break;
					case 2:
						GlobalState.downloadManager.toggleDoneSection();
						break;
					}
					break;
				case -2:
					GlobalState.downloadManager.moveDown();
					break;
				case -1:
					GlobalState.downloadManager.moveUp();
					break;
				}
			}
			// Cleared only after handling, so each press acts once even while the key stays down.
			cm.pressedKey = 0;
		}
		// a key held longer than GlobalState.longPressTicks ticks starts repeating
		if (cm.heldKey != 0) {
			// Example with longPressTicks 10: the counter is compared before it is incremented, so
			// the values 0 to 10 fail and the twelfth update after the press starts repeating.
			// heldKey is then cleared, so repeats begin on the following tick.
			if (cm.holdCounter++ > GlobalState.longPressTicks) {
				cm.repeatKey = cm.heldKey;
				cm.heldKey = 0;
			}
		} else if (cm.shortPressKey != 0) {
			cm.shortPressKey = 0;
		} else if (cm.repeatKey != 0) {
			int key = cm.repeatKey;
			DownloadMenu cm3 = cm;
			if (GlobalState.popupMenu.isEnabled()) {
				if (key == -1) {
					GlobalState.popupMenu.moveUp();
				} else if (key == -2) {
					GlobalState.popupMenu.moveDown();
				}
			} else if (cm3.menuVisible) {
				switch (key) {
				case -2:
					cm3.menuSelection++;
					if (cm3.menuSelection >= cm3.menuLabels.length) {
						cm3.menuSelection = 0;
					}
					while (!cm3.menuEnabled[cm3.menuSelection]) {
						cm3.menuSelection++;
						if (cm3.menuSelection >= cm3.menuLabels.length) {
							cm3.menuSelection = 0;
						}
					}
					break;
				case -1:
					cm3.menuSelection--;
					if (cm3.menuSelection < 0) {
						cm3.menuSelection = cm3.menuLabels.length - 1;
					}
					while (!cm3.menuEnabled[cm3.menuSelection]) {
						cm3.menuSelection--;
						if (cm3.menuSelection < 0) {
							cm3.menuSelection = cm3.menuLabels.length - 1;
						}
					}
					break;
				}
			} else {
				switch (key) {
				case -2:
					GlobalState.downloadManager.moveDown();
					break;
				case -1:
					GlobalState.downloadManager.moveUp();
					break;
				}
			}
		}
	}

	/**
	 * Sets which action entries are enabled and which one starts selected. Modes 0 and 2 open
	 * nothing.
	 */
	private void openItemMenu() {
		switch (GlobalState.downloadManager.getNavMode()) {
		case 0:
			break;
		case 1:
			// An empty active list opens no menu. A loading item offers entries 1 to 3 with entry
			// 1 preselected; otherwise only entries 0 and 3 are offered, starting at 0.
			if (GlobalState.downloadManager.getActiveCount() > 0) {
				this.menuVisible = true;
				if (GlobalState.downloadManager.isSelectedLoading()) {
					this.menuEnabled = new boolean[] { false, true, true, true };
					this.menuSelection = 1;
				} else {
					this.menuEnabled = new boolean[] { true, false, false, true };
					this.menuSelection = 0;
				}
			}
			break;
		case 2:
			break;
		case 3:
			// Mode 3 offers only entry 3, which update turns into deleteDoneItem.
			this.menuVisible = true;
			this.menuEnabled = new boolean[] { false, false, false, true };
			this.menuSelection = 3;
			break;
		}
	}

	/**
	 * Called on key press. It arms pressedKey for one action and heldKey for long-press timing,
	 * and a new press cancels any repeat in progress.
	 */
	protected final void queueKey(int key) {
		this.pressedKey = key;
		this.heldKey = key;
		this.holdCounter = 0;
		this.repeatKey = 0;
	}

	/**
	 * A release before the threshold counts as a short press. Once repeating has started heldKey
	 * is already 0, so no short press is recorded, and the repeat stops here.
	 */
	protected final void releaseKey() {
		if (this.holdCounter < GlobalState.longPressTicks) {
			this.shortPressKey = this.heldKey;
		}
		this.lastRepeatKey = this.repeatKey;
		this.repeatKey = 0;
		this.holdCounter = 0;
		this.heldKey = 0;
	}

	/**
	 * Key state is reset first, so the key that chose the popup entry cannot go on to start
	 * repeating.
	 */
	public final void onResult(String result, MenuNode menuItem) {
		this.resetState();
		// Any result string not matched below is ignored.
		if (result.equals("backto root")) {
			return;
		} else if (result.equals("toggle mark")) {
			BitmapFont.toggleSelection(menuItem);
		} else if (result.equals("into")) {
			int menuId;
			switch (menuId = menuItem.getId()) {
			// Id 94 swaps the popup for this screen's action menu, and id 95 leaves to the
			// previous screen; all other ids go to the shared command handlers with the library.
			case 94:
				GlobalState.popupMenu.setEnabled(false);
				this.openItemMenu();
				break;
			case 95:
				GlobalState.popupMenu.setEnabled(false);
				// deactivate is not called, but the popup is disabled and the key state was
				// already reset above.
				KuGouPlayer.mainCanvas.setScreen(this.previousScreen);
				break;
			default:
				BitmapFont.dispatchCommand(menuId, this.library);
				BitmapFont.handleMenuAction(menuItem, this.library);
				break;
			}
		}
	}

	private void resetState() {
		this.holdCounter = 0;
		this.repeatKey = 0;
		this.shortPressKey = 0;
		this.pressedKey = 0;
		this.heldKey = 0;
	}

	/**
	 * Hides the action menu and adds a MediaFile for the record's save path to the library, saving
	 * the database right away.
	 */
	public final void onResult(DownloadRecord record) {
		this.menuVisible = false;
		MediaFile file = new MediaFile(record.savePath);
		this.library.addSong(file);
		this.library.saveDatabase();
	}

	/**
	 * Leaves every field at its default.
	 */
	public DownloadMenu() {
	}

	/**
	 * Fills mediaFile from its tags, picking a reader by file extension. The return value is the
	 * reading success of the last reader that decides it; the three trailing flags are not read by
	 * this code.
	 */
	public static boolean readTags(MediaFile mediaFile, boolean readStreamInfo,
			boolean isAudioFormat, boolean isSimpleRead, boolean unused) {
		if (!isValidFile(mediaFile)) {
			return false;
		}
		boolean readSuccess = true;
		// Lower-casing lets "MP3" and "mp3" take the same branch.
		String extension = mediaFile.getExtension().toLowerCase();

		if (extension.equals("mp3")) {
			Mp3TagReader mp3Reader = new Mp3TagReader();
			MediaInfo tagInfo = mp3Reader;

			// Tag fields are copied even when loadFile reports failure, so they may be left empty.
			readSuccess = readSuccess
					& mp3Reader.loadFile(mediaFile.getPath(),
							readStreamInfo, 1, false);

			mediaFile.setTitle(tagInfo.title);
			mediaFile.setArtist(tagInfo.artist);
			mediaFile.setAlbum(tagInfo.album);
			mediaFile.setYear(tagInfo.year);
			mediaFile.setComment(tagInfo.composer);
			mediaFile.setTrack(tagInfo.trackNumber);
			mediaFile.setGenre(tagInfo.genre);
			mediaFile.setFileSize(tagInfo.fileSize);
			mediaFile.setTagSize(tagInfo.id3v2TagSize);

			// Stream details such as bit rate and sample rate are copied only when readStreamInfo
			// is set.
			if (readStreamInfo) {
				mediaFile.setOriginal(tagInfo.isOriginal);
				mediaFile.setCopyrighted(tagInfo.isCopyrighted);
				mediaFile.setFormatVersion(tagInfo.formatVersion);
				mediaFile.setSampleRate(tagInfo.sampleRate);
				mediaFile.setChannelMode(tagInfo.channelMode);
				mediaFile.setBitRate(tagInfo.bitRate);
				mediaFile.setVbr(tagInfo.isVbr);
			}

			mediaFile.setId3v1Tag(tagInfo.hasId3v1);
			return readSuccess;
		}

		if (extension.equals("wma")) {
			Id3v1Reader id3Reader = new Id3v1Reader();
			MediaInfo tagInfo = id3Reader;

			// For wma, ID3v1 tags are copied only when found, and that also sets the ID3v1 flag
			// checked below.
			if (id3Reader.readId3v1Tag(mediaFile.getPath())) {
				mediaFile.setTitle(tagInfo.title);
				mediaFile.setArtist(tagInfo.artist);
				mediaFile.setAlbum(tagInfo.album);
				mediaFile.setYear(tagInfo.year);
				mediaFile.setComment(tagInfo.composer);
				mediaFile.setTrack(tagInfo.trackNumber);
				mediaFile.setGenre(tagInfo.genre);
				mediaFile.setId3v1Tag(tagInfo.hasId3v1);
			}

			WmaTagReader wmaReader = new WmaTagReader();
			tagInfo = wmaReader;
			readSuccess = wmaReader.readWmaTags(mediaFile.getPath());

			// ID3v1 tags take precedence: WMA tags fill the text fields only when the file has no
			// ID3v1 flag. If no ID3v1 tag was found, the flag keeps whatever value mediaFile
			// already had.
			if (!mediaFile.hasId3v1Tag()) {
				mediaFile.setTitle(tagInfo.title);
				mediaFile.setArtist(tagInfo.artist);
				mediaFile.setAlbum(tagInfo.album);
				mediaFile.setYear(tagInfo.year);
				mediaFile.setComment(tagInfo.composer);
				mediaFile.setTrack(tagInfo.trackNumber);
				mediaFile.setGenre(tagInfo.genre);
			}

			// The technical fields always come from the WMA reader, and the result reflects only
			// that read.
			mediaFile.setFileSize(tagInfo.fileSize);
			mediaFile.setFormatVersion(tagInfo.formatVersion);
			mediaFile.setSampleRate(tagInfo.sampleRate);
			mediaFile.setChannelMode(tagInfo.channelMode);
			mediaFile.setBitRate(tagInfo.bitRate);
			return readSuccess;
		}

		if (extension.equals("wav")) {
			Id3v1Reader id3Reader = new Id3v1Reader();
			MediaInfo tagInfo = id3Reader;

			if (id3Reader.readId3v1Tag(mediaFile.getPath())) {
				mediaFile.setTitle(tagInfo.title);
				mediaFile.setArtist(tagInfo.artist);
				mediaFile.setAlbum(tagInfo.album);
				mediaFile.setYear(tagInfo.year);
				mediaFile.setComment(tagInfo.composer);
				mediaFile.setTrack(tagInfo.trackNumber);
				mediaFile.setGenre(tagInfo.genre);
				mediaFile.setId3v1Tag(tagInfo.hasId3v1);
			}

			WavFileChecker wavChecker = new WavFileChecker();
			tagInfo = wavChecker;
			// For wav, the result is whether the file checks as WAV, not whether an ID3v1 tag was
			// found.
			readSuccess = wavChecker.isWavFile(mediaFile.getPath());

			mediaFile.setFileSize(tagInfo.fileSize);
			mediaFile.setSampleRate(tagInfo.sampleRate);
			mediaFile.setChannelMode(tagInfo.channelMode);
			mediaFile.setBitRate(tagInfo.bitRate);
			return readSuccess;
		}

		// Any other extension is read as ID3v1 only, and its fields are copied even when the read
		// fails.
		Id3v1Reader id3Reader = new Id3v1Reader();
		MediaInfo tagInfo = id3Reader;
		readSuccess = id3Reader.readId3v1Tag(mediaFile.getPath());

		mediaFile.setTitle(tagInfo.title);
		mediaFile.setArtist(tagInfo.artist);
		mediaFile.setAlbum(tagInfo.album);
		mediaFile.setYear(tagInfo.year);
		mediaFile.setComment(tagInfo.composer);
		mediaFile.setTrack(tagInfo.trackNumber);
		mediaFile.setGenre(tagInfo.genre);
		mediaFile.setFileSize(tagInfo.fileSize);
		mediaFile.setId3v1Tag(tagInfo.hasId3v1);
		return readSuccess;
	}

	/**
	 * Sets mediaFile's duration by opening it in a Player. Mode 0 plays from an input stream with
	 * a MIME type from the extension, and mode 1 uses a file URL.
	 */
	public static void readDuration(MediaFile mediaFile, int mode,
			boolean isAudioFormat) {
		if (!isValidFile(mediaFile)) {
			return;
		}

		Player player = null;

		try {
			switch (mode) {
			case 0:
				new FileUtil();
				InputStream stream = null;
				stream = FileUtil.openFile(
						mediaFile.getPath(), null);

				if (stream == null)
					throw new Exception("Прочитать файл не удалось!");
				player = Manager.createPlayer(stream, CommonUtils
						.findMimeType(mediaFile.getExtension()));
				break;

			case 1:
				player = Manager.createPlayer(CommonUtils.toFileUrl(mediaFile
						.getPath()));
				break;
			}

			// A mode other than 0 or 1 leaves player null and ends in the catch below.
			if (player == null)
				throw new Exception("Неудача!");
			// realize and prefetch come first because an MMAPI player may report an unknown
			// duration before it is prefetched.
			player.realize();
			player.prefetch();
			mediaFile.setDuration(player.getDuration());
			player.deallocate();
			player.close();
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Writes an ID3v1 tag with GB2312 text encoding: mp3 files go through Mp3TagWriter and all
	 * others through Id3Writer. The result is the writer's success flag.
	 */
	public static boolean writeGb2312Tags(MediaFile mediaFile, boolean unused1,
			boolean unused2) {
		if (!isValidFile(mediaFile)) {
			return false;
		}

		String extension = mediaFile.getExtension().toLowerCase();
		boolean success;

		if (extension.equals("mp3")) {
			Mp3TagWriter mp3Writer = new Mp3TagWriter();
			boolean writeId3v1 = true;
			boolean writeId3v2 = false;
			success = true;

			if (writeId3v1) {
				success &= Mp3TagWriter.writeId3v1(mediaFile,
						"GB2312");
			}

			if (writeId3v2) {
				success &= mp3Writer.writeId3v2(mediaFile,
						"GB2312");
			}

			return success;
		}

		new Id3Writer();
		return Id3Writer.writeId3v1(mediaFile, "GB2312");
	}

	/**
	 * Caches a lookup title and artist on mediaFile once; later calls return true at once.
	 */
	public static boolean fillMetadata(MediaFile mediaFile) {
		if (mediaFile.lookupNamesSet) {
			return true;
		}
		// Tags are read into a fresh MediaFile, so the caller's own tag fields are not
		// overwritten.
		MediaFile fileTags = new MediaFile(mediaFile.getPath());
		boolean isRead = readTags(fileTags, false, false, true, false);

		if (isRead) {
			mediaFile.lookupTitle = fileTags.getTitle();
			// The singer name already on the file is preferred over the artist from the tags.
			mediaFile.lookupArtist = mediaFile.getSingerName() != null ? mediaFile
					.getSingerName() : fileTags.getArtist();
			mediaFile.lookupNamesSet = true;
			return true;
		}
		// Nothing is cached on failure, so the next call reads the tags again.
		return false;
	}

	/**
	 * False for a null file or a null path; the other helpers rely on this check before touching
	 * the path.
	 */
	private static boolean isValidFile(MediaFile file) {
		if (file == null)
			return false;
		boolean valid = true;

		if (file.getPath() == null)
			valid = false;

		return valid;
	}

	/**
	 * Returns {title, artist}, neither ever null. It prefers the names on the file, then cached or
	 * freshly read tags, then the file name.
	 */
	public static String[] getTitleAndArtist(MediaFile mediaFile,
			boolean unused) {
		String songName = mediaFile.getSongName();
		String singer = mediaFile.getSingerName();

		// If either name is missing, both are replaced: by the cached lookup values when set,
		// otherwise by tags read now, which are not cached.
		if (songName == null || singer == null) {
			if (!mediaFile.lookupNamesSet) {
				MediaFile fileTags = new MediaFile(mediaFile.getPath());
				readTags(fileTags, false, false, true, false);
				songName = fileTags.getTitle();
				singer = fileTags.getArtist();
			} else {
				songName = mediaFile.lookupTitle;
				singer = mediaFile.lookupArtist;
			}
		}

		// The file name is split only when both names are empty. Example: base name "Abc - Xyz"
		// has '-' at index 4, giving title "Xyz" and artist "Abc". The split falls back to the
		// fullwidth hyphen, then a space; a name with none of these becomes the title with an
		// empty artist.
		if ((songName == null || songName.length() == 0)
				&& (singer == null || singer.length() == 0)) {
			String fileName = CommonUtils.getBaseName(mediaFile.getPath());
			int dashIndex = fileName.indexOf('-');
			if (dashIndex == -1) {
				dashIndex = fileName.indexOf('\uFF0D');
			}

			if (dashIndex == -1) {
				dashIndex = fileName.indexOf(' ');
			}

			if (dashIndex != -1) {
				songName = fileName.substring(dashIndex + 1).trim();
				singer = fileName.substring(0, dashIndex).trim();
			} else {
				songName = fileName;
				singer = "";
			}
		}

		if (songName == null) {
			songName = "";
		}

		if (singer == null) {
			singer = "";
		}

		String[] result = { songName, singer };
		return result;
	}

	/**
	 * Labels of the action menu, indexed like menuEnabled and menuSelection.
	 */
	private String menuLabels[];
	private boolean menuEnabled[];
	/**
	 * Key repeated on every update once the long-press threshold has passed.
	 */
	private int repeatKey;
	/**
	 * Update ticks counted since the last press; releaseKey compares it with longPressTicks.
	 */
	private int holdCounter;
	/**
	 * Key being held but not yet repeating; cleared when repeating starts or on release.
	 */
	private int heldKey;
	private int menuSelection;
	private boolean menuVisible;
	private int width;
	private int height;
	private MusicLibrary library;
	/**
	 * Key waiting for its single action in the next update.
	 */
	private int pressedKey;
	private int shortPressKey;
	private int lastRepeatKey;
	/**
	 * Screen index to return to, set by activate.
	 */
	private int previousScreen;
}
