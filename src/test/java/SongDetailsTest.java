import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Song info, tag editing, lyrics, the visualiser and the equalizer, used with the keys as on the phone. */
@RunWith(InPhone.class)
public class SongDetailsTest {
    private static MusicLibrary audio() {
        return MainCanvas.getAudio(KuGouPlayer.mainCanvas);
    }

    /** Writes a file on the phone from inside it, where Phone.write would start a second phone. */
    private static void write(String path, byte[] data) throws Exception {
        java.io.File file = new java.io.File(Phone.storage(), path);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** Puts a song on the phone and into the library, as a scan of its folder does. */
    private static MediaFile song(String path, byte[] data) throws Exception {
        User.waitForMainScreen();
        write(path, data);
        MediaFile song = new MediaFile(path);
        audio().addSong(song);
        return song;
    }

    private static void play(MediaFile song) {
        audio().selectList("allmusic*", 0);
        assertTrue(audio().playAt(audio().getCurrentList().indexOf(song)));
    }

    /** Opens the menu of the screen shown and goes down the given number of rows at each level. */
    private static String menu(int[] rows) {
        User.press(-6);
        for (int level = 0; level < rows.length; level++) {
            if (level > 0)
                User.press(-5);
            for (int i = 0; i < rows[level]; i++)
                User.press(-2);
        }
        String title = GlobalState.popupMenu.getCurrent().getTitle();
        User.press(-5);
        return title;
    }

    @Test
    public void hashShowsTheSongPlayingInTheSongInfoPanel() throws Exception {
        MediaFile song = song("e/info/info.mp3", TagReaderTest.mp3(70, "Info Title", "Info Artist"));
        play(song);
        KuGouPlayer.mainCanvas.setScreen(3);
        User.press(35);
        assertTrue(GlobalState.ringSearchPanel.active);
        assertEquals("Info Title", GlobalState.ringSearchPanel.songName);
        assertEquals("Info Artist", GlobalState.ringSearchPanel.artistName);
        User.press(-7);
        assertFalse(GlobalState.ringSearchPanel.active);
    }

    /** Opens the tag editor of the song from its row among all songs. */
    private static Form edit(MediaFile song) throws Exception {
        KuGouPlayer.mainCanvas.setScreen(4);
        PlaylistScreen lists = KuGouPlayer.mainCanvas.libraryScreen;
        lists.setPage(2); // all songs, as FIRE on the first row of the home page opens it
        int row = audio().getAllSongs().indexOf(song) + 1;
        while (lists.getMainList().getSelected() < row)
            User.press(-2);
        while (lists.getMainList().getSelected() > row)
            User.press(-1);
        assertEquals("Редактировать теги", menu(new int[] {0, 1}));
        return (Form) KuGouPlayer.display.getCurrent();
    }

    @Test
    public void editedTagsOfAnUntaggedSongAreSavedAfterItsAudio() throws Exception {
        byte[] audio = TagReaderTest.mp3(65, null, null);
        MediaFile song = song("e/edit/untagged.mp3", audio);
        String title = "A WMA title longer than the fifty characters of the field";
        Form form = edit(song("e/edit/long.wma", TagReaderTest.wma(title, "Author", new String[0])));
        assertEquals(title, ((TextField) form.get(0)).getString());
        User.command(form, SongEditForm.backCommand);

        form = edit(song);
        ((TextField) form.get(0)).setString("Edited Title");
        ((TextField) form.get(1)).setString("Edited Artist");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true); // the phone hands a soft key's command to the form's listener
        ((CommandListener) listener.invoke(form)).commandAction(SongEditForm.saveCommand, form);
        assertEquals("Сохранено!", ((Alert) User.shown(Alert.class)).getString());
        KuGouPlayer.display.setCurrent(KuGouPlayer.mainCanvas); // the alert's OK
        User.keypad("LEFT");
        assertEquals("the keypad's Left reaches the program, which slides to the player", 3, User.screenAfterSlide());

        byte[] file = TagReaderTest.read(song.getPath());
        assertEquals(audio.length + 128, file.length);
        assertEquals("TAGEdited Title", new String(file, audio.length, 15, "ASCII"));
        assertEquals("Edited Title", DownloadMenu.getTitleAndArtist(song, true)[0]);
    }

    /** The lyric line the lyrics engine shows at the media time. */
    private static String lyricLine() throws Exception {
        java.lang.reflect.Field line = LyricView.class.getDeclaredField("lineIndex");
        line.setAccessible(true);
        int i = line.getInt(GlobalState.lyricView);
        if (LyricParser2.lines != null)
            return LyricParser2.lines[i];
        StringBuffer words = new StringBuffer();
        for (int w = 0; w < LyricParser.lines[i].length; w++)
            words.append(LyricParser.lines[i][w]);
        return words.toString();
    }

    /** Plays the song from the given time, paused there, once its lyrics are loaded. */
    private static String lyricAt(MediaFile song, long micros) throws Exception {
        if (!song.equals(audio().getCurrentSong())) {
            play(song);
            for (int i = 0; i < 50 && !GlobalState.lyricView.isEnabled(); i++)
                Phone.sleep(100);
            assertTrue("lyrics loaded", GlobalState.lyricView.isEnabled());
            audio().pause();
        }
        audio().seekTo(micros);
        Phone.sleep(300);
        return lyricLine();
    }

    @Test
    public void lyricsBesideTheSongOrInTheLyricsFolderFollowTheMediaTime() throws Exception {
        KuGouPlayer.mainCanvas.setScreen(2);
        write("e/lyrics/beside.lrc", ("[00:00.00]one\r\n[00:02.50]two\r\n[00:05.00]three\r\n[00:07.50]"
                + "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz\r\n").getBytes("UTF-8"));
        MediaFile beside = song("e/lyrics/beside.mp3", TagReaderTest.mp3(70, null, null));
        assertEquals("one", lyricAt(beside, 2300000));
        assertEquals("two", lyricAt(beside, 2600000));
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 320).getGraphics();
        LyricView.setScrollMode(3); // one line, sliding, as the player's panel shows it
        GlobalState.lyricView.draw(0, 100, 40, 20, 1, g, 0, 0xFFFFFF);
        assertEquals("the clip is given back", 320, g.getClipHeight());

        write(GlobalState.lyricsRoot + "KuGou/lyrics/folder.krc", LyricFileTest.krc(
                "[id:$0]\r\n[ar:A]\r\n[ti:T]\r\n[by:]\r\n[hash:0]\r\n[total:9000]\r\n[sign:]\r\n"
                + "[0,3000]<0,1500,0>Hel<1500,1500,0>lo\r\n[3000,6000]<0,3000,0>Wor<3000,3000,0>ld\r\n"));
        MediaFile folder = song("e/lyrics/folder.mp3", TagReaderTest.mp3(70, null, null));
        assertEquals("Hello", lyricAt(folder, 1000000));
        assertEquals("World", lyricAt(folder, 4000000));
    }

    /** How many pixels of the colour of the visualiser's peaks the player screen draws. */
    private static int barPixels() throws Exception {
        Phone.sleep(300);
        java.lang.reflect.Field panel = MainCanvas.class.getDeclaredField("playerPanel");
        panel.setAccessible(true);
        Image screen = Image.createImage(240, 320);
        screen.getGraphics().setColor(0);
        screen.getGraphics().fillRect(0, 0, 240, 320);
        ((PlayerPanel) panel.get(KuGouPlayer.mainCanvas)).paintControls(screen.getGraphics(), false);
        int[] rgb = new int[240 * 320];
        screen.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int count = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == 0xCCCCCC) // the bars' peaks
                count++;
        return count;
    }

    @Test
    public void theVisualiserEntryOfThePlayerMenuTurnsTheBarsOffAndOn() throws Exception {
        play(song("e/bars/bars.mp3", TagReaderTest.mp3(70, null, null)));
        KuGouPlayer.mainCanvas.setScreen(3);
        if (!GlobalState.visualizerOn)
            menu(new int[] {2, 3});
        assertTrue(GlobalState.visualizerOn);
        assertTrue(barPixels() > 100);
        assertEquals("Визуализация", menu(new int[] {2, 3}));
        assertFalse(GlobalState.visualizerOn);
        assertEquals(0, barPixels());
        menu(new int[] {2, 3});
        assertTrue(GlobalState.visualizerOn);
    }

    /** The band levels the equalizer device has been set to. */
    private static int[] bandLevels() throws Exception {
        Object equalizer = javax.microedition.amms.GlobalManager.getControl(
                "javax.microedition.amms.control.audioeffect.EqualizerControl");
        java.lang.reflect.Field levels = equalizer.getClass().getDeclaredField("levels");
        levels.setAccessible(true);
        return (int[]) ((int[]) levels.get(equalizer)).clone();
    }

    @Test
    public void equalizerPresetsAndCustomBandsReachTheEqualizerAndTheCustomBandsAreKept() throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        assertEquals("Рок", menu(new int[] {2, 0, 5}));
        assertArrayEquals(new int[] {480, 720, 240, -720, 720}, bandLevels()); // 70 80 60 20 80 of -1200..1200

        assertEquals("Настроить", menu(new int[] {2, 0, 7}));
        assertTrue(KuGouPlayer.mainCanvas.eqEditorOpen);
        int[] start = GlobalState.equalizer.getBandLevels();
        User.press(-1);
        User.press(-1);
        User.press(-4);
        User.press(-2);
        User.press(-7);
        assertFalse(KuGouPlayer.mainCanvas.eqEditorOpen);
        int[] custom = KuGouPlayer.mainCanvas.customEqLevels;
        assertArrayEquals(new int[] {start[0] + 2, start[1] - 1, start[2], start[3], start[4]}, custom);
        assertEquals((custom[0] * 2400 / 100) - 1200, bandLevels()[0]);

        menu(new int[] {2, 0, 1}); // "Классика"
        assertEquals("Настроить", menu(new int[] {2, 0, 7}));
        assertArrayEquals(custom, GlobalState.equalizer.getBandLevels());
        User.press(-7);
        RecordStores.saveCustomEq(KuGouPlayer.mainCanvas.customEqLevels); // as the exit does
        RecordStores.saveSettings();
        assertArrayEquals("what the next start reads", custom, RecordStores.loadCustomEq());
        menu(new int[] {2, 0, 1}); // "Классика", not saved
        RecordStores.loadSettings();
        assertArrayEquals("the next start applies the custom bands", custom, GlobalState.equalizer.getBandLevels());
    }
}
