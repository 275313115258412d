import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The download list (screen 10) against the service stand-in: pause, resume, restart, delete, the unfinished downloads at start-up and the resume arithmetic. */
@RunWith(InPhone.class)
public class DownloadListTest {
    static final String SONGS = "http://m.ringportal.example/EntCenter/MusicDown/Down.aspx?packid=1&ID=";

    static byte[] song(String id) {
        service.Catalogue.Song song = service.Catalogue.byId(id);
        return service.Catalogue.mp3(song, song.seconds);
    }

    static File file(String name) {
        return new File(Phone.storage(), "c/" + GlobalState.downloadDir + name);
    }

    /** A download as the portal queues it. */
    static DownloadRecord queue(String id, String name) {
        DownloadRecord record = new DownloadRecord(SONGS + id, GlobalState.storageRoot + GlobalState.downloadDir + name, true);
        assertTrue(CommonUtils.addDownload(GlobalState.downloadManager, record));
        return record;
    }

    static void waitFor(DownloadRecord record, long bytes) {
        for (int i = 0; i < 300 && record.downloadedBytes < bytes; i++)
            Phone.sleep(100);
        Phone.sleep(300);
    }

    /** Opens the download list with its first download chosen. */
    static void openList() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(10);
        for (int i = 0; i < 5 && GlobalState.downloadManager.getNavMode() != 0; i++)
            User.press(-1);
        User.press(-2);
    }

    @Test
    public void pauseResumeRestartAndDelete() throws Exception {
        User.waitForMainScreen();
        DownloadRecord record = queue("1005", "Morning.mp3");
        openList();
        waitFor(record, 40000);
        User.press(-5);
        User.press(-5);
        Phone.sleep(300);
        long paused = record.downloadedBytes;
        Phone.sleep(1500);
        assertEquals("paused", paused, record.downloadedBytes);
        User.press(-5);
        User.press(-5);
        waitFor(record, song("1005").length);
        assertTrue(Arrays.equals(song("1005"), Files.readAllBytes(file("Morning.mp3").toPath())));

        record = queue("1001", "Летний дождь.mp3");
        openList();
        waitFor(record, 60000);
        User.press(-5);
        User.press(-2);
        User.press(-5);
        Phone.sleep(300);
        assertTrue("restarted", record.downloadedBytes < 60000);
        User.press(-5);
        User.press(-2);
        User.press(-2);
        User.press(-5);
        assertEquals(0, GlobalState.downloadManager.getItemCount());
        long deleted = record.downloadedBytes;
        Phone.sleep(1000);
        assertEquals("no longer downloaded", deleted, record.downloadedBytes);
    }

    @Test
    public void unfinishedDownloadsAreOfferedAtStartUp() throws Exception {
        User.waitForMainScreen();
        byte[] whole = song("1004");
        Phone.put("c/" + GlobalState.downloadDir + "Дорога домой.mp3", Arrays.copyOf(whole, 100000));
        DownloadRecord record = new DownloadRecord(SONGS + "1004", GlobalState.storageRoot + GlobalState.downloadDir + "Дорога домой.mp3", true);
        record.downloadedBytes = 100000;
        record.totalBytes = whole.length;
        // as MainCanvas finds it in the saved download list at start-up
        GlobalState.downloadManager.addItem(record);
        GlobalState.askResumeDownloads = true;
        KuGouPlayer.mainCanvas.setScreen(6);
        Phone.sleep(1000);
        assertEquals("Выход1Песня не загружаются, продолжить скачивание?", User.dialog());
        User.press(-6);
        assertEquals(10, KuGouPlayer.mainCanvas.screen);
        waitFor(record, whole.length);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file("Дорога домой.mp3").toPath())));
    }

    @Test
    public void aResumedDownloadAsksForTheRestAndCountsTheWhole() throws Exception {
        User.waitForMainScreen();
        byte[] whole = service.Catalogue.mp3(service.Catalogue.byId("1001"), 20);
        // the file holds more than the count saved: it was written on after the count was kept
        Phone.put("c/" + GlobalState.downloadDir + "ring.mp3", Arrays.copyOf(whole, 34000));
        DownloadRecord record = new DownloadRecord("http://m.ringportal.example/ring/1001-2.mp3", GlobalState.storageRoot + GlobalState.downloadDir + "ring.mp3", true);
        record.downloadedBytes = 30000;
        record.totalBytes = whole.length;
        DownloadManager manager = new DownloadManager(3, 5, null);
        manager.addItem(record);
        manager.selectItem(0, false);
        waitFor(record, whole.length);
        assertEquals(whole.length, record.totalBytes);
        assertEquals(whole.length, record.downloadedBytes);
        assertTrue(record.isComplete());
        assertTrue(Arrays.equals(whole, Files.readAllBytes(file("ring.mp3").toPath())));

        manager.addItem(new DownloadRecord(SONGS + "1002", GlobalState.storageRoot + GlobalState.downloadDir + "Ночной город.mp3", true));
        manager.selectItem(1, false);
        Phone.sleep(1500);
        assertFalse("the service refuses the priced song unpaid, and the worker keeps nothing of the last one", file("Ночной город.mp3").exists());
    }

    @Test
    public void theSavedListHoldsEachUnfinishedDownloadThenTheFinishedOnes() throws Exception {
        User.waitForMainScreen();
        DownloadManager saved = new DownloadManager(3, 5, "downloads-saved");
        saved.addItem(new DownloadRecord(SONGS + "1001", "c/a.mp3", false)); // an order's download: not kept
        DownloadRecord sized = new DownloadRecord(SONGS + "1004", "c/b.mp3", true);
        sized.downloadedBytes = 500; // no size known yet
        saved.addItem(sized);
        DownloadRecord done = new DownloadRecord(SONGS + "1005", "c/c.mp3", true);
        DownloadManager.addCompleted(saved, done);
        saved.saveState();
        DownloadManager loaded = new DownloadManager(3, 5, "downloads-saved");
        loaded.loadState();
        assertEquals(1, loaded.getItemCount());
        assertEquals(sized.sourceUrl, ((DownloadRecord) DownloadManager.getActiveItems(loaded).elementAt(0)).sourceUrl);
        assertEquals(500, ((DownloadRecord) DownloadManager.getActiveItems(loaded).elementAt(0)).downloadedBytes);
        java.lang.reflect.Field finished = DownloadManager.class.getDeclaredField("doneItems");
        finished.setAccessible(true);
        assertEquals(java.util.Arrays.asList(done), finished.get(loaded));
    }

    /** Downloads the answer given into the file name with a manager of its own; the record once its worker has ended. */
    private static DownloadRecord download(String name) {
        DownloadRecord record = new DownloadRecord("http://m.ringportal.example/ring/x.mp3", GlobalState.storageRoot + name, true);
        DownloadManager manager = new DownloadManager(3, 5, null);
        manager.addItem(record);
        manager.selectItem(0, false);
        for (int i = 0; i < 50 && !record.failed && !record.isComplete(); i++)
            Phone.sleep(100);
        return record;
    }

    @Test
    public void anAnswerWithoutALengthIsReadToItsEnd() throws Exception {
        User.waitForMainScreen();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 10000; i++)
            body.append((char) ('a' + i % 26));
        try (Phone.Service service = new Phone.Service("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n" + body)) {
            DownloadRecord record = download("whole.mp3");
            assertTrue(record.isComplete());
            assertEquals(body.toString(), new String(Files.readAllBytes(new File(Phone.storage(), "c/whole.mp3").toPath()), "ISO-8859-1"));

            HttpClient client = new HttpClient();
            client.download("http://m.ringportal.example/ring/x.mp3", GlobalState.accessPoint);
            assertTrue(client.isLoaded());
            assertEquals(body.toString(), new String(client.getData(), "ISO-8859-1"));
        }
    }

    @Test
    public void aDownloadThatCannotBeKeptOrIsCutOffEndsUnfinished() throws Exception {
        User.waitForMainScreen();
        try (Phone.Service service = new Phone.Service("HTTP/1.0 200 OK\r\nContent-Length: 100000\r\n\r\n" + new String(new char[1000]))) {
            DownloadRecord record = download("no/such/folder/x.mp3");
            assertTrue("no file to keep it in", record.failed);
            assertFalse(record.isComplete());

            service.drop = true;
            record = download("cut.mp3");
            assertTrue("the worker ends", record.failed);
            assertFalse(record.isComplete());
        }
    }
}
