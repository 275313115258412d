/*
 * Persists player settings, playback position, version flags, check dates, custom equalizer bands
 * and an announcement string, each group in its own record store, copying values to and from
 * GlobalState fields. Every load and save first calls ensureRecord on its store and does nothing
 * more when that returns false. A store holding exactly one record is treated as having no saved
 * values, so loads then fall back to defaults. Slot numbers start at 1, and each load must read
 * the same slot and type that its matching save writes.
 */
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStores {
    private static RecordStorage playerStore = new RecordStorage("kugou_player");
    private static RecordStorage stateStore = new RecordStorage("kugou_state");
    private static RecordStorage versionStore = new RecordStorage("kugou_version");
    private static RecordStorage manualUpdateCheckStore = new RecordStorage("kugou_update1");
    private static RecordStorage autoUpdateCheckStore = new RecordStorage("kugou_update2");
    private static RecordStorage listCheckStore = new RecordStorage("kugou_update3");
    private static RecordStorage signCheckStore = new RecordStorage("kugou_signcheck");
    private static RecordStorage customEqStore = new RecordStorage("kugou_customeq");
    private static RecordStorage announceStore = new RecordStorage("kugou_announce");

    /**
     * Returns "0" unless saved text exists in slot 1.
     */
    public static String loadAnnounce() {
        String result = "0";
        if (announceStore.ensureRecord(2)) {
            try {
                if (announceStore.store.getNumRecords() != 1) {
                    char[] chars = announceStore.getChars(1);
                    result = new String(chars);
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Overwrites slot 1 with the text's characters; text must be non-null.
     */
    public static void saveAnnounce(String text) {
        if (announceStore.ensureRecord(2)) {
            announceStore.setChars(1, text.toCharArray());
        }
    }

    /**
     * When the int in slot 1 differs from the built-in constant 24000, the store is stamped with
     * that constant and the new-install flag in slot 2 is raised. ApiUrls.saveUserInfo is also
     * called once with the constant, and later loads with the same stamp skip this step. The flag
     * is then copied to GlobalState.newlyInstalled on every call until resetVersion clears it.
     */
    public static void loadVersion() {
        if (versionStore.ensureRecord(3)) {
            if (24000 != versionStore.getInt(1)) {
                versionStore.getInt(1);
                versionStore.setInt(1, 24000);
                versionStore.setBoolean(2, true);
                ApiUrls.saveUserInfo(24000);
            }
            GlobalState.newlyInstalled = versionStore.getBoolean(2);
        }
    }

    /**
     * Clears the flag in both the store and GlobalState, so later loads read false.
     */
    public static void resetVersion() {
        if (versionStore.ensureRecord(3)) {
            versionStore.setBoolean(2, false);
            GlobalState.newlyInstalled = false;
        }
    }

    public static void saveSignCheck(boolean enabled) {
        if (signCheckStore.ensureRecord(2)) {
            signCheckStore.setBoolean(1, enabled);
        }
    }

    /**
     * Copies slot 1 to GlobalState.underlined, defaulting to true when nothing is saved;
     * saveSignCheck writes that same slot.
     */
    public static void loadSignCheck() {
        if (signCheckStore.ensureRecord(2)) {
            try {
                if (signCheckStore.store.getNumRecords() != 1) {
                    GlobalState.underlined = signCheckStore.getBoolean(1);
                } else {
                    GlobalState.underlined = true;
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a year, month and day as three ints in slots 1 to 3.
     */
    public static void saveManualUpdateCheckDate(int year, int month, int day) {
        if (manualUpdateCheckStore.ensureRecord(4)) {
            manualUpdateCheckStore.setInt(1, year);
            manualUpdateCheckStore.setInt(2, month);
            manualUpdateCheckStore.setInt(3, day);
        }
    }

    /**
     * Returns {year, month, day} from slots 1 to 3, or {0, 0, 0} when nothing is saved or the
     * store is not open.
     */
    public static int[] loadAutoUpdateCheckDate() {
        int[] result = new int[3];
        if (autoUpdateCheckStore.ensureRecord(4)) {
            try {
                if (autoUpdateCheckStore.store.getNumRecords() != 1) {
                    result[0] = autoUpdateCheckStore.getInt(1);
                    result[1] = autoUpdateCheckStore.getInt(2);
                    result[2] = autoUpdateCheckStore.getInt(3);
                }
            } catch (RecordStoreNotOpenException e) {
            }
        }
        return result;
    }

    /**
     * Same three-slot layout as the manual date, in the store that loadAutoUpdateCheckDate reads.
     */
    public static void saveAutoUpdateCheckDate(int year, int month, int day) {
        if (autoUpdateCheckStore.ensureRecord(4)) {
            autoUpdateCheckStore.setInt(1, year);
            autoUpdateCheckStore.setInt(2, month);
            autoUpdateCheckStore.setInt(3, day);
        }
    }

    /**
     * Same layout and zero default as loadAutoUpdateCheckDate, read from its own store.
     */
    public static int[] loadListCheckDate() {
        int[] result = new int[3];
        if (listCheckStore.ensureRecord(4)) {
            try {
                if (listCheckStore.store.getNumRecords() != 1) {
                    result[0] = listCheckStore.getInt(1);
                    result[1] = listCheckStore.getInt(2);
                    result[2] = listCheckStore.getInt(3);
                }
            } catch (RecordStoreNotOpenException e) {
            }
        }
        return result;
    }

    /**
     * Writes the slots that loadListCheckDate reads.
     */
    public static void saveListCheckDate(int year, int month, int day) {
        if (listCheckStore.ensureRecord(4)) {
            listCheckStore.setInt(1, year);
            listCheckStore.setInt(2, month);
            listCheckStore.setInt(3, day);
        }
    }

    /**
     * Fills GlobalState from slots 1 to 24, or with built-in defaults on first run, and applies
     * the equalizer setting when an equalizer is supported.
     */
    public static void loadSettings() {
        if (playerStore.ensureRecord(26)) {
            try {
                if (playerStore.store.getNumRecords() == 1) {
                    GlobalState.volume = 50;
                    GlobalState.playOrder = 1;
                    GlobalState.lyricScrollMode = 0;
                    GlobalState.backgroundMode = 0;
                    GlobalState.autoDownload = true;
                    GlobalState.networkEnabled = true;
                    GlobalState.lyricFormat = 2;
                    GlobalState.playOnStart = false;
                    GlobalState.backlightMode = 0;
                    GlobalState.accessPoint = 0;
                    GlobalState.lyricsRoot = "/";
                    GlobalState.backlightTimeout = 0;
                    GlobalState.askBeforeConnect = true;
                    GlobalState.colorScheme = 7;
                    GlobalState.eqPreset = 0;
                    GlobalState.visualizerOn = true;
                    GlobalState.controlsAlwaysShown = false;
                    GlobalState.backlightLevel = 80;
                    // The saved* fields start as copies of their live counterparts.
                    GlobalState.savedVisualizerOn = GlobalState.visualizerOn;
                    GlobalState.savedBackgroundMode = GlobalState.backgroundMode;
                    GlobalState.savedAutoDownload = GlobalState.autoDownload;
                    GlobalState.savedNetworkEnabled = GlobalState.networkEnabled;
                    GlobalState.savedBacklightLevel = GlobalState.backlightLevel;
                    GlobalState.powerSaveOn = false;
                    // The first and third toggles mirror powerSaveOn and visualizerOn, matching
                    // how the stored branch builds the same array.
                    GlobalState.toggleItemStates = new boolean[]{false, false, true};
                    return;
                }
                // Each slot's type must match its save: ints via getInt, flags via getBoolean, and
                // slot 11 as chars.
                GlobalState.volume = playerStore.getInt(1);
                GlobalState.playOrder = playerStore.getInt(2);
                GlobalState.lyricScrollMode = playerStore.getInt(3);
                GlobalState.backgroundMode = playerStore.getInt(4);
                GlobalState.autoDownload = playerStore.getBoolean(5);
                GlobalState.networkEnabled = playerStore.getBoolean(6);
                GlobalState.lyricFormat = playerStore.getInt(7);
                GlobalState.playOnStart = playerStore.getBoolean(8);
                GlobalState.backlightMode = playerStore.getInt(9);
                GlobalState.accessPoint = playerStore.getInt(10);
                GlobalState.lyricsRoot = new String(playerStore.getChars(11));
                GlobalState.backlightTimeout = playerStore.getInt(12);
                GlobalState.askBeforeConnect = playerStore.getBoolean(13);
                GlobalState.colorScheme = playerStore.getInt(14);
                GlobalState.eqPreset = playerStore.getInt(15);
                // setting 7 is the custom EQ: its bands, not a preset
                if (GlobalState.equalizerSupported && GlobalState.eqPreset == 7) {
                    // customEqLevels on the main canvas must already be filled before this runs,
                    // since it is applied here.
                    GlobalState.equalizer.setBandLevels(KuGouPlayer.mainCanvas.customEqLevels);
                } else
                if (GlobalState.equalizerSupported) {
                    GlobalState.equalizer.applyPreset(GlobalState.eqPreset);
                }
                GlobalState.visualizerOn = playerStore.getBoolean(16);
                GlobalState.controlsAlwaysShown = playerStore.getBoolean(17);
                GlobalState.backlightLevel = playerStore.getInt(18);
                // Slots 19 to 23 hold the saved* copies separately from the live values, so both
                // sets survive a restart.
                GlobalState.savedVisualizerOn = playerStore.getBoolean(19);
                GlobalState.savedBackgroundMode = playerStore.getInt(20);
                GlobalState.savedAutoDownload = playerStore.getBoolean(21);
                GlobalState.savedNetworkEnabled = playerStore.getBoolean(22);
                GlobalState.savedBacklightLevel = playerStore.getInt(23);
                GlobalState.powerSaveOn = playerStore.getBoolean(24);
                GlobalState.toggleItemStates = new boolean[]{GlobalState.powerSaveOn, false, GlobalState.visualizerOn};
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same 24 slots that loadSettings reads. Slot 14 is written from appliedColorScheme
     * and read back into colorScheme.
     */
    public static void saveSettings() {
        if (playerStore.ensureRecord(26)) {
            playerStore.setInt(1, GlobalState.volume);
            playerStore.setInt(2, GlobalState.playOrder);
            playerStore.setInt(3, GlobalState.lyricScrollMode);
            playerStore.setInt(4, GlobalState.backgroundMode);
            playerStore.setBoolean(5, GlobalState.autoDownload);
            playerStore.setBoolean(6, GlobalState.networkEnabled);
            playerStore.setInt(7, GlobalState.lyricFormat);
            playerStore.setBoolean(8, GlobalState.playOnStart);
            playerStore.setInt(9, GlobalState.backlightMode);
            playerStore.setInt(10, GlobalState.accessPoint);
            // lyricsRoot must be non-null here; it is stored as a char array and rebuilt as a
            // String on load.
            playerStore.setChars(11, GlobalState.lyricsRoot.toCharArray());
            playerStore.setInt(12, GlobalState.backlightTimeout);
            playerStore.setBoolean(13, GlobalState.askBeforeConnect);
            playerStore.setInt(14, GlobalState.appliedColorScheme);
            playerStore.setInt(15, GlobalState.eqPreset);
            playerStore.setBoolean(16, GlobalState.visualizerOn);
            playerStore.setBoolean(17, GlobalState.controlsAlwaysShown);
            playerStore.setInt(18, GlobalState.backlightLevel);
            playerStore.setBoolean(19, GlobalState.savedVisualizerOn);
            playerStore.setInt(20, GlobalState.savedBackgroundMode);
            playerStore.setBoolean(21, GlobalState.savedAutoDownload);
            playerStore.setBoolean(22, GlobalState.savedNetworkEnabled);
            playerStore.setInt(23, GlobalState.savedBacklightLevel);
            playerStore.setBoolean(24, GlobalState.powerSaveOn);
        }
    }

    /**
     * Restores the last screen, list type, list name, song index and media time that saveState
     * wrote.
     */
    public static void loadState() {
        if (stateStore.ensureRecord(6)) {
            try {
                if (stateStore.store.getNumRecords() != 1) {
                    GlobalState.lastMainScreen = stateStore.getInt(1);
                    GlobalState.currentListType = stateStore.getInt(2);
                    char[] chars = stateStore.getChars(3);
                    // A missing char array gives an empty list name.
                    GlobalState.currentListName = chars == null ? "" : new String(chars);
                    GlobalState.currentSongIndex = stateStore.getInt(4);
                    GlobalState.savedMediaTime = stateStore.getLong(5);
                    // The saved state is consumed once; reset it to the defaults
                    stateStore.setInt(1, 3);
                    stateStore.setInt(2, -1);
                    stateStore.setChars(3, "".toCharArray());
                    stateStore.setInt(4, -1);
                    stateStore.setLong(5, 0L);
                } else {
                    // With no saved state the media time is -1, whereas a consumed record later
                    // reads back 0, so callers see different values for never saved and already
                    // used.
                    GlobalState.lastMainScreen = 3;
                    GlobalState.currentListType = -1;
                    GlobalState.currentListName = "";
                    GlobalState.currentSongIndex = -1;
                    GlobalState.savedMediaTime = -1L;
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the media time as an argument; the other four slots come from GlobalState, and
     * currentListName must be non-null.
     */
    public static void saveState(long time) {
        if (stateStore.ensureRecord(6)) {
            stateStore.setInt(1, GlobalState.lastMainScreen);
            stateStore.setInt(2, GlobalState.currentListType);
            stateStore.setChars(3, GlobalState.currentListName.toCharArray());
            stateStore.setInt(4, GlobalState.currentSongIndex);
            stateStore.setLong(5, time);
        }
    }

    /**
     * Returns five band levels from slots 1 to 5, or null when nothing is saved or the store is
     * not open.
     */
    public static int[] loadCustomEq() {
        int[] result = null;
        if (customEqStore.ensureRecord(6)) {
            try {
                if (customEqStore.store.getNumRecords() != 1) {
                    result = new int[5];
                    // index walks slots 1 to 5 as i walks the array.
                    int index = 1;
                    for (int i = 0; i < 5; i++) {
                        result[i] = customEqStore.getInt(index++);
                    }
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes values[0] to slot 1, values[1] to slot 2 and so on for the whole array; a null array
     * writes nothing.
     */
    public static void saveCustomEq(int[] values) {
        if (values != null && customEqStore.ensureRecord(6)) {
            int index = 1;
            for (int i = 0; i < values.length; i++) {
                customEqStore.setInt(index++, values[i]);
            }
        }
    }
}
