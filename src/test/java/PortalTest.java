import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The portal screen against the service stand-in: its lists and pages, the search, listening to and downloading a song. */
@RunWith(InPhone.class)
public class PortalTest {
    static RingtoneScreen portal() {
        User.waitForMainScreen();
        if (KuGouPlayer.mainCanvas.screen != 6)
            KuGouPlayer.mainCanvas.setScreen(6);
        return GlobalState.ringtoneScreen;
    }

    /** The text of the chosen row, or null while no list is shown. */
    private static String chosen() {
        LabelItem item = portal().getSelected() == null ? null : portal().getSelected().getSelectedItem();
        return item == null ? null : item.text;
    }

    /** The text of the chosen row, once it starts so (waiting for a list to come). */
    static String row(String start) {
        String text = null;
        for (int i = 0; i < 100; i++) {
            text = chosen();
            if (text != null && text.startsWith(start))
                return text;
            Phone.sleep(100);
        }
        throw new AssertionError("chosen row " + text + ", not " + start);
    }

    /** Goes up, then down, to the row that starts so and opens it. */
    static void open(String start) {
        row("");
        for (int i = 0; i < 60 && !String.valueOf(chosen()).startsWith(start); i++)
            User.press(i < 30 ? -1 : -2);
        row(start);
        User.press(-5);
    }

    static void home() {
        for (int i = 0; i < 5 && !portal().isHomeShown(); i++)
            User.press(-7);
        Phone.sleep(500);
    }

    @Test
    public void homeListsSubListsPagesAndRefresh() throws Exception {
        home();
        File home = new File(Phone.storage(), "c/" + GlobalState.cacheDir + "111111111111111111.xml");
        assertTrue(home.delete());
        User.menu("Обновить"); // on the home page: its lists again
        for (int i = 0; i < 50 && !home.exists(); i++)
            Phone.sleep(100);
        assertTrue("the home lists are loaded again", home.exists());
        open("1、Все рингтоны");
        row("1、Летний дождь (припев)");
        open("Следующий");
        User.press(-2);
        assertTrue(row("").matches("\\d+、.*"));
        open("Предыдущий");
        row("1、Летний дождь (припев)");

        File cache = new File(Phone.storage(), "c/" + GlobalState.cacheDir + "2000.xml");
        assertTrue(cache.delete());
        User.menu("Обновить");
        for (int i = 0; i < 50 && !cache.exists(); i++)
            Phone.sleep(100);
        assertTrue("the refreshed list is kept again", cache.exists());
        home();
    }

    @Test
    public void searchFindsTheSongsOfAKeyword() {
        home();
        for (int i = 0; i < 20; i++)
            User.press(-1);
        User.press(-5);
        RingtoneScreen.setSearchQuery(portal(), "aurora");
        User.press(-2);
        User.press(-2);
        User.press(-5);
        for (int i = 0; i < 100 && portal().items.size() != 2; i++)
            Phone.sleep(100);
        User.press(-2);
        User.press(-2);
        assertEquals("1、Morning Star (припев)", row("1、Morning"));
        User.press(-2);
        assertEquals("2、Morning Star (вступление)", row("2、"));
        home();
    }

    @Test
    public void listenPlaysTheSongFromTheService() {
        home();
        open("1、Все песни");
        open("1、Летний дождь");
        User.press(-5);
        MusicLibrary library = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        for (int i = 0; i < 100 && !library.isStarted(); i++)
            Phone.sleep(100);
        assertTrue(library.isStarted());
        assertEquals("http://m.ringportal.example/EntCenter/MusicDown/Down.aspx?ID=1001&packid=1", library.getCurrentSong().getPath());
        assertTrue("the whole song's length, while a part has arrived", library.getCurrentSong().getDuration() > 61000000L);
        User.press(-6);
        home();
    }

    @Test
    public void downloadSavesTheSongAndAddsItToTheLibrary() throws Exception {
        home();
        KuGouPlayer.mainCanvas.libraryScreen = new PlaylistScreen(MainCanvas.getAudio(KuGouPlayer.mainCanvas)); // as before the library is first shown
        open("1、Все песни");
        row("1、Летний дождь");
        open("5、Morning Star");
        User.press(-2);
        User.press(-5);
        for (int i = 0; i < 50 && User.dialog() == null; i++)
            Phone.sleep(100);
        assertTrue(User.dialog(), User.dialog().indexOf("Morning Star") > 0);
        User.press(-6);
        File file = new File(Phone.storage(), "c/KuGou/download/Morning Star.mp3");
        byte[] song = service.Catalogue.mp3(service.Catalogue.byId("1005"), 64);
        Phone.downloaded("c/KuGou/download/Morning Star.mp3", song.length);
        Phone.sleep(500);
        assertTrue(Arrays.equals(song, java.nio.file.Files.readAllBytes(file.toPath())));
        MusicLibrary saved = new MusicLibrary();
        saved.loadSaved();
        assertTrue(saved.getAllSongs().contains(new MediaFile(GlobalState.storageRoot + "KuGou/download/Morning Star.mp3")));
        home();
    }

    @Test
    public void anEmptyAnswerToADownloadEndsInItsFailure() throws Exception {
        home();
        open("1、Все песни");
        open("5、Morning Star");
        User.press(-2);
        java.lang.reflect.Field status = RingtoneScreen.class.getDeclaredField("downloadStatus");
        status.setAccessible(true);
        try (Phone.Service service = new Phone.Service("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n")) {
            User.press(-5);
            for (int i = 0; i < 50 && status.getInt(portal()) != -3; i++)
                Phone.sleep(100);
        }
        assertEquals("the failure shown", -3, status.getInt(portal()));
        for (int i = 0; i < 20 && status.getInt(portal()) == -3; i++) {
            User.press(User.dialog() != null ? -7 : -6); // a notice of the service's may come first
            Phone.sleep(200);
        }
        assertEquals("closed", -2, status.getInt(portal()));
        home();
    }
}
