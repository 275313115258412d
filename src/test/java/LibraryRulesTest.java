import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the library rests on: short songs apart, the .m3u files and kugou.db read back. */
@RunWith(InPhone.class)
public class LibraryRulesTest {
    private static boolean has(Vector songs, String path) {
        return songs != null && songs.contains(new MediaFile(path));
    }

    private static MediaFile song(Vector songs, String path) {
        return (MediaFile) songs.elementAt(songs.indexOf(new MediaFile(path)));
    }

    /** A WAV file of 8000 bytes a second: a header and the given seconds of silence. */
    private static byte[] wav(int seconds) {
        byte[] data = new byte[44 + seconds * 8000];
        System.arraycopy("RIFF????WAVEfmt ".getBytes(), 0, data, 0, 16);
        byte[] format = {16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1F, 0, 0, 0x40, 0x1F, 0, 0, 1, 0, 8, 0};
        System.arraycopy(format, 0, data, 16, format.length);
        System.arraycopy("data".getBytes(), 0, data, 36, 4);
        int size = seconds * 8000;
        for (int i = 0; i < 4; i++)
            data[40 + i] = (byte) (size >> 8 * i);
        return data;
    }

    @Test
    public void mp3sShorterThanAMinuteOrSmallWithoutLengthAreShortSongs() throws IOException {
        User.waitForMainScreen();
        MusicLibrary library = new MusicLibrary();
        String[] shortOnes = {Phone.put("e/split/59.mp3", Phone.mp3(59, "Fifty-nine", "S")),
                Phone.put("e/split/nolength.mp3", new byte[1024000])};
        String[] longOnes = {Phone.put("e/split/60.mp3", Phone.mp3(60, "Sixty", "S")),
                Phone.put("e/split/big.mp3", new byte[1024001]), Phone.put("e/split/30.wav", wav(30))};
        for (int i = 0; i < shortOnes.length; i++) {
            assertTrue(library.addSong(new MediaFile(shortOnes[i])));
            assertTrue(shortOnes[i], has(library.getShortSongs(), shortOnes[i]));
        }
        for (int i = 0; i < longOnes.length; i++) {
            assertTrue(library.addSong(new MediaFile(longOnes[i])));
            assertTrue(longOnes[i], has(library.getAllSongs(), longOnes[i]));
            assertFalse(longOnes[i], has(library.getShortSongs(), longOnes[i]));
        }
    }

    @Test
    public void aPlaylistIsWrittenAsAnM3uFileAndReadBack() throws IOException {
        User.waitForMainScreen();
        String list = GlobalState.storageRoot + "KuGou/kugouplaylist/Written.m3u";
        MusicLibrary library = new MusicLibrary();
        library.addSong(new MediaFile(Phone.put("e/m3u/one.mp3", Phone.mp3(70, "One", "S"))));
        library.addSong(new MediaFile(Phone.put("e/m3u/two.mp3", Phone.mp3(70, "Two", "S"))));
        library.createPlaylist(list);
        library.addToPlaylist(new MediaFile("e/m3u/two.mp3"), list);
        library.addToPlaylist(new MediaFile("e/m3u/one.mp3"), list);
        library.savePlaylistOrAll(list);
        assertEquals("#EXTM3U\ne/m3u/two.mp3\ne/m3u/one.mp3\n",
                new String(Files.readAllBytes(new File(Phone.storage(), list).toPath()), "UTF-8"));

        MusicLibrary next = new MusicLibrary();
        next.loadPlaylistFile(list);
        Vector songs = next.getPlaylistSongs(list);
        assertEquals(2, songs.size());
        assertEquals("e/m3u/two.mp3", ((MediaFile) songs.elementAt(0)).getPath());
        assertEquals("e/m3u/one.mp3", ((MediaFile) songs.elementAt(1)).getPath());
        assertTrue("the songs of a list join the library", has(next.getAllSongs(), "e/m3u/one.mp3"));

        // comment lines are skipped, paths off the phone's roots are left out
        String other = GlobalState.storageRoot + "KuGou/kugouplaylist/Other.m3u";
        Phone.put(other, "#EXTM3U\n#EXTINF:70,Two\ne/m3u/two.mp3\nx:/elsewhere.mp3\n".getBytes("UTF-8"));
        next.loadPlaylistFile(other);
        assertEquals(1, next.getPlaylistSongs(other).size());
        assertTrue(next.getPlaylistNames().contains(other));
    }

    @Test
    public void theLibraryIsWrittenToKugouDbAndReadBack() throws IOException {
        User.waitForMainScreen();
        String list = GlobalState.storageRoot + "KuGou/kugouplaylist/Kept.m3u";
        MusicLibrary library = new MusicLibrary();
        library.addSong(new MediaFile(Phone.put("e/db/tagged.mp3", Phone.mp3(75, "Tagged", "Singer"))));
        library.addSong(new MediaFile(Phone.put("e/db/plain.mp3", Phone.mp3(80, null, null))));
        library.addSong(new MediaFile(Phone.put("e/db/ring.mp3", Phone.mp3(10, "Ring", "Singer"))));
        library.createPlaylist(list);
        library.addToPlaylist(new MediaFile("e/db/plain.mp3"), list);
        library.saveAll();

        MusicLibrary next = new MusicLibrary();
        assertTrue(next.loadSaved());
        assertEquals(library.getAllSongs(), next.getAllSongs());
        assertEquals(library.getShortSongs(), next.getShortSongs());
        MediaFile before = song(library.getAllSongs(), "e/db/tagged.mp3");
        MediaFile after = song(next.getAllSongs(), "e/db/tagged.mp3");
        assertEquals("Tagged", after.getTitle());
        assertEquals("Singer", after.getArtist());
        assertEquals(before.getDuration(), after.getDuration());
        assertEquals(before.getFileSize(), after.getFileSize());
        assertEquals(list, next.getPlaylistNames().elementAt(0));
        assertEquals(1, next.getPlaylistSongs(list).size());
    }
}
