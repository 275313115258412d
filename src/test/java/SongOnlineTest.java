import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The playing song's lyrics and singer picture from the service. */
@RunWith(InPhone.class)
public class SongOnlineTest {
    /** A song of the service's catalogue, tagged, over the 1000 KB the program looks songs up from. */
    static void beforeStart() throws Exception {
        Phone.put("e/music/rain.mp3", service.Catalogue.mp3((service.Catalogue.Song) service.Catalogue.SONGS.get(0), 300));
    }

    @Before
    public void play() {
        User.waitForMainScreen();
        MusicLibrary audio = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        if (audio.getCurrentSong() == null) {
            audio.selectList("allmusic*", 0);
            audio.playAt(0);
        }
    }

    @Test
    public void theLyricsComeWithTheSongAndShow() throws Exception {
        String file = GlobalState.pendingText + "KuGou/lyrics/rain.krc";
        waitFor(file);
        assertTrue(GlobalState.menuScreen.isEnabled());
        assertEquals("Летний", LyricParser.lines[0][0].trim());
    }

    @Test
    public void theSingerPictureComesAndIsThePlayersWallpaper() throws Exception {
        waitFor(GlobalState.pendingText + "KuGou/singerres/Анна.kpg");
        for (int i = 0; i < 50 && GlobalState.playerScreen.getImage() == null; i++)
            Phone.sleep(100);
        assertEquals("sized for the screen", 240, GlobalState.playerScreen.getImage().getWidth());
        assertEquals(320, GlobalState.playerScreen.getImage().getHeight());
        assertEquals("drawn behind the player", 0, GlobalState.scrollOffset);

        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Текст песни", "Фон", "Обои");
        assertEquals("the skin's wallpaper", 2, GlobalState.scrollOffset);
        User.menu("Текст песни", "Фон", "Фото исполнителя");
        assertEquals(0, GlobalState.scrollOffset);
        assertEquals("read back from its file", 240, GlobalState.playerScreen.getImage().getWidth());
    }

    private static void waitFor(String file) {
        for (int i = 0; i < 150 && !FileUtil.fileExists(file); i++)
            Phone.sleep(100);
        assertTrue(file, FileUtil.fileExists(file));
        Phone.sleep(500);
    }
}
