import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Playing the phone's own songs: the keys of the player, the play modes, the end of a song, start-up. */
@RunWith(InPhone.class)
public class PlaybackTest {
    private static final String[] SONGS = {"e/music/one.mp3", "e/music/two.mp3", "e/music/three.wav"};
    private static MusicLibrary audio;

    /** Three songs of a minute or more (a tagged MP3, an untagged MP3, a WAV), scanned into the library. */
    @Before
    public void songs() throws Exception {
        User.waitForMainScreen();
        if (audio == null) {
            audio = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
            put(SONGS[0], mp3(61, "One"));
            put(SONGS[1], mp3(62, null));
            put(SONGS[2], wav(61));
            audio.reloadLibrary();
            for (int i = 0; i < 100 && !GlobalState.announcePending; i++)
                Phone.sleep(100);
            User.press(53);
            User.press(-7);
            assertEquals("the service's notice, which 5 shows first, is read", null, User.dialog());
        }
        audio.setPlayMode(1);
        KuGouPlayer.mainCanvas.setScreen(3);
    }

    @Test
    public void fireOnASongOfAllSongsPlaysItAndThePlayerShowsIt() throws Exception {
        User.press(-4);
        assertEquals(4, User.screenAfterSlide());
        User.press(-5); // "All songs"
        ListView list = KuGouPlayer.mainCanvas.libraryScreen.getMainList();
        for (int i = 0; i < 5 && !SONGS[2].equals(list.getSelectedItem().getId()); i++)
            User.press(-2);
        User.press(-5);
        assertTrue(audio.isStarted());
        assertEquals(SONGS[2], audio.getCurrentSong().getPath());
        assertEquals(61000000L, audio.getCachedDuration());
        long time = audio.getMediaTime();
        Phone.sleep(1000);
        assertTrue(audio.getMediaTime() - time >= 900000L);

        User.press(-3);
        assertEquals(3, User.screenAfterSlide());
        assertEquals(GlobalState.basicTexts[49] + audio.getCurrentSong().getName(), User.canvasField("currentLine"));
        MediaFile next = (MediaFile) audio.getCurrentList().elementAt(Math.min(2, audio.getCurrentIndex() + 1));
        assertEquals(GlobalState.basicTexts[50] + next.getName(), User.canvasField("nextLine"));
    }

    @Test
    public void fiveAndFireOnThePlayerPauseAndResume() {
        play(0);
        User.press(53);
        Phone.sleep(200);
        assertFalse(audio.isStarted());
        long time = audio.getMediaTime();
        Phone.sleep(500);
        assertEquals("paused: the time stands", time, audio.getMediaTime());
        User.press(53);
        assertTrue(audio.isStarted());
        User.press(-5);
        Phone.sleep(200);
        assertFalse(audio.isStarted());
        User.press(-5);
        assertTrue(audio.isStarted());
        assertTrue(audio.getMediaTime() >= time);
    }

    @Test
    public void aShortPressOfSixOrFourPlaysTheNextOrPreviousSong() {
        play(0);
        User.press(54);
        Phone.sleep(700);
        assertEquals(1, audio.getCurrentIndex());
        assertTrue(audio.isStarted());
        User.press(52);
        Phone.sleep(700);
        assertEquals(0, audio.getCurrentIndex());
        assertTrue(audio.isStarted());
    }

    @Test
    public void holdingSixOrFourSeeksFourSecondsAStepFromTheRelease() {
        play(0);
        audio.seekTo(5000000L);
        KuGouPlayer.mainCanvas.keyPressed(54);
        Phone.sleep(700);
        long paused = audio.getMediaTime();
        Phone.sleep(200);
        assertEquals("the song waits for the release", paused, audio.getMediaTime());
        long target = GlobalState.seekTarget;
        KuGouPlayer.mainCanvas.keyReleased(54);
        assertTrue(target > paused);
        assertEquals(0, (target - paused) % 4000000L);
        Phone.sleep(200);
        assertTrue(audio.isStarted());
        assertEquals(target, audio.getMediaTime(), 400000L);

        KuGouPlayer.mainCanvas.keyPressed(52);
        Phone.sleep(700);
        long back = GlobalState.seekTarget;
        KuGouPlayer.mainCanvas.keyReleased(52);
        Phone.sleep(200);
        assertTrue(back <= target - 4000000L);
        assertEquals(back, audio.getMediaTime(), 400000L);
    }

    @Test
    public void twoAndEightShowTheVolumeThenChangeIt() {
        play(0);
        Phone.sleep(2500); // the volume bar of an earlier press is gone
        int volume = GlobalState.volume;
        User.press(50);
        assertTrue(GlobalState.volumeBarVisible);
        assertEquals("the first press shows the bar", volume, GlobalState.volume);
        User.press(56);
        User.press(56);
        assertEquals(volume - 20, GlobalState.volume);
        assertEquals(volume - 20, audio.getVolume());
        User.press(50);
        assertEquals(volume - 10, audio.getVolume());
    }

    @Test
    public void atTheEndOfASongTheNextOnePlays() {
        play(0);
        audio.seekTo(audio.getCachedDuration() - 300000L);
        for (int i = 0; i < 30 && audio.getCurrentIndex() != 1; i++)
            Phone.sleep(100);
        assertEquals(1, audio.getCurrentIndex());
        assertTrue(audio.isStarted());
        assertTrue(audio.getMediaTime() < 2000000L);
        User.press(53);
        Phone.sleep(200);
        assertFalse("five pauses the song that came next", audio.isStarted());
    }

    @Test
    public void theSettingsPlayModePageSetsTheMode() {
        User.press(-6);
        for (int i = 0; i < 5; i++)
            User.press(-2);
        User.press(-5); // "Settings"
        assertEquals(7, KuGouPlayer.mainCanvas.screen);
        User.press(-5); // "Playback": shuffle off, repeat "Standard"
        User.press(-2);
        User.press(-5);
        User.press(-1);
        User.press(-5); // repeat "Single"
        assertEquals(0, GlobalState.playOrder);
        User.press(-1);
        User.press(-5); // shuffle on
        assertEquals(5, GlobalState.playOrder);
        User.press(-2);
        User.press(-5);
        User.press(-1);
        User.press(-5); // shuffle with repeat "Round"
        assertEquals(3, GlobalState.playOrder);
        User.press(-7);
        User.press(-7);
        assertEquals(3, KuGouPlayer.mainCanvas.screen);
    }

    @Test
    public void theLastSongAndItsPositionComeBackAtStartUp() {
        play(1);
        audio.seekTo(20000000L);
        GlobalState.playOnStart = false; // the settings' auto-start off
        String path = audio.getCurrentSong().getPath();
        exitAndStart();
        assertEquals(path, audio.getCurrentSong().getPath());
        assertFalse(audio.isStarted());
        assertEquals(20000000L, audio.getMediaTime(), 300000L);

        GlobalState.playOnStart = true;
        exitAndStart();
        assertEquals(path, audio.getCurrentSong().getPath());
        assertTrue(audio.isStarted());
        assertEquals(20000000L, audio.getMediaTime(), 500000L);
        GlobalState.playOnStart = false;
    }

    /** Next, previous and the end of a song in each play mode, on a list of three songs. */
    @Test
    public void eachPlayModeHasItsOrder() {
        audio.selectList("allmusic*", 0);
        audio.setPlayMode(0); // repeat one: the keys step and wrap forward, the end plays the song again
        assertOrder(new int[] {0, 1, 2, 0}, new int[] {2, 1, 0, 0});
        assertEquals(2, end(2));
        audio.setPlayMode(1); // sequential: no wrap, the end of the list stops
        assertOrder(new int[] {0, 1, 2, 2}, new int[] {2, 1, 0, 0});
        assertEquals(1, end(0));
        assertEquals(2, end(1));
        assertEquals(2, end(2));
        audio.setPlayMode(2); // loop all
        assertOrder(new int[] {0, 1, 2, 0}, new int[] {0, 2, 1, 0});
        assertEquals(0, end(2));

        for (int mode = 3; mode <= 5; mode++) { // shuffle: each song once a round, back undoes forward
            audio.setPlayMode(mode);
            play(0);
            if (mode == 4 && audio.getNextSongName().equals(audio.getCurrentSong().getName()))
                play(1); // mode 4 walks its order from its cursor, which may point at the song playing
            int[] seen = new int[3];
            for (int i = 0; i < 3; i++) {
                audio.storeNextIndex();
                audio.playPending();
                seen[i] = audio.getCurrentIndex();
            }
            assertTrue(seen[0] != seen[1] && seen[1] != seen[2] && seen[0] != seen[2]);
            audio.storePrevIndex();
            audio.playPending();
            assertEquals(seen[1], audio.getCurrentIndex());
            audio.playNext(); // the end goes on as next does, or repeats the song in mode 5
            assertEquals(mode == 5 ? seen[1] : seen[2], audio.getCurrentIndex());
        }
    }

    /** Starts from the first index, then presses next along the list, then previous back from the last. */
    private static void assertOrder(int[] forward, int[] back) {
        play(forward[0]);
        for (int i = 1; i < forward.length; i++) {
            audio.storeNextIndex();
            audio.playPending();
            assertEquals("next, mode " + GlobalState.playOrder, forward[i], audio.getCurrentIndex());
        }
        play(back[0]);
        for (int i = 1; i < back.length; i++) {
            audio.storePrevIndex();
            audio.playPending();
            assertEquals("previous, mode " + GlobalState.playOrder, back[i], audio.getCurrentIndex());
        }
    }

    /** The song that follows the end of the song at index (what the end of media leads to). */
    private static int end(int index) {
        play(index);
        audio.playNext();
        return audio.getCurrentIndex();
    }

    /** Plays the song at index of all songs, as a FIRE on its row does. */
    private static void play(int index) {
        audio.selectList("allmusic*", 0);
        audio.playAt(index);
        Phone.sleep(100);
    }

    /** What the program saves at exit, then its start-up run again on the saved library. */
    private static void exitAndStart() {
        RecordStores.saveSettings();
        RecordStores.saveState(audio.getMediaTime());
        audio.releasePlayer();
        audio.resetLists();
        SplashScreen splash = new SplashScreen(audio);
        splash.start();
        for (int i = 0; i < 32 + 5; i++)
            splash.update();
        Phone.sleep(100);
    }

    /** Puts a file on the phone (inside the phone, where Phone.write would start another one). */
    private static void put(String path, byte[] data) throws Exception {
        java.io.File file = new java.io.File(Phone.storage(), path);
        file.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /** A silent MPEG-1 Layer III file at 32 kbit/s, 44.1 kHz, with an ID3v1 tag when titled. */
    private static byte[] mp3(int seconds, String title) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = 0x10;
        frame[3] = 0x64;
        for (int i = seconds * 44100 / 1152 + 1; i > 0; i--)
            out.write(frame, 0, frame.length);
        if (title != null) {
            byte[] tag = new byte[128];
            System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
            System.arraycopy(title.getBytes(), 0, tag, 3, title.length());
            out.write(tag, 0, tag.length);
        }
        return out.toByteArray();
    }

    /** A WAV file, 8 kHz 8-bit mono. */
    private static byte[] wav(int seconds) {
        int size = seconds * 8000;
        byte[] data = new byte[44 + size];
        int[] header = {0x46464952, 36 + size, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, size};
        for (int i = 0; i < header.length; i++)
            for (int b = 0; b < 4; b++)
                data[i * 4 + b] = (byte) (header[i] >> (8 * b));
        return data;
    }
}
