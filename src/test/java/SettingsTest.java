import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings screen used with the keys: its pages, restore defaults, leaving with and without saving. */
@RunWith(InPhone.class)
public class SettingsTest {
    private static final MediaFile SONG = new MediaFile("e/music/song.mp3");

    static void beforeStart() throws Exception {
        Phone.put("e/music/song.mp3", Phone.mp3(70, "Song", "Singer"));
        Phone.put("e/music/song.lrc", "[00:00.00]first line\r\n[00:05.00]second line\r\n".getBytes("UTF-8"));
    }

    @Before
    public void player() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
    }

    /** Opens the settings from the menu, then the page of the given row of the first page (none if -1). */
    private static void open(int row) {
        User.menu("Настройки");
        assertEquals(7, KuGouPlayer.mainCanvas.screen);
        for (int i = 0; i < row; i++)
            User.press(-2);
        if (row >= 0)
            User.press(-5);
    }

    /** FIRE on the row's list, the cursor moved down (or up if negative) that many rows, FIRE. */
    private static void choose(int moves) {
        User.press(-5);
        for (int i = 0; i < Math.abs(moves); i++)
            User.press(moves > 0 ? -2 : -1);
        User.press(-5);
    }

    /** The right soft key back to the first page and out of the settings, saving. */
    private static void leave() {
        User.press(-7);
        User.press(-7);
        assertEquals(3, KuGouPlayer.mainCanvas.screen);
    }

    /** The start-up steps of the splash screen, which load what was saved. */
    private static void start() {
        MusicLibrary audio = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        audio.releasePlayer();
        audio.resetLists();
        SplashScreen splash = new SplashScreen(audio);
        splash.start();
        for (int i = 0; i < 37; i++)
            splash.update();
        User.waitForMainScreen();
    }

    private static int page() throws Exception {
        java.lang.reflect.Field menu = SettingsScreen.class.getDeclaredField("menuId");
        menu.setAccessible(true);
        return menu.getInt(KuGouPlayer.mainCanvas.settingsScreen);
    }

    private static Object stub(Object device, String name) throws Exception {
        java.lang.reflect.Field field = device.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(device);
    }

    private static Object equalizer() {
        return javax.microedition.amms.GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
    }

    /** The band levels the equalizer device has been set to. */
    private static int[] bandLevels() throws Exception {
        return (int[]) ((int[]) stub(equalizer(), "levels")).clone();
    }

    /** The level the program last set on the backlight stand-in. */
    private static int lights() throws Exception {
        java.lang.reflect.Field level = com.nokia.mid.ui.DeviceControl.class.getDeclaredField("level");
        level.setAccessible(true);
        return level.getInt(null);
    }

    @Test
    public void leftAndRightGoThroughThePagesAndTheRightKeyGoesBack() throws Exception {
        GlobalState.playOnStart = false;
        open(0);
        assertEquals(2, page());
        User.press(-3);
        assertEquals("no page before the first", 2, page());
        User.press(-4);
        assertEquals(3, page());
        User.press(-5); // "Авто-старт" on: the start plays the last song
        assertTrue(GlobalState.playOnStart);
        User.press(-5);
        assertFalse(GlobalState.playOnStart);
        for (int i = 0; i < 5; i++)
            User.press(-4);
        assertEquals("the sound page is among them, the last is 7", 7, page());
        User.press(-3);
        assertEquals(6, page());
        User.press(-7);
        assertEquals(1, page());
        User.press(-5); // the first page's cursor stays on the page left
        assertEquals(6, page());
        leave();
    }

    @Test
    public void theNetworkPageSetsTheAccessPointTheDownloadsAndTheStorage() throws Exception {
        GlobalState.accessPoint = 0;
        GlobalState.autoDownload = GlobalState.networkEnabled = true;
        GlobalState.lyricsRoot = "e/";
        open(2);
        choose(1); // "Точка доступа": CMNET, the direct connection
        assertEquals(1, GlobalState.accessPoint);
        User.press(-2);
        User.press(-5); // "Тексты" off
        assertFalse(GlobalState.autoDownload);
        User.press(-5);
        assertTrue(GlobalState.autoDownload && GlobalState.networkEnabled);
        User.press(-2);
        User.press(-5); // "Тексты и обои" off: asks first, as the downloads go with it
        String question = User.dialog();
        assertNotNull(question);
        User.press(-7); // no: it stays on
        assertNull(User.dialog());
        assertTrue(GlobalState.networkEnabled);
        User.press(-5);
        assertEquals(question, User.dialog());
        User.press(-6); // yes
        assertNull(User.dialog());
        assertFalse(GlobalState.networkEnabled);
        assertFalse(GlobalState.autoDownload);
        GlobalState.lyricView.fetchLyric(new MediaFile("e/none/none.mp3"), 0, 1, 1);
        assertTrue("no lyrics download", GlobalState.lyricView.isIdle());

        String[] roots = CommonUtils.listDriveRoots();
        int now = GlobalState.lyricsRoot.equals(roots[0]) ? 0 : 1;
        User.press(-2);
        choose(1 - 2 * now); // "Сохранение текста": the other root
        String root = roots[1 - now];
        assertEquals(root, GlobalState.lyricsRoot);
        assertTrue(new java.io.File(Phone.storage(), root + "KuGou/lyrics").isDirectory());
        Phone.put(root + "KuGou/lyrics/far.lrc", "[00:00.00]far away\r\n".getBytes("UTF-8"));
        GlobalState.lyricView.fetchLyric(new MediaFile("e/far/far.mp3"), 0, 1, 1);
        assertEquals("the lyrics are looked for there", "far away", LyricParser2.lines[0]);
        leave();
    }

    @Test
    public void theSoundPageSetsAPresetOrTheCustomBandsWhichTheNextStartAppliesAgain() throws Exception {
        GlobalState.eqPreset = 0;
        KuGouPlayer.mainCanvas.customEqLevels = null;
        open(3);
        choose(2); // "Джаз": 20 50 50 50 80 of -1200..1200
        assertEquals(2, GlobalState.eqPreset);
        assertArrayEquals(new int[] {-720, 0, 0, 0, 720}, bandLevels());
        choose(5); // "Настроить": the band editor, from the flat bands
        User.press(-1);
        User.press(-4);
        User.press(-2);
        assertArrayEquals(new int[] {24, -24, 0, 0, 0}, bandLevels());
        User.press(-7); // keeps the bands
        assertArrayEquals(new int[] {51, 49, 50, 50, 50}, KuGouPlayer.mainCanvas.customEqLevels);
        assertEquals(7, GlobalState.eqPreset);
        leave();

        GlobalState.equalizer.applyPreset(0);
        KuGouPlayer.mainCanvas.customEqLevels = RecordStores.loadCustomEq(); // as the canvas reads them
        start();
        assertArrayEquals(new int[] {24, -24, 0, 0, 0}, bandLevels());
    }

    @Test
    public void theMenuOfThePlayersCustomEqualizerSetsItsPresets() throws Exception {
        User.menu("Режимы", "Эквалайзер", "Настроить");
        assertTrue(KuGouPlayer.mainCanvas.eqEditorOpen);
        User.menu("Классика"); // 25 20 60 45 20
        assertEquals(1, GlobalState.eqPreset);
        assertArrayEquals(new int[] {-600, -720, 240, -120, -720}, bandLevels());
        User.press(-7);
        assertFalse(KuGouPlayer.mainCanvas.eqEditorOpen);
    }

    @Test
    public void theDisplayPageSetsTheThemeBacklightWallpaperLyricTypeVisualiserAndControls() throws Exception {
        GlobalState.colorScheme = 7;
        GlobalState.backlightMode = GlobalState.backlightTimeout = GlobalState.backgroundMode = 0;
        GlobalState.lyricFormat = 2;
        GlobalState.visualizerOn = GlobalState.toggleItemStates[2] = true;
        GlobalState.controlsAlwaysShown = false;
        open(4);
        choose(-2); // "Тема": from "Синяя" (the skin's own colours) to "Красная"
        assertEquals(5, GlobalState.colorScheme);
        assertEquals("the skin is tinted", 5, GlobalState.appliedColorScheme);
        User.press(-2);
        com.nokia.mid.ui.DeviceControl.setLights(0, 0);
        choose(1); // "Подсветка плеера": the whole interface lit
        assertEquals(1, GlobalState.backlightMode);
        Phone.sleep(300);
        assertEquals(80, lights());
        choose(1); // standard, which lets the time be chosen
        User.press(-2);
        choose(1); // "Время подсветки": from standard round to 5 s
        assertEquals(2, GlobalState.backlightMode);
        assertEquals(5000, GlobalState.backlightTimeout);
        User.press(-2);
        User.press(-5); // "Обои" off: the skin's background instead of the singer's picture
        User.press(-2);
        choose(1); // "Режим текста": KRC only
        assertEquals(0, GlobalState.lyricFormat);
        User.press(-2);
        User.press(-5); // "Визуализация" off
        assertFalse(GlobalState.visualizerOn);
        assertFalse("the player menu's mark", GlobalState.toggleItemStates[2]);
        User.press(-2);
        User.press(-2);
        User.press(-5); // "Скрывать ПУ" off
        assertTrue(GlobalState.controlsAlwaysShown);
        leave();
        assertEquals(2, GlobalState.backgroundMode);
    }

    @Test
    public void theLyricFontIsStoredAndDrawsTheLyricsAlsoAfterAStart() throws Exception {
        GlobalState.lyricFontBold = false;
        GlobalState.lyricFontSize = 1;
        open(4);
        for (int i = 0; i < 6; i++)
            User.press(-2);
        User.press(-5); // "Вид текста"
        User.press(-5); // bold
        for (int i = 0; i < 3; i++)
            User.press(-2);
        User.press(-5); // large
        User.press(-6);
        assertTrue(GlobalState.lyricFontBold);
        assertEquals(3, GlobalState.lyricFontSize);
        RecordStore store = RecordStore.openRecordStore("font", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertTrue(record.readBoolean());
        assertEquals(3, record.readInt());
        store.closeRecordStore();
        leave();
        GlobalState.lyricView.fetchLyric(SONG, 0, 1, 1);
        assertEquals("first line", LyricParser2.lines[0]);
        assertSame(SkinLoader.fonts[18], LyricView.font);

        GlobalState.lyricFontBold = false;
        GlobalState.lyricFontSize = 1;
        start();
        GlobalState.lyricView.fetchLyric(SONG, 0, 1, 1);
        assertSame(SkinLoader.fonts[18], LyricView.font);
    }

    @Test
    public void restoreDefaultsPutsBackThePagesDefaults() throws Exception {
        GlobalState.playOrder = 3;
        GlobalState.playOnStart = true;
        GlobalState.accessPoint = 1;
        GlobalState.autoDownload = false;
        GlobalState.eqPreset = 2;
        GlobalState.equalizer.applyPreset(2);
        GlobalState.backlightMode = 1;
        GlobalState.backlightTimeout = 5000;
        GlobalState.lyricsRoot = CommonUtils.listDriveRoots()[GlobalState.storageRoot.equals(CommonUtils.listDriveRoots()[0]) ? 1 : 0];
        GlobalState.lyricFormat = 0;
        GlobalState.backgroundMode = 2;
        GlobalState.visualizerOn = GlobalState.toggleItemStates[2] = false;
        open(-1);
        User.menu("По умолчанию");
        assertTrue(KuGouPlayer.mainCanvas.settingsScreen.resetPending);
        User.press(-6);
        assertFalse(KuGouPlayer.mainCanvas.settingsScreen.resetPending);
        assertEquals("no shuffle, standard order", 1, GlobalState.playOrder);
        assertFalse(GlobalState.playOnStart);
        assertEquals(0, GlobalState.accessPoint);
        assertTrue(GlobalState.autoDownload);
        assertEquals(GlobalState.storageRoot, GlobalState.lyricsRoot);
        assertEquals(0, GlobalState.eqPreset);
        assertEquals(Boolean.FALSE, stub(equalizer(), "enabled"));
        assertEquals(0, GlobalState.backlightMode);
        assertEquals(0, GlobalState.backlightTimeout);
        assertEquals(2, GlobalState.lyricFormat);
        assertTrue(GlobalState.visualizerOn);
        assertTrue("the player menu's mark", GlobalState.toggleItemStates[2]);
        User.press(-7);
        assertEquals("the singer's picture as background", 0, GlobalState.backgroundMode);
    }

    @Test
    public void theRightKeyLeavesSavingAndTheMenusExitWithoutSaving() throws Exception {
        GlobalState.accessPoint = 0;
        RecordStores.saveSettings();
        open(2);
        choose(1); // CMNET
        User.menu("Выход");
        assertEquals(3, KuGouPlayer.mainCanvas.screen);
        assertEquals("in force", 1, GlobalState.accessPoint);
        RecordStorage saved = new RecordStorage("kugou_player");
        saved.ensureRecord(26);
        assertEquals("not saved", 0, saved.getInt(10));
        open(-1);
        User.press(-7);
        assertEquals(3, KuGouPlayer.mainCanvas.screen);
        assertEquals(1, saved.getInt(10));
    }

    /** The kugou_player record: one key per setting, written by the exit and read back by the start. */
    @Test
    public void theSettingsRecordKeepsEachSettingUnderItsKey() throws Exception {
        GlobalState.playOrder = 4;
        GlobalState.backgroundMode = 2;
        GlobalState.autoDownload = false;
        GlobalState.networkEnabled = false;
        GlobalState.lyricFormat = 1;
        GlobalState.playOnStart = true;
        GlobalState.backlightMode = 2;
        GlobalState.accessPoint = 1;
        GlobalState.lyricsRoot = "e/";
        GlobalState.backlightTimeout = 20000;
        GlobalState.colorScheme = 3;
        ImageUtils.applyTheme(3); // the theme the skin shows is the one saved
        GlobalState.eqPreset = 5;
        GlobalState.visualizerOn = false;
        GlobalState.controlsAlwaysShown = true;
        RecordStores.saveSettings();

        RecordStorage saved = new RecordStorage("kugou_player");
        saved.ensureRecord(26);
        assertArrayEquals(new int[] {4, 2, 1, 2, 1, 20000, 3, 5},
                new int[] {saved.getInt(2), saved.getInt(4), saved.getInt(7), saved.getInt(9), saved.getInt(10),
                        saved.getInt(12), saved.getInt(14), saved.getInt(15)});
        assertArrayEquals(new boolean[] {false, false, true, false, true},
                new boolean[] {saved.getBoolean(5), saved.getBoolean(6), saved.getBoolean(8), saved.getBoolean(16),
                        saved.getBoolean(17)});
        assertEquals("e/", new String(saved.getChars(11)));

        GlobalState.playOrder = GlobalState.backgroundMode = GlobalState.lyricFormat = GlobalState.backlightMode = 0;
        GlobalState.accessPoint = GlobalState.backlightTimeout = GlobalState.colorScheme = GlobalState.eqPreset = 0;
        GlobalState.lyricsRoot = "c/";
        GlobalState.playOnStart = GlobalState.controlsAlwaysShown = false;
        GlobalState.autoDownload = GlobalState.networkEnabled = GlobalState.visualizerOn = true;
        RecordStores.loadSettings();
        assertArrayEquals(new int[] {4, 2, 1, 2, 1, 20000, 3, 5},
                new int[] {GlobalState.playOrder, GlobalState.backgroundMode, GlobalState.lyricFormat, GlobalState.backlightMode,
                        GlobalState.accessPoint, GlobalState.backlightTimeout, GlobalState.colorScheme, GlobalState.eqPreset});
        assertArrayEquals(new boolean[] {false, false, true, false, true},
                new boolean[] {GlobalState.autoDownload, GlobalState.networkEnabled, GlobalState.playOnStart,
                        GlobalState.visualizerOn, GlobalState.controlsAlwaysShown});
        assertEquals("e/", GlobalState.lyricsRoot);
        assertFalse(GlobalState.toggleItemStates[2]);
        assertArrayEquals("the preset is applied", new int[] {480, 720, 240, -720, 720}, bandLevels());
    }

    /** Band heights 0..100 span the equalizer's levels from its min to its max, and stay within them. */
    @Test
    public void bandHeightsSpanTheEqualizersMinToMax() throws Exception {
        Equalizer eq = GlobalState.equalizer;
        eq.setBandLevels(new int[] {0, 25, 50, 75, 100});
        assertArrayEquals(new int[] {-1200, -600, 0, 600, 1200}, bandLevels());
        eq.setBandLevels(new int[] {100, 100, 100, 100, 100});
        eq.adjustBand(-1);
        assertArrayEquals(new int[] {1200, 1200, 1200, 1200, 1200}, bandLevels());
        eq.setBandLevels(new int[] {0, 0, 0, 0, 0});
        eq.adjustBand(-2);
        assertArrayEquals(new int[] {-1200, -1200, -1200, -1200, -1200}, bandLevels());
    }
}
