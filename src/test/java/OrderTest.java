import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Ordering on the portal screen against the service stand-ins: a ringtone by each order type
 * (SMS, SMS with its text shown, two-step, URL, free), the ring-back tone order and register, a
 * priced song's download. Priced orders are unpaid unless the test marks them paid.
 */
@RunWith(InPhone.class)
public class OrderTest {
    private static ScrollablePanel shown;

    /** The text of the next popup the portal shows. */
    private static String popup() throws Exception {
        Field visible = RingtoneScreen.class.getDeclaredField("popupVisible");
        Field dialog = RingtoneScreen.class.getDeclaredField("popupDialog");
        visible.setAccessible(true);
        dialog.setAccessible(true);
        for (int i = 0; i < 100 && !(visible.getBoolean(PortalTest.portal()) && dialog.get(PortalTest.portal()) != shown); i++)
            Phone.sleep(100);
        shown = (ScrollablePanel) dialog.get(PortalTest.portal());
        return shown.toString();
    }

    /** Opens the row, confirms the info it shows and gives the result shown. */
    private static String order(String row) throws Exception {
        PortalTest.open(row);
        popup();
        User.press(-6);
        String result = popup();
        User.press(-6);
        return result;
    }

    private static String outbox() throws Exception {
        File outbox = org.microemu.cldc.sms.Connection.outbox();
        return outbox.exists() ? new String(Files.readAllBytes(outbox.toPath()), "UTF-8") : "";
    }

    private static void allRingtones() {
        PortalTest.home();
        PortalTest.open("1、Все рингтоны");
        PortalTest.row("1、Летний дождь (припев)");
    }

    private static boolean queued(String url) {
        return DownloadManager.getActiveItems(GlobalState.downloadManager).contains(new DownloadRecord(url, null, true));
    }

    @Test
    public void smsOrderSendsTheTextAndQueuesTheRingtone() throws Exception {
        allRingtones();
        assertEquals("订购成功，已添加到下载列表", order("2、Ночной город (припев)"));
        assertTrue(outbox().contains("sms://10661002\tKG 1002-1\n"));
        assertTrue(queued("http://m.ringportal.example/EntCenter/KgPlayer/RingDown.aspx?ID=1002-1&packid=1"));
        PortalTest.home();
    }

    @Test
    public void smsOrderShowsItsTextFirstWhenAsked() throws Exception {
        allRingtones();
        PortalTest.open("3、Ветер (припев)");
        popup();
        User.press(-6);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) User.shown(javax.microedition.lcdui.TextBox.class);
        assertEquals("KG 1003-1", box.getString());
        User.command(box, RingtoneScreen.getOkCommand(PortalTest.portal()));
        assertEquals("订购成功，已添加到下载列表", popup());
        User.press(-6);
        assertTrue(outbox().contains("sms://10661003\tKG 1003-1\n"));
        PortalTest.home();
    }

    @Test
    public void freeRingtoneIsDownloaded() throws Exception {
        allRingtones();
        PortalTest.open("6、Летний дождь (вступление)");
        popup();
        User.press(-6);
        for (int i = 0; i < 50 && User.dialog() == null; i++)
            Phone.sleep(100);
        assertTrue(User.dialog(), User.dialog().indexOf("Летний дождь (вступление)") > 0);
        User.press(-6);
        byte[] ring = service.Catalogue.mp3(service.Catalogue.byId("1001"), 20);
        assertEquals(ring.length, Phone.downloaded("c/" + GlobalState.ringDir + "Летний дождь (вступление).mp3", ring.length));
        PortalTest.home();
    }

    @Test
    public void twoStepOrderIsRefusedUnpaidAndDownloadedPaid() throws Exception {
        allRingtones();
        assertEquals("订购失败!", order("7、Ночной город (вступление)"));
        Phone.paid().add("1002-2");
        try {
            assertEquals("订购成功，已添加到下载列表", order("7、Ночной город (вступление)"));
        } finally {
            Phone.paid().remove("1002-2");
        }
        byte[] ring = service.Catalogue.mp3(service.Catalogue.byId("1002"), 20);
        assertEquals(ring.length, Phone.downloaded("c/" + GlobalState.ringDir + "Ночной город (вступление).mp3", ring.length));
        PortalTest.home();
    }

    @Test
    public void urlOrderIsRefusedUnpaid() throws Exception {
        allRingtones();
        PortalTest.open("Следующий");
        assertEquals("订购失败!", order("12、Ночной город (целиком)"));
        PortalTest.home();
    }

    @Test
    public void ringBackToneOrderIsRefusedUnpaidAndOffersToRegisterPaid() throws Exception {
        PortalTest.home();
        assertEquals("订购失败!", order("2、Ночной город"));
        Phone.paid().add("1002");
        try {
            assertEquals("订购成功", order("2、Ночной город"));
        } finally {
            Phone.paid().remove("1002");
        }
        assertEquals("the register request answered", "发送消息成功", popup());
        User.press(-6);
        PortalTest.home();
    }

    @Test
    public void aFreeRingBackToneIsOrderedAndTheNextHomeItemShowsItsOwnSectionsInfo() throws Exception {
        PortalTest.home();
        assertEquals("订购成功", order("1、Летний дождь"));
        popup(); // the register request answered
        User.press(-6);
        PortalTest.open("3、Ночной город (припев)"); // the ringtone section's
        String info = popup();
        assertTrue(info, info.indexOf("Размер:\n116.7 kb") > 0); // 119,520 bytes
        User.press(-7);
        PortalTest.home();
    }

    @Test
    public void pricedSongDownloadIsRefusedUnpaid() throws Exception {
        PortalTest.home();
        PortalTest.open("1、Все песни");
        PortalTest.open("2、Ночной город");
        User.press(-2);
        User.press(-5);
        popup();
        User.press(-6);
        assertEquals("订购失败!", popup());
        User.press(-6);
        PortalTest.home();
    }
}
