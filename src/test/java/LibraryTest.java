import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The library of the phone's own music: scanned from the menu, listed on screen 4, songs taken out. */
@RunWith(InPhone.class)
public class LibraryTest {
    /** The phone's music before the first start: a tagged and an untagged song, and a short one. */
    static void beforeStart() throws IOException {
        Phone.put("e/music/long.mp3", Phone.mp3(75, "Long Song", "Singer"));
        Phone.put("e/music/rock/untagged.mp3", Phone.mp3(90, null, null));
        Phone.put("e/music/ring.mp3", Phone.mp3(20, "Ring", "Singer"));
    }

    private static MusicLibrary library() {
        return MainCanvas.getAudio(KuGouPlayer.mainCanvas);
    }

    private static PlaylistScreen screen() {
        return KuGouPlayer.mainCanvas.libraryScreen;
    }

    private static boolean has(Vector songs, String path) {
        return songs != null && songs.contains(new MediaFile(path));
    }

    /** Waits for the end of a scan and confirms its dialog. */
    private static void confirmScan() {
        for (int i = 0; i < 300 && !(GlobalState.busyDialog == 1 && GlobalState.scanFinished); i++)
            Phone.sleep(100);
        User.press(-6);
        assertEquals(0, GlobalState.busyDialog);
    }

    @Test
    public void refreshFromTheMenuFindsNewSongs() throws IOException {
        User.waitForMainScreen();
        Phone.put("e/new/fresh.mp3", Phone.mp3(80, "Fresh", "Singer"));
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Весь телефон");
        confirmScan();
        assertTrue(has(library().getAllSongs(), "e/new/fresh.mp3"));
        assertTrue(has(library().getAllSongs(), "e/music/long.mp3"));
        assertEquals(library().getAllSongs().size(), GlobalState.allSongCount);
    }

    @Test
    public void aChosenFolderReplacesOrJoinsTheLibrary() throws IOException {
        User.waitForMainScreen();
        Phone.put("c/other/one.mp3", Phone.mp3(70, "One", "Other"));
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Выбрать папку");
        User.press(-5); // c/ is the first root
        confirmScan();
        assertTrue(has(library().getAllSongs(), "c/other/one.mp3"));
        assertFalse(has(library().getAllSongs(), "e/music/long.mp3"));

        User.menu("Библиотека", "Обновить", "Добавить папку");
        User.press(-2);
        User.press(-4); // into e/
        for (int i = 0; i < 5 && !"e/music/".equals(PlaylistScreen.folderDialogOf(screen()).getSelectedPath()); i++)
            User.press(-2);
        User.press(-5);
        confirmScan();
        assertTrue(has(library().getAllSongs(), "c/other/one.mp3"));
        assertTrue(has(library().getAllSongs(), "e/music/long.mp3"));
        assertTrue(has(library().getShortSongs(), "e/music/ring.mp3"));
    }

    @Test
    public void theListsOfTheLibraryScreenOpenPageAndGoBack() throws IOException {
        User.waitForMainScreen();
        for (int i = 0; i < 20; i++)
            Phone.put("e/many/s" + (100 + i) + ".mp3", Phone.mp3(61, "S" + i, "Many"));
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Весь телефон");
        confirmScan();

        User.press(-5); // all songs
        assertEquals(2, screen().getPage());
        ListView list = screen().getMainList();
        assertEquals(library().getAllSongs().size() + 1, list.size());
        int half = list.getVisibleCount() / 2;
        User.press(51); // '3': a page down
        int down = list.getSelected();
        assertTrue(down > 1 + half);
        User.press(49); // '1': a page up
        assertTrue(list.getSelected() <= down - half);
        User.press(-7);
        assertEquals(1, screen().getPage());

        User.press(-2);
        User.press(-2);
        User.press(-5);
        assertEquals("ring", list.getSelectedItem().getTitle());
        User.press(-7);
        User.press(-2);
        User.press(-5); // artists
        for (int i = 0; i < 5 && !"Many".equals(list.getSelectedItem().getTitle()); i++)
            User.press(-2);
        User.press(-5);
        assertEquals(20, list.size() - 1);
        User.press(-7);
        User.press(-7);
        User.press(-2);
        User.press(-2);
        User.press(-5); // folders
        for (int i = 0; i < 10 && !"e/music/rock/".equals(list.getSelectedItem().getTitle()); i++)
            User.press(-2);
        User.press(-5);
        assertEquals("untagged", list.getSelectedItem().getTitle());
        User.press(-7);
        User.press(-7);
        assertEquals(1, screen().getPage());
    }

    @Test
    public void theRecentListShowsTheAuditionsAndKeepsThem() {
        User.waitForMainScreen();
        MediaFile song = new MediaFile("http://music.example/a/heard.mp3");
        song.setName("Heard");
        song.setExtension("mp3");
        library().addRecent(song); // as the online lists do for a song listened to
        User.libraryHome();
        for (int i = 0; i < 7; i++)
            User.press(-2);
        User.press(-5);
        assertEquals(8, screen().getPage());
        assertEquals("Heard", screen().getMainList().getSelectedItem().getTitle());
        MusicLibrary next = new MusicLibrary();
        next.loadSaved();
        assertEquals(song, next.getRecentSongs().elementAt(0));
        assertEquals("Heard", ((MediaFile) next.getRecentSongs().elementAt(0)).getName());

        library().selectList("", 6); // the recent list plays
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Весь телефон");
        confirmScan();
        assertTrue("a scan keeps the recent list", has(library().getRecentSongs(), "http://music.example/a/heard.mp3"));
    }

    @Test
    public void favouritesStayWhenAFolderWithoutListsIsChosen() throws IOException {
        User.waitForMainScreen();
        String favourites = GlobalState.storageRoot + "KuGou/mybestlist/" + GlobalState.favouritesFileName;
        library().addToPlaylist(new MediaFile("e/music/long.mp3"), favourites);
        library().savePlaylistOrAll(favourites);
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Выбрать папку");
        User.press(-2);
        User.press(-5); // e/, where no list is kept
        confirmScan();
        assertTrue(has(library().getPlaylistSongs(favourites), "e/music/long.mp3"));
        library().removeFromPlaylist(new MediaFile("e/music/long.mp3"), favourites);
        library().savePlaylistOrAll(favourites);
    }

    @Test
    public void theClearKeyTakesASongOutOfTheLibraryAndLeavesTheFile() throws IOException {
        User.waitForMainScreen();
        Phone.put("e/gone/gone.mp3", Phone.mp3(65, "Gone", "Singer"));
        User.libraryHome();
        User.menu("Библиотека", "Обновить", "Весь телефон");
        confirmScan();
        User.press(-5);
        for (int i = 0; i < 40 && !"gone".equals(screen().getMainList().getSelectedItem().getTitle()); i++)
            User.press(-2);
        int count = library().getAllSongs().size();
        User.press(-8);
        assertEquals("gone\n" + GlobalState.basicTexts[19], User.dialog());
        User.press(-6);
        assertFalse(has(library().getAllSongs(), "e/gone/gone.mp3"));
        assertEquals(count - 1, GlobalState.allSongCount);
        assertTrue(new File(Phone.storage(), "e/gone/gone.mp3").exists());
        MusicLibrary next = new MusicLibrary();
        next.loadSaved();
        assertFalse(has(next.getAllSongs(), "e/gone/gone.mp3"));
        assertEquals(count - 1, next.getAllSongs().size());
    }
}
