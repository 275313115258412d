import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The playing song's lyrics and singer picture from the service. */
@RunWith(InPhone.class)
public class SongOnlineTest {
    private static final String RAIN = "e/music/rain.mp3";

    /** A song of the service's catalogue and one it does not know, tagged, over the 1000 KB the program looks songs up from. */
    static void beforeStart() throws Exception {
        Phone.put(RAIN, service.Catalogue.mp3((service.Catalogue.Song) service.Catalogue.SONGS.get(0), 300));
        Phone.put("e/music/zz.mp3", Phone.mp3(1500, "Silence", "Nobody"));
    }

    @Before
    public void play() {
        User.waitForMainScreen();
        if (!new MediaFile(RAIN).equals(MainCanvas.getAudio(KuGouPlayer.mainCanvas).getCurrentSong()))
            play(RAIN);
    }

    private static void play(String path) {
        MusicLibrary audio = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        audio.selectList("allmusic*", 0);
        audio.playAt(audio.getCurrentList().indexOf(new MediaFile(path)));
    }

    @Test
    public void theLyricsComeWithTheSongAndShow() throws Exception {
        String file = GlobalState.lyricsRoot + "KuGou/lyrics/rain.krc";
        waitFor(file);
        assertTrue(GlobalState.lyricView.isEnabled());
        assertEquals("Летний", LyricParser.lines[0][0].trim());
    }

    @Test
    public void theSingerPictureComesAndIsThePlayersWallpaper() throws Exception {
        waitFor(GlobalState.lyricsRoot + "KuGou/singerres/Анна.kpg");
        for (int i = 0; i < 50 && GlobalState.singerImageLoader.getImage() == null; i++)
            Phone.sleep(100);
        assertEquals("sized for the screen", 240, GlobalState.singerImageLoader.getImage().getWidth());
        assertEquals(320, GlobalState.singerImageLoader.getImage().getHeight());
        assertEquals("drawn behind the player", 0, GlobalState.backgroundMode);

        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Текст песни", "Фон", "Обои");
        assertEquals("the skin's wallpaper", 2, GlobalState.backgroundMode);
        User.menu("Текст песни", "Фон", "Фото исполнителя");
        assertEquals(0, GlobalState.backgroundMode);
        assertEquals("read back from its file", 240, GlobalState.singerImageLoader.getImage().getWidth());
    }

    @Test
    public void aSingerPictureKeptAsAPlainPngIsShown() throws Exception {
        MediaFile track = new MediaFile("e/music/png.mp3");
        track.setSingerName("Png Singer");
        Phone.put(GlobalState.lyricsRoot + "KuGou/singerres/Png Singer.png", TagReaderTest.png(240, 320));
        assertTrue(GlobalState.singerImageLoader.loadImage(track));
        assertEquals(240, GlobalState.singerImageLoader.getImage().getWidth());
    }

    @Test
    public void aSongTheServiceDoesNotKnowSaysSoKeepsTheSkinAndLeavesTheLyricsBefore() throws Exception {
        String lyrics = GlobalState.lyricsRoot + "KuGou/lyrics/rain.krc";
        waitFor(lyrics);
        for (int i = 0; i < 50 && GlobalState.singerImageLoader.getImage() == null; i++)
            Phone.sleep(100);
        play("e/music/zz.mp3");
        assertTrue("its look-ups answered", noticed("Текст песни не найден") && noticed("Фото исполнителя не найдено"));
        assertTrue("the skin's background again", SkinLoader.customBackground != null || SkinLoader.defaultBackground != null);

        KuGouPlayer.mainCanvas.setScreen(3);
        GlobalState.popupMenu.setEnabled(false); // a menu left open
        User.menu("Текст песни", "Поиск текста");
        User.command(User.shown(Form.class), new Command(GlobalState.basicTexts[17], 4, 0));
        assertTrue("the search from the menu answers too", noticed("Текст песни не найден"));
        assertTrue("the lyrics of the song before are kept", FileUtil.fileExists(lyrics));
    }

    /** Whether the banner shows the message within 15 s. */
    private static boolean noticed(String message) throws Exception {
        java.lang.reflect.Field queue = Notifier.class.getDeclaredField("queue");
        queue.setAccessible(true);
        for (int i = 0; i < 300 && !((java.util.Vector) queue.get(null)).contains(message); i++)
            Phone.sleep(50);
        return ((java.util.Vector) queue.get(null)).contains(message);
    }

    private static void waitFor(String file) {
        for (int i = 0; i < 150 && !FileUtil.fileExists(file); i++)
            Phone.sleep(100);
        assertTrue(file, FileUtil.fileExists(file));
        Phone.sleep(500);
    }
}
