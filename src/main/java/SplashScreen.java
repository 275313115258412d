/*
 * Drives the startup splash: a logo state that shows an image, then a done state that runs one
 * initialisation step per update() call while paintLines() shows the matching line from
 * lang/logo.txt. The steps restore stored settings, the font and alarm records and the dated music
 * database, create folders, load language and skin, and finally restore the library and playback.
 * The logo state ends after enough update() calls once GlobalState.progressVisible is true, or
 * when a player reports end of media. setState() and leaveState() bracket each state, loading the
 * logo image on entry and releasing it on exit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class SplashScreen implements PlayerListener
{
	/**
	 * The lines are read only once into the shared static array and reused by later instances;
	 * start() must run before update() reaches the done state, which indexes lines.
	 */
	public final void start() {
		if (lines == null)
			lines = SkinLoader.readDelimitedLines("lang/logo.txt", '\r') ;
		setState(STATE_LOGO) ;
	}

	/**
	 * Runs the exit work of the current state, releasing the logo image and collecting garbage,
	 * while the state itself stays unchanged.
	 */
	public final void refreshState() {
		leaveState(state) ;
	}

	/**
	 * Indexed by step, so its length caps how many startup steps advance.
	 */
	private static String[] lines ;

	public SplashScreen(MusicLibrary controller) {
		this.controller = controller ;
		width = GlobalState.displayWidth ;
		height = GlobalState.displayHeight ;
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF) ;
		g.setClip(0, 0, width, height) ;
		g.fillRect(0, 0, width, height) ;

		switch (state) {
		case STATE_LOGO:
			g.drawImage(logoImage, 0, 0, Graphics.LEFT | Graphics.TOP) ;
			break;
		}
	}

	public final void paintLines(Graphics g) {
		switch (state) {
		case STATE_LOGO:
			return ;

		case STATE_DONE:
			if (lines != null && step < lines.length) {
				g.setColor(0xFFFFFF) ;
				g.setFont(SkinLoader.fonts[26]) ;
				g.drawString(lines[step], (width >> 1), height,
						Graphics.HCENTER | Graphics.BOTTOM) ;

			}
			break;
		}
	}

	public final void update() {
		switch (state) {
		case STATE_LOGO:
			// Post-increment compares the old count, so with progressVisible already true the 32nd
			// call switches (counts 0 to 30 fail, 31 > 30); while it is false the count keeps
			// growing.
			if (elapsedFrames ++ > 30 && GlobalState.progressVisible) {
				setState(STATE_DONE) ;
				return ;
			}
			break;

		case STATE_DONE:
			switch (step) {
			case 0:
				// These loads run before the font and alarm blocks, which take their defaults from
				// GlobalState.
				RecordStores.loadSettings() ;
				RecordStores.loadState() ;
				RecordStores.loadVersion() ;
				CommonUtils.initStoragePaths() ;

				// load the stored font settings, or store the defaults
				SaveStore fontStore = new SaveStore("font") ;
				if (fontStore.exists()) {
					try {
						RecordStore store = RecordStore.openRecordStore(fontStore.storeName, false) ;
						// Record 1 holds a boolean then an int, read in the order the else branch
						// writes them.
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))) ;
						GlobalState.lyricFontBold = in.readBoolean() ;
						GlobalState.lyricFontSize = in.readInt() ;
						in.close() ;
						store.closeRecordStore() ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				} else {
					// The current GlobalState values become the defaults and are added to the new
					// store as its first record, so they get record ID 1, which the read branch
					// expects.
					boolean fontEnabled = GlobalState.lyricFontBold ;
					int fontSize = GlobalState.lyricFontSize ;
					try {
						RecordStore store = RecordStore.openRecordStore(fontStore.storeName, true) ;
						ByteArrayOutputStream bout = new ByteArrayOutputStream() ;
						DataOutputStream out = new DataOutputStream(bout) ;
						out.writeBoolean(fontEnabled) ;
						out.writeInt(fontSize) ;
						byte[] data = bout.toByteArray() ;
						out.close() ;
						store.addRecord(data, 0, data.length) ;
						store.closeRecordStore() ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				}

				// load the stored alarm settings, or store the defaults
				SaveStore alarmStore = new SaveStore("alarmClock") ;
				if (alarmStore.exists()) {
					try {
						RecordStore store = RecordStore.openRecordStore(alarmStore.storeName, false) ;
						// Layout is boolean, long, int, int; both branches must keep the same
						// order.
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))) ;
						GlobalState.alarmOn = in.readBoolean() ;
						GlobalState.alarmTime = in.readLong() ;
						GlobalState.alarmHour = in.readInt() ;
						GlobalState.alarmMinute = in.readInt() ;
						in.close() ;
						store.closeRecordStore() ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				} else {
					boolean alarmEnabled = GlobalState.alarmOn ;
					long alarmTime = GlobalState.alarmTime ;
					int hour = GlobalState.alarmHour ;
					int minute = GlobalState.alarmMinute ;
					try {
						RecordStore store = RecordStore.openRecordStore(alarmStore.storeName, true) ;
						ByteArrayOutputStream bout = new ByteArrayOutputStream() ;
						DataOutputStream out = new DataOutputStream(bout) ;
						out.writeBoolean(alarmEnabled) ;
						out.writeLong(alarmTime) ;
						out.writeInt(hour) ;
						out.writeInt(minute) ;
						byte[] data = bout.toByteArray() ;
						out.close() ;
						store.addRecord(data, 0, data.length) ;
						store.closeRecordStore() ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
				}

				// Runs after the alarm values above are in GlobalState.
				AlarmService.restore() ;

				// recreate the music database when the stored date is not today's
				String utf = "UTF-8" ;
				try {
					Calendar cal = Calendar.getInstance(TimeZone.getDefault()) ;
					String year = String.valueOf(cal.get(Calendar.YEAR)) ;
					String month = String.valueOf(cal.get(Calendar.MONTH) + 1) ;
					String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) ;
					// Components are joined without padding or separators; the same string is
					// stored and compared.
					String today = year + month + day ;
					// readSavedDate() returns "" when the file or entry is missing, so that case
					// also recreates the file.
					if (!today.equals(readSavedDate())) {
						String dbPath = GlobalState.storageRoot + "KuGou/data/" + "music.db" ;
						new FileUtil() ;
						FileUtil.deleteFile(dbPath) ;
						FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/") ;
						FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/data/") ;
						FileUtil.createFile(dbPath) ;
						ByteArrayOutputStream bout = new ByteArrayOutputStream() ;
						// Entry layout read back by readSavedDate(): key bytes (the two-character
						// key is 6 UTF-8 bytes, matching the reader's 6-byte buffer), a length the
						// reader takes as 4 bytes, then the value.
						bout.write("时间".getBytes(utf)) ;
						byte[] bytes = today.getBytes(utf) ;
						bout.write(CommonUtils.toBytes(bytes.length)) ;
						bout.write(bytes) ;
						FileUtil.writeFile(dbPath, bout.toByteArray()) ;
						bout.close() ;
					}
				} catch (Exception e) {}
				break ;

			case 1:
				CommonUtils.initStoragePaths() ;
				controller.ensureDirectories() ;
				new FileUtil() ;
				// The subfolders are created only when this call returns true.
				if (FileUtil.createDirectory(GlobalState.storageRoot + "KuGou/")) {
					FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.configDir) ;
					FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.cacheDir) ;
					FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.downloadDir) ;
					FileUtil.createDirectory(GlobalState.storageRoot + GlobalState.ringDir) ;
				}
				if (GlobalState.progressVisible) {
					RecordStores.loadSignCheck() ;
					// The image key is computed only when progressVisible is true.
					GlobalState.imageKey = ApiUrls.decodeBase31(ApiUrls.getUserId(), 31) ;
				}
				break ;

			case 2:
				SkinLoader.loadLanguage() ;
				break ;

			case 3:
				// Skin config loads before the skin images, and the colour theme is applied before
				// the background loads.
				SkinLoader.loadSkinConfig(GlobalState.skinDir) ;
				SkinLoader.loadSkin(GlobalState.skinDir) ;
				ImageUtils.applyTheme(GlobalState.colorScheme) ;
				SkinLoader.loadBackground(true) ;
				break ;

			case 4:
				// Without library restore, the lists are reset, the last main screen is shown and
				// preset notice 8 is queued; no playback resumes.
				if (!GlobalState.restoreLibrary) {
					controller.resetLists() ;
					KuGouPlayer.mainCanvas.setScreen(GlobalState.lastMainScreen) ;
					GlobalState.noticeQueue.addPreset(8) ;
				} else {
					// Each busyDialog change is followed by repaint() and serviceRepaints() so it
					// is painted before the blocking call that follows.
					GlobalState.busyDialog = 2 ;
					KuGouPlayer.mainCanvas.repaint() ;
					KuGouPlayer.mainCanvas.serviceRepaints() ;
					// When no saved library loads, the library is rebuilt and scanFinished is set;
					// libraryReady is left unchanged on this path.
					if (!controller.loadSaved()) {
						KuGouPlayer.mainCanvas.setScreen(GlobalState.lastMainScreen) ;
						GlobalState.busyDialog = 1 ;
						KuGouPlayer.mainCanvas.repaint() ;
						KuGouPlayer.mainCanvas.serviceRepaints() ;
						controller.reloadLibrary() ;

						GlobalState.scanFinished = true ;
					} else {
						KuGouPlayer.mainCanvas.setScreen(GlobalState.lastMainScreen) ;

						// currentSongIndex -1 means there is nothing to resume: it is set when the
						// saved list can't be selected or is the auditions list.
						if (!controller.selectList(GlobalState.currentListName,
								GlobalState.currentListType)) {
							GlobalState.currentSongIndex = -1 ;
						}

						if ("auditions*".equals(GlobalState.currentListName)) {
							GlobalState.currentSongIndex = -1 ;
						}

						// With nothing to resume and playOnStart set, the first entry of the
						// allmusic list plays, but only when no current song exists.
						if (GlobalState.currentSongIndex == -1 && GlobalState.playOnStart) {
							if (controller.getCurrentSong() == null) {
								controller.selectList("allmusic*", 0) ;
								controller.playAt(0) ;
							}
						} else if (GlobalState.currentSongIndex >= 0
								&& GlobalState.currentSongIndex < controller.getCurrentList().size()) {
							// Only a result of 1 leads to seeking to the saved media time; any
							// other result queues preset notice 0.
							if (controller.playIndex(GlobalState.currentSongIndex) != 1) {
								GlobalState.noticeQueue.addPreset(0) ;
							} else {
								controller.seekTo(GlobalState.savedMediaTime) ;
								if (GlobalState.playOnStart)
									controller.play() ;
								// The assignment runs only when backgroundMode is 0 because of
								// short-circuiting; the skin background reloads when the mode is
								// non-zero or no local singer image loads.
								if (GlobalState.backgroundMode != 0 ||
										!(GlobalState.localSingerImageFound = GlobalState.singerImageLoader.loadImage(controller.getCurrentSong()))) {
									SkinLoader.loadBackground(true) ;
								}
							}
						}

						GlobalState.busyDialog = 0 ;
						GlobalState.libraryReady = true ;
					}

					// These start on the restore path whether or not the saved library loaded; 24
					// * 1000 = 24000 is passed to both tasks.
					if (GlobalState.networkEnabled) {
						ApiUrls.startUpgradeTask(24 * 1000) ;
						ApiUrls.startSongTask(24 * 1000) ;

						new Thread(new SplashLoader(this, GlobalState.storageRoot + GlobalState.configDir + "version")).start() ;
					}
				}
				break;
			}
			// Step is capped at lines.length - 1 so paintLines always has a line to show; once
			// capped, each further call reruns the case for that index, if there is one.
			step = Math.min(lines.length - 1, step + 1) ;
			break ;
		}
	}

	// Reads the date entry stored in the music database, or "" when there is none.
	private static String readSavedDate() {
		String utf = "UTF-8" ;
		new FileUtil();
		try {
			String fullPath = GlobalState.storageRoot + "KuGou/data/" +
					"music.db";

			if (!FileUtil.fileExists(fullPath)) {
				return "";
			}

			// A one-element array lets openFile report the file size, which then counts down the
			// unread bytes.
			int[] size = new int[1];
			InputStream in =
				FileUtil.openFile(fullPath, size);

			if (in == null) {
				return "";
			}

			byte key[] = new byte[6] ;
			byte tmp[] = new byte[4] ;

			// Entries are a 6-byte key, a 4-byte length, then that many value bytes; the first
			// entry with the time key returns its value.
			while (size[0] > 0) {
				size[0] -= in.read(key) ;
				String keyStr = new String(key, utf) ;
				size[0] -= in.read(tmp) ;
				int v_size = ( int ) CommonUtils.fromBytes(tmp) ;
				if (v_size > 0) {
					byte tmp2[] = new byte[v_size] ;

					in.read(tmp2) ;
					size[0] -= v_size ;
					if (keyStr.equals("时间")) {
						String value = new String(tmp2, utf) ;
						in.close() ;
						return value;
					}
				}
			}
			in.close() ;
			return "";
		} catch (OutOfMemoryError e) {
			return  "" ;
		} catch (Exception e) {}

		return "";
	}



	/**
	 * A request for the current state is ignored; otherwise the old state is left first, so its
	 * logo image is released before a new one loads.
	 */
	public final void setState(int n) {
		if (n == state)
			return ;

		leaveState(state) ;

		switch (n) {
		case STATE_LOGO:
			try {
				// A splash image on storage is used when IconLabel reports it valid; otherwise, or
				// on any exception, the bundled kugou_logo.jpg from the skin folder is loaded.
				if (IconLabel.isSplashValid()) {
					CommonUtils.initStoragePaths() ;
					logoImage = IconLabel.loadImage(
							new StringBuffer(String.valueOf(GlobalState.storageRoot)).
							append("KuGou/splash/").append("splash_logo.jpg").
							toString()) ;
				}
				if (logoImage == null) {
					logoImage = Image.createImage(
							new StringBuffer("/").append(GlobalState.skinDir).
							append("/kugou_logo.jpg").toString()) ;
				}
			} catch (Exception ex) {
				try {
					logoImage = Image.createImage(
							new StringBuffer("/").append(GlobalState.skinDir).
							append("/kugou_logo.jpg").toString()) ;
				} catch (IOException ex1) {}
			}
			// Resetting the counter gives the logo its full frame count on every entry.
			elapsedFrames = 0 ;
			break;
		}
		state = n ;
	}

	/**
	 * Only the logo state holds a resource, but System.gc() runs on every exit.
	 */
	private void leaveState(int n) {
		switch (n) {
		case STATE_LOGO:
			logoImage = null ;
			break ;
		}

		System.gc() ;
	}

	public final void playerUpdate(Player player, String evt, Object e1) {
		// Only END_OF_MEDIA is handled: the player is closed, and the splash moves to the done
		// state only when progressVisible is true.
		if (evt == PlayerListener.END_OF_MEDIA) {
			player.close() ;
			if (GlobalState.progressVisible) {
				setState(STATE_DONE) ;
			}
		}
	}

	private static final int STATE_LOGO = 1 ;
	private static final int STATE_DONE = 2 ;
	/**
	 * Starts at 0, which matches neither constant, so the first setState(STATE_LOGO) is not
	 * skipped.
	 */
	private int state;
	private MusicLibrary controller;
	private Image logoImage;
	private int elapsedFrames;
	private int width, height;
	/**
	 * Index of the next startup step and of the line paintLines shows; it starts at 0 and is never
	 * reset.
	 */
	private int step ;
}
