import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** What the program asks the service at start-up: the list versions, the splash picture, the location, the notice. */
@RunWith(InPhone.class)
public class StartUpServiceTest {
    @Test
    public void theListVersionsSplashPictureAndLocationComeAtStartUp() throws Exception {
        User.waitForMainScreen();
        for (int i = 0; i < 100 && GlobalState.locationId == null; i++)
            Phone.sleep(100);
        assertEquals("the location of area 0", "1", GlobalState.locationId);
        java.io.InputStream version = FileUtil.openFile(GlobalState.storageRoot + GlobalState.configDir + "version", null);
        assertEquals("the service's list version, kept", '1', version.read());
        version.close();

        java.util.Calendar now = java.util.Calendar.getInstance();
        assertEquals("this month's splash", String.valueOf(now.get(java.util.Calendar.YEAR) * 100 + now.get(java.util.Calendar.MONTH) + 1),
                IconLabel.loadSplashInfo().getId());
        Image splash = IconLabel.loadImage(GlobalState.storageRoot + "KuGou/splash/splash_logo.jpg");
        assertEquals("sized for the screen", 240, splash.getWidth());
        assertEquals(320, splash.getHeight());
        assertTrue("shown at the next start", IconLabel.isSplashValid());
    }

    @Test
    public void theNoticeShowsOnFiveOnceAndItsButtonOpensItsLink() throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        for (int i = 0; i < 100 && !GlobalState.announcePending; i++)
            Phone.sleep(100);
        User.press(53);
        assertTrue(User.dialog(), User.dialog().startsWith("Новые песни в каталоге: Анна - Летний дождь"));
        assertEquals("not shown again", "3", RecordStores.loadAnnounce());
        User.press(-6);
        assertEquals(null, User.dialog());
        assertEquals("its button opens its link", "http://3g.player.example/news.aspx?id=3", GlobalState.announceLinkUrl);
        for (int i = 0; i < 20 && GlobalState.openAnnounceLink; i++)
            Phone.sleep(100);
        assertTrue("opened", !GlobalState.openAnnounceLink);
    }
}
