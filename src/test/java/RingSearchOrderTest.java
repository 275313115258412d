import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The ringtone of the playing song (key '#', LyricsPanel) and its order: the service cuts it from
 * the third of the song played; free it is downloaded, priced it is ordered by URL, by SMS or in
 * two steps, and refused unless paid.
 */
@RunWith(InPhone.class)
public class RingSearchOrderTest {
    static final String[] FILES = {"rain.mp3", "night.mp3", "wind.mp3"};
    static final String OK = "订购成功，已添加到下载列表";
    static final String FAILED = "订购失败!";

    /** The service's songs 1001 (free), 1002 (2 yuan) and 1003 (1 yuan), 300 s each. */
    static void beforeStart() throws Exception {
        for (int i = 0; i < FILES.length; i++)
            Phone.put("c/music/" + FILES[i], service.Catalogue.mp3((service.Catalogue.Song) service.Catalogue.SONGS.get(i), 300));
    }

    @Before
    public void player() {
        User.waitForMainScreen();
        GlobalState.ringSearchPanel.reset();
        for (int i = 0; i < 5 && User.dialog() != null; i++)
            User.press(-6);
        KuGouPlayer.mainCanvas.setScreen(3);
        Phone.sleep(700);
    }

    @Test
    public void aFreeRingtoneOfThePlayingSongIsDownloaded() throws Exception {
        String song = Phone.put(GlobalState.storageRoot + GlobalState.downloadDir + "Летний дождь.mp3", new byte[] {1, 2, 3});
        String offer = search("rain.mp3", 0);
        assertTrue(offer, offer.startsWith("Рингтон: часть 1 из 3\n歌曲名:\nЛетний дождь\nИсполнитель:\nАнна\nЦена (юань):\n0"));
        User.press(-6);
        assertEquals("Бесплатно「Летний дождь」Добавлено в загрузку", User.dialog());
        assertEquals("the service's ringtone", ringtone("1001"), Phone.downloaded(GlobalState.storageRoot + GlobalState.downloadDir + "Летний дождь1.mp3", ringtone("1001")));
        assertEquals("a song of the same name is kept", 3, Phone.downloaded(song, 3));
        User.press(-6);
        assertTrue("the bar is gone", !GlobalState.ringSearchPanel.active);
    }

    @Test
    public void aPricedRingtoneOrderedByUrlOrInTwoStepsIsQueuedOnlyWhenPaid() throws Exception {
        search("night.mp3", 0);
        assertEquals("unpaid", FAILED, order());
        User.press(-6);
        assertTrue("closed", !GlobalState.ringSearchPanel.active);
        int queued = GlobalState.downloadManager.getItemCount();
        search("night.mp3", 2);
        assertEquals(FAILED, order());
        User.press(-6);
        assertEquals(queued, GlobalState.downloadManager.getItemCount());

        Phone.paid().add("1002-1");
        Phone.paid().add("1002-3");
        search("night.mp3", 0);
        assertEquals(OK, order());
        User.press(-6);
        assertEquals("paid: downloaded", ringtone("1002"), Phone.downloaded(GlobalState.storageRoot + GlobalState.ringDir + "Ночной город.mp3", ringtone("1002")));
        search("night.mp3", 2);
        assertEquals("the second answer read", OK, order());
        User.press(-6);
    }

    @Test
    public void anSmsOrderSendsItsTextAndItsRingtoneIsRefusedUnpaid() throws Exception {
        search("wind.mp3", 1);
        assertEquals("sent at once, at 1 yuan", OK, order());
        User.press(-6);
        search("night.mp3", 1);
        order();
        TextBox text = (TextBox) User.shown(TextBox.class);
        assertEquals("the text to confirm, at 2 yuan", "KG 1002-2", text.getString());
        User.command(text, LyricsPanel.getConfirmCommand());
        for (int i = 0; i < 50 && !GlobalState.ringSearchPanel.showDialog; i++)
            Phone.sleep(100);
        assertEquals(OK, LyricsPanel.getDialog(GlobalState.ringSearchPanel).toString());
        User.press(-6);

        List sent = Files.readAllLines(org.microemu.cldc.sms.Connection.outbox().toPath());
        assertEquals("sms://106651003\tKG 1003-2", sent.get(sent.size() - 2));
        assertEquals("sms://106651002\tKG 1002-2", sent.get(sent.size() - 1));
        DownloadRecord record = (DownloadRecord) DownloadManager.getActiveItems(GlobalState.downloadManager).lastElement();
        assertTrue(record.sourceUrl.indexOf("ID=1002-2&") > 0);
        Phone.sleep(2000);
        assertEquals("the service refuses the file", 0, record.downloadedBytes);
    }

    @Test
    public void aTitleTheServiceDoesNotKnowGetsItsAnswer() throws Exception {
        play("rain.mp3", 0);
        User.press(35);
        User.press(-2); // any other key: the title and singer to search for
        Form form = (Form) User.shown(Form.class);
        ((TextField) form.get(0)).setString("Тишина");
        User.command(form, LyricsPanel.getConfirmCommand());
        User.press(-6);
        assertEquals("Рингтон «Тишина» не найден", dialog(null));
        User.press(-6);
        assertTrue(!GlobalState.ringSearchPanel.active);
    }

    @Test
    public void anEmptyAnswerToTheSearchEndsInItsFailure() throws Exception {
        play("rain.mp3", 0);
        User.press(35);
        java.lang.reflect.Field result = LyricsPanel.class.getDeclaredField("resultState");
        result.setAccessible(true);
        try (Phone.Service service = new Phone.Service("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n")) {
            User.press(-6);
            for (int i = 0; i < 50 && result.getInt(GlobalState.ringSearchPanel) != -3; i++)
                Phone.sleep(100);
        }
        assertEquals("«Неудача!» shown", -3, result.getInt(GlobalState.ringSearchPanel));
        User.press(-6);
    }

    /** The dialog for what OrderResponseParser reads: the offer for code 0, the service's text for 900002 and 102, else its own. */
    @Test
    public void theDialogFollowsTheAnswersCode() throws Exception {
        assertEquals("Часть 1\n歌曲名:\nS\nИсполнитель:\nB\nЦена (юань):\n1.05",
                answer("<errcode val=\"0\"/><orderinfo explain=\"Часть 1\" songname=\"S\" singername=\"B\" price=\"105\"/><msg val=\"1\"/>"));
        assertEquals("later", answer("<errcode val=\"900002\" desc=\"later\"/>"));
        assertEquals("busy", answer("<errcode val=\"102\" desc=\"busy\"/>"));
        assertEquals("Заказать неудалось", answer("<errcode val=\"300001\" desc=\"no\"/>"));
    }

    private static String answer(String xml) throws Exception {
        OrderResponseParser parser = new OrderResponseParser();
        parser.parse(new java.io.ByteArrayInputStream(("<result>" + xml + "</result>").getBytes("UTF-8")));
        LyricsPanel panel = new LyricsPanel();
        LyricsPanel.handleOrderInfo(panel, parser.getInfo());
        return LyricsPanel.getDialog(panel).toString();
    }

    /** Plays the file from the third (0..2) of its 300 s; '#' and OK: the text of the order dialog. */
    private static String search(String file, int third) {
        play(file, third);
        User.press(35);
        assertTrue("the ringtone bar", GlobalState.ringSearchPanel.active);
        User.press(-6);
        return dialog(null);
    }

    private static void play(String file, int third) {
        MusicLibrary audio = MainCanvas.getAudio(KuGouPlayer.mainCanvas);
        audio.selectList("allmusic*", 0);
        for (int i = 0; audio.getCurrentSong() == null || !audio.getCurrentSong().getPath().endsWith(file); i++)
            audio.playAt(i);
        Phone.sleep(500);
        audio.seekTo((third * 100 + 10) * 1000000L);
    }

    /** OK on the order dialog: the text of the order's result. */
    private static String order() {
        ScrollablePanel offer = LyricsPanel.getDialog(GlobalState.ringSearchPanel);
        User.press(-6);
        return dialog(offer);
    }

    /** The text of the panel's dialog once it shows one other than before. */
    private static String dialog(ScrollablePanel before) {
        for (int i = 0; i < 100 && (!GlobalState.ringSearchPanel.showDialog || LyricsPanel.getDialog(GlobalState.ringSearchPanel) == before); i++)
            Phone.sleep(100);
        return GlobalState.ringSearchPanel.showDialog ? LyricsPanel.getDialog(GlobalState.ringSearchPanel).toString() : null;
    }

    /** The service's ringtone of the song: a third of it. */
    private static long ringtone(String id) {
        service.Catalogue.Song song = service.Catalogue.byId(id);
        return service.Catalogue.mp3(song, song.seconds / 3).length;
    }

    /** The length of the file (under the phone's storage root) once it has that length or after 5 s. */
}
