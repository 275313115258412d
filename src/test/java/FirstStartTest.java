import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The first start on a phone with music: the scan into the library, kept for the next start. */
@RunWith(InPhone.class)
public class FirstStartTest {
    /** The phone's music before the first start: a tagged and an untagged song, and a short one. */
    static void beforeStart() throws IOException {
        Phone.put("e/music/long.mp3", Phone.mp3(75, "Long Song", "Singer"));
        Phone.put("e/music/rock/untagged.mp3", Phone.mp3(90, null, null));
        Phone.put("e/music/ring.mp3", Phone.mp3(20, "Ring", "Singer"));
    }

    private static boolean has(Vector songs, String path) {
        return songs != null && songs.contains(new MediaFile(path));
    }

    @Test
    public void theFirstStartScansThePhoneAndKeepsShortSongsApart() {
        User.waitForMainScreen();
        MusicLibrary library = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        assertTrue(has(library.getAllSongs(), "e/music/long.mp3"));
        assertTrue(has(library.getAllSongs(), "e/music/rock/untagged.mp3"));
        assertFalse(has(library.getAllSongs(), "e/music/ring.mp3"));
        assertTrue(has(library.getShortSongs(), "e/music/ring.mp3"));
        assertEquals(2, library.getAllSongs().size());
        assertEquals(2, GlobalState.allSongCount);
        assertTrue(new File(Phone.storage(), "c/KuGou/data/kugou.db").exists());

        // the next start reads the library back from kugou.db, without a scan
        MusicLibrary next = new MusicLibrary();
        assertTrue(next.loadSaved());
        assertEquals(library.getAllSongs(), next.getAllSongs());
        assertEquals(library.getShortSongs(), next.getShortSongs());
    }
}
