import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStores {
    private static RecordStorage playerStore = new RecordStorage("kugou_player");
    private static RecordStorage stateStore = new RecordStorage("kugou_state");
    private static RecordStorage versionStore = new RecordStorage("kugou_version");
    private static RecordStorage update1Store = new RecordStorage("kugou_update1");
    private static RecordStorage update2Store = new RecordStorage("kugou_update2");
    private static RecordStorage update3Store = new RecordStorage("kugou_update3");
    private static RecordStorage signCheckStore = new RecordStorage("kugou_signcheck");
    private static RecordStorage customEqStore = new RecordStorage("kugou_customeq");
    private static RecordStorage announceStore = new RecordStorage("kugou_announce");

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

    public static void saveAnnounce(String text) {
        if (announceStore.ensureRecord(2)) {
            announceStore.setChars(1, text.toCharArray());
        }
    }

    public static void loadVersion() {
        if (versionStore.ensureRecord(3)) {
            if (24000 != versionStore.getInt(1)) {
                versionStore.getInt(1);
                versionStore.setInt(1, 24000);
                versionStore.setBoolean(2, true);
                ApiUrls.saveUserInfo(24000);
            }
            GlobalState.menuEnabled = versionStore.getBoolean(2);
        }
    }

    public static void resetVersion() {
        if (versionStore.ensureRecord(3)) {
            versionStore.setBoolean(2, false);
            GlobalState.menuEnabled = false;
        }
    }

    public static void saveSignCheck(boolean enabled) {
        if (signCheckStore.ensureRecord(2)) {
            signCheckStore.setBoolean(1, enabled);
        }
    }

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

    public static void saveUpdate1(int id, int version, int flag) {
        if (update1Store.ensureRecord(4)) {
            update1Store.setInt(1, id);
            update1Store.setInt(2, version);
            update1Store.setInt(3, flag);
        }
    }

    public static int[] loadUpdate2() {
        int[] result = new int[3];
        if (update2Store.ensureRecord(4)) {
            try {
                if (update2Store.store.getNumRecords() != 1) {
                    result[0] = update2Store.getInt(1);
                    result[1] = update2Store.getInt(2);
                    result[2] = update2Store.getInt(3);
                }
            } catch (RecordStoreNotOpenException e) {
            }
        }
        return result;
    }

    public static void saveUpdate2(int id, int version, int flag) {
        if (update2Store.ensureRecord(4)) {
            update2Store.setInt(1, id);
            update2Store.setInt(2, version);
            update2Store.setInt(3, flag);
        }
    }

    public static int[] loadUpdate3() {
        int[] result = new int[3];
        if (update3Store.ensureRecord(4)) {
            try {
                if (update3Store.store.getNumRecords() != 1) {
                    result[0] = update3Store.getInt(1);
                    result[1] = update3Store.getInt(2);
                    result[2] = update3Store.getInt(3);
                }
            } catch (RecordStoreNotOpenException e) {
            }
        }
        return result;
    }

    public static void saveUpdate3(int id, int version, int flag) {
        if (update3Store.ensureRecord(4)) {
            update3Store.setInt(1, id);
            update3Store.setInt(2, version);
            update3Store.setInt(3, flag);
        }
    }

    public static void loadSettings() {
        if (playerStore.ensureRecord(26)) {
            try {
                if (playerStore.store.getNumRecords() == 1) {
                    GlobalState.totalTracks = 50;
                    GlobalState.sortOrder = 1;
                    GlobalState.sortKey = 0;
                    GlobalState.scrollOffset = 0;
                    GlobalState.updateNeeded = true;
                    GlobalState.vibrateEnabled = true;
                    GlobalState.focusIndex = 2;
                    GlobalState.lyricsLoaded = false;
                    GlobalState.screenState = 0;
                    GlobalState.playbackState = 0;
                    GlobalState.pendingText = "/";
                    GlobalState.trackIndex = 0;
                    GlobalState.keypadLocked = true;
                    GlobalState.fetchAttempts = 7;
                    GlobalState.queueSize = 0;
                    GlobalState.hasLyrics = true;
                    GlobalState.keyTones = false;
                    GlobalState.formRows = 80;
                    GlobalState.formSaved = GlobalState.hasLyrics;
                    GlobalState.formError = GlobalState.scrollOffset;
                    GlobalState.formValid = GlobalState.updateNeeded;
                    GlobalState.formBusy = GlobalState.vibrateEnabled;
                    GlobalState.formPage = GlobalState.formRows;
                    GlobalState.formChanged = false;
                    GlobalState.selectionFlags = new boolean[]{false, false, true};
                    return;
                }
                GlobalState.totalTracks = playerStore.getInt(1);
                GlobalState.sortOrder = playerStore.getInt(2);
                GlobalState.sortKey = playerStore.getInt(3);
                GlobalState.scrollOffset = playerStore.getInt(4);
                GlobalState.updateNeeded = playerStore.getBoolean(5);
                GlobalState.vibrateEnabled = playerStore.getBoolean(6);
                GlobalState.focusIndex = playerStore.getInt(7);
                GlobalState.lyricsLoaded = playerStore.getBoolean(8);
                GlobalState.screenState = playerStore.getInt(9);
                GlobalState.playbackState = playerStore.getInt(10);
                GlobalState.pendingText = new String(playerStore.getChars(11));
                GlobalState.trackIndex = playerStore.getInt(12);
                GlobalState.keypadLocked = playerStore.getBoolean(13);
                GlobalState.fetchAttempts = playerStore.getInt(14);
                GlobalState.queueSize = playerStore.getInt(15);
                // setting 7 is the custom EQ: its bands, not a preset
                if (GlobalState.lyricsVisible && GlobalState.queueSize == 7) {
                    GlobalState.promptScreen.setBandLevels(KuGouPlayer.mainCanvas.savedPosition);
                } else
                if (GlobalState.lyricsVisible) {
                    GlobalState.promptScreen.applyPreset(GlobalState.queueSize);
                }
                GlobalState.hasLyrics = playerStore.getBoolean(16);
                GlobalState.keyTones = playerStore.getBoolean(17);
                GlobalState.formRows = playerStore.getInt(18);
                GlobalState.formSaved = playerStore.getBoolean(19);
                GlobalState.formError = playerStore.getInt(20);
                GlobalState.formValid = playerStore.getBoolean(21);
                GlobalState.formBusy = playerStore.getBoolean(22);
                GlobalState.formPage = playerStore.getInt(23);
                GlobalState.formChanged = playerStore.getBoolean(24);
                GlobalState.selectionFlags = new boolean[]{GlobalState.formChanged, false, GlobalState.hasLyrics};
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveSettings() {
        if (playerStore.ensureRecord(26)) {
            playerStore.setInt(1, GlobalState.totalTracks);
            playerStore.setInt(2, GlobalState.sortOrder);
            playerStore.setInt(3, GlobalState.sortKey);
            playerStore.setInt(4, GlobalState.scrollOffset);
            playerStore.setBoolean(5, GlobalState.updateNeeded);
            playerStore.setBoolean(6, GlobalState.vibrateEnabled);
            playerStore.setInt(7, GlobalState.focusIndex);
            playerStore.setBoolean(8, GlobalState.lyricsLoaded);
            playerStore.setInt(9, GlobalState.screenState);
            playerStore.setInt(10, GlobalState.playbackState);
            playerStore.setChars(11, GlobalState.pendingText.toCharArray());
            playerStore.setInt(12, GlobalState.trackIndex);
            playerStore.setBoolean(13, GlobalState.keypadLocked);
            playerStore.setInt(14, GlobalState.selectedSong);
            playerStore.setInt(15, GlobalState.queueSize);
            playerStore.setBoolean(16, GlobalState.hasLyrics);
            playerStore.setBoolean(17, GlobalState.keyTones);
            playerStore.setInt(18, GlobalState.formRows);
            playerStore.setBoolean(19, GlobalState.formSaved);
            playerStore.setInt(20, GlobalState.formError);
            playerStore.setBoolean(21, GlobalState.formValid);
            playerStore.setBoolean(22, GlobalState.formBusy);
            playerStore.setInt(23, GlobalState.formPage);
            playerStore.setBoolean(24, GlobalState.formChanged);
        }
    }

    public static void loadState() {
        if (stateStore.ensureRecord(6)) {
            try {
                if (stateStore.store.getNumRecords() != 1) {
                    GlobalState.frameCounter = stateStore.getInt(1);
                    GlobalState.lineHeight = stateStore.getInt(2);
                    char[] chars = stateStore.getChars(3);
                    GlobalState.cacheKey = chars == null ? "" : new String(chars);
                    GlobalState.dataLength = stateStore.getInt(4);
                    GlobalState.lastUpdateTime = stateStore.getLong(5);
                    // The saved state is consumed once; reset it to the defaults
                    stateStore.setInt(1, 3);
                    stateStore.setInt(2, -1);
                    stateStore.setChars(3, "".toCharArray());
                    stateStore.setInt(4, -1);
                    stateStore.setLong(5, 0L);
                } else {
                    GlobalState.frameCounter = 3;
                    GlobalState.lineHeight = -1;
                    GlobalState.cacheKey = "";
                    GlobalState.dataLength = -1;
                    GlobalState.lastUpdateTime = -1L;
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveState(long time) {
        if (stateStore.ensureRecord(6)) {
            stateStore.setInt(1, GlobalState.frameCounter);
            stateStore.setInt(2, GlobalState.lineHeight);
            stateStore.setChars(3, GlobalState.cacheKey.toCharArray());
            stateStore.setInt(4, GlobalState.dataLength);
            stateStore.setLong(5, time);
        }
    }

    public static int[] loadCustomEq() {
        int[] result = null;
        if (customEqStore.ensureRecord(6)) {
            try {
                if (customEqStore.store.getNumRecords() != 1) {
                    result = new int[5];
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

    public static void saveCustomEq(int[] values) {
        if (values != null && customEqStore.ensureRecord(6)) {
            int index = 1;
            for (int i = 0; i < values.length; i++) {
                customEqStore.setInt(index++, values[i]);
            }
        }
    }
}
