import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Playlists and Favourites on the library screen, kept as .m3u files. */
@RunWith(InPhone.class)
public class PlaylistTest {
    private static final String LISTS = "c/KuGou/kugouplaylist/";
    private static final String FAVOURITES = "c/KuGou/mybestlist/favorite.m3u";

    static void beforeStart() throws IOException {
        Phone.put("e/music/a.mp3", Phone.mp3(70, "A", "Singer"));
        Phone.put("e/music/b.mp3", Phone.mp3(80, "B", "Singer"));
        Phone.put("e/music/c.mp3", Phone.mp3(90, null, null));
    }

    private static MusicLibrary library() {
        return MainCanvas.getAudio(KuGouPlayer.mainCanvas);
    }

    private static MediaFile song(String name) {
        Vector songs = library().getAllSongs();
        return (MediaFile) songs.elementAt(songs.indexOf(new MediaFile("e/music/" + name + ".mp3")));
    }

    /** A playlist made by the program itself, as the earlier jobs left it. */
    private static void playlist(String name, String song) {
        library().createPlaylist(LISTS + name + ".m3u");
        library().addToPlaylist(song(song), LISTS + name + ".m3u");
        library().savePlaylistOrAll(null);
    }

    private static String file(String path) throws IOException {
        File file = new File(Phone.storage(), path);
        for (int i = 0; i < 50 && !file.exists(); i++)
            Phone.sleep(100);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /** Opens the row of the library's home page (0 all songs, 1 Favourites, 4 playlists). */
    private static ListView open(int row) {
        PlaylistScreen screen = User.libraryHome();
        for (int i = 0; i < row; i++)
            User.press(-2);
        User.press(-5);
        return screen.getMainList();
    }

    private static void select(String title) {
        ListView list = KuGouPlayer.mainCanvas.libraryScreen.getMainList();
        for (int i = 0; i < 20 && !title.equals(list.getSelectedItem().getTitle()); i++)
            User.press(-2);
        assertEquals(title, list.getSelectedItem().getTitle());
    }

    /** Types into the text box shown and presses the form's own soft key "OK". */
    private static void typeName(String name) throws Exception {
        Form form = (Form) User.shown(Form.class);
        ((TextField) form.get(0)).setString(name);
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector) commands.invoke(form)).elementAt(0);
        assertEquals(GlobalState.basicTexts[17], ok.getLabel());
        User.command(form, ok);
        User.waitForTask();
    }

    @Test
    public void theLastRowOfThePlaylistsCreatesOne() throws Exception {
        User.waitForMainScreen();
        ListView list = open(4);
        while (list.getSelected() < list.size() - 1)
            User.press(-2);
        User.press(-5);
        typeName("");
        assertEquals(GlobalState.basicTexts[54], GlobalState.noticeQueue.getFirst().getTitle());
        User.press(-6); // its OK
        User.press(-5);
        typeName("Rock");
        assertEquals("#EXTM3U\n", file(LISTS + "Rock.m3u"));
        assertTrue(library().getPlaylistNames().contains(LISTS + "Rock.m3u"));
        open(4);
        assertEquals("Rock", list.getSelectedItem().getTitle());
    }

    @Test
    public void theAddToListPickerAddsTheSongOrCreatesAListForIt() throws Exception {
        User.waitForMainScreen();
        playlist("Pop", "b");
        open(0);
        select("a");
        User.menu("Песня", "Добавить в список");
        User.press(-2); // below Favourites, the newest list
        User.press(-5);
        User.waitForTask();
        assertEquals("#EXTM3U\ne/music/b.mp3\ne/music/a.mp3\n", file(LISTS + "Pop.m3u"));

        User.menu("Песня", "Добавить в список");
        User.press(-1); // the last row, a new list
        User.press(-5);
        typeName("Solo");
        assertEquals("#EXTM3U\ne/music/a.mp3\n", file(LISTS + "Solo.m3u"));
    }

    @Test
    public void aPlaylistIsRenamedWithItsSongs() throws Exception {
        User.waitForMainScreen();
        playlist("Old", "c");
        open(4);
        select("Old");
        User.press(-5);
        select("c");
        User.press(-5); // plays the list
        User.press(-7);
        select("Old");
        User.menu("Плейлист", "Переименовать список");
        typeName("New");
        assertEquals("#EXTM3U\ne/music/c.mp3\n", file(LISTS + "New.m3u"));
        assertEquals("the list played is the renamed one", LISTS + "New.m3u", GlobalState.currentListName);
        assertFalse(new File(Phone.storage(), LISTS + "Old.m3u").exists());
        assertTrue(library().getPlaylistNames().contains(LISTS + "New.m3u"));
        assertFalse(library().getPlaylistNames().contains(LISTS + "Old.m3u"));
    }

    @Test
    public void aPlaylistIsDeletedWithItsFile() throws Exception {
        User.waitForMainScreen();
        playlist("Gone", "a");
        open(4);
        select("Gone");
        User.menu("Плейлист", "Удалить список");
        User.waitForTask();
        assertFalse(new File(Phone.storage(), LISTS + "Gone.m3u").exists());
        assertFalse(library().getPlaylistNames().contains(LISTS + "Gone.m3u"));
        MusicLibrary next = new MusicLibrary();
        next.loadSaved();
        assertFalse(next.getPlaylistNames().contains(LISTS + "Gone.m3u"));
    }

    @Test
    public void aSongIsRemovedFromAnOpenPlaylist() throws Exception {
        User.waitForMainScreen();
        playlist("Short", "a");
        library().addToPlaylist(song("b"), LISTS + "Short.m3u");
        open(4);
        select("Short");
        User.press(-5);
        select("a");
        User.press(-5); // plays it
        assertTrue(library().isStarted());
        User.menu("Песня", "Удалить из списка");
        assertEquals("#EXTM3U\ne/music/b.mp3\n", file(LISTS + "Short.m3u"));
        assertFalse("the song taken out stops", library().isStarted());
        assertEquals(2, KuGouPlayer.mainCanvas.libraryScreen.getMainList().size());
        User.press(-6); // the message
    }

    @Test
    public void markedSongsJoinAChosenPlaylist() throws Exception {
        User.waitForMainScreen();
        playlist("Joined", "c");
        String favourites = file(FAVOURITES);
        open(0);
        User.menu("Песня", "Выбрать несколько");
        User.menu("Отметить все");
        User.menu("Присоединиться к списку", "Joined");
        Phone.sleep(500);
        String joined = file(LISTS + "Joined.m3u");
        assertTrue(joined.startsWith("#EXTM3U\ne/music/c.mp3\n"));
        assertTrue(joined.contains("e/music/a.mp3\n") && joined.contains("e/music/b.mp3\n"));
        assertEquals(4, joined.split("\n").length);
        assertEquals(favourites, file(FAVOURITES));
    }

    @Test
    public void theSongsOfAChosenFolderGoToFavourites() throws Exception {
        User.waitForMainScreen();
        Phone.put("e/music/new/d.mp3", Phone.mp3(75, "D", "Singer")); // not yet in the library
        open(1);
        User.menu("Избранное", "Добавить песни", "Из папки");
        User.press(-2); // e/
        User.press(-4);
        assertEquals("e/music/", PlaylistScreen.folderDialogOf(KuGouPlayer.mainCanvas.libraryScreen).getSelectedPath());
        User.press(-5);
        Phone.sleep(500);
        String favourites = file(FAVOURITES);
        assertTrue(favourites.contains("e/music/a.mp3\n") && favourites.contains("e/music/b.mp3\n")
                && favourites.contains("e/music/c.mp3\n") && favourites.contains("e/music/new/d.mp3\n"));
        assertEquals(5, KuGouPlayer.mainCanvas.libraryScreen.getMainList().size());
        library().removeSong(song("new/d"));
    }

    @Test
    public void songsMarkedAmongAllSongsGoToFavourites() throws Exception {
        User.waitForMainScreen();
        library().removeFromPlaylist(song("c"), FAVOURITES);
        open(1);
        User.menu("Избранное", "Добавить песни", "Из всех песен");
        while (!"c".equals(KuGouPlayer.mainCanvas.libraryScreen.songList.getSelectedItem().getName()))
            User.press(-2);
        User.press(-5);
        User.menu("В избранное");
        Phone.sleep(500);
        assertTrue(file(FAVOURITES).contains("e/music/c.mp3\n"));
        assertEquals(3, KuGouPlayer.mainCanvas.libraryScreen.getPage());
    }
}
