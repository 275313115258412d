import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Help and about (screen 8, menu "Помощь"): its pages and their keys. */
@RunWith(InPhone.class)
public class HelpTest {
    @Test
    public void thePagesOpenAndLeftRightAndBackMoveBetweenThem() throws Exception {
        open(0);
        assertEquals("the help picture", 2, get("page"));
        User.press(-3);
        assertEquals(2, get("page"));
        User.press(-4);
        assertEquals("developer info", 3, get("page"));
        for (int i = 0; i < GlobalState.aboutLines.length; i++)
            assertTrue(GlobalState.aboutLines[i], GlobalState.aboutLines[i].indexOf('：') > 0);
        User.press(-4);
        assertEquals("the version", 4, get("page"));
        ApiUrls.startupClient = null;
        User.press(-5);
        assertNotNull("its key starts the update check", ApiUrls.startupClient);
        for (int i = 0; i < 50 && User.dialog() == null; i++)
            Phone.sleep(100);
        User.press(-7); // "no" to the service's new version
        User.press(-4);
        User.press(-4);
        User.press(-4);
        assertEquals("the feedback page is the last", 6, get("page"));
        User.press(-7);
        assertEquals("back to the list", 1, get("page"));
        assertEquals("on the page left", 4, get("selectedIndex"));
        User.press(-7);
        assertEquals(3, KuGouPlayer.mainCanvas.screen);
    }

    @Test
    public void upAndDownScrollTheHelpTextToItsEnd() throws Exception {
        open(3);
        assertEquals(5, get("page"));
        User.press(-1);
        assertEquals(0, get("scrollOffset"));
        int offset;
        do {
            offset = get("scrollOffset");
            User.press(-2);
        } while (get("scrollOffset") < offset);
        assertTrue("scrolled", offset < 0);
        int end = offset + get("contentY");
        int bottom = GlobalState.displayHeight - SkinLoader.bottombarBg.getHeight();
        assertTrue("the last line shows above the bottom bar", end <= bottom && end > bottom - 20);
        User.press(-1);
        assertEquals(offset + 20, get("scrollOffset"));
    }

    @Test
    public void theFeedbackBoxesOpenAndComeBack() throws Exception {
        open(4);
        User.press(-5);
        TextBox box = (TextBox) User.shown(TextBox.class);
        assertEquals("Ваша контакт. информация:", box.getTitle());
        box.setString("\nme@example.com");
        User.command(box, AboutScreen.getSendCommand(about()));
        assertSame(KuGouPlayer.mainCanvas, User.shown(MainCanvas.class));
        assertEquals("\nme@example.com", field("contactAddress"));
        KuGouPlayer.mainCanvas.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()); // its first line is blank

        User.press(-2); // the content box
        User.press(-5);
        box = (TextBox) User.shown(TextBox.class);
        assertEquals("Содержание:", box.getTitle());
        box.setString("words");
        User.command(box, AboutScreen.getBackCommand(about()));
        assertSame(KuGouPlayer.mainCanvas, User.shown(MainCanvas.class));
        assertEquals("back keeps nothing", "", field("contactText"));
    }

    @Test
    public void sendPressedAgainWhileConnectingSendsTheFeedbackOnce() throws Exception {
        open(4);
        AboutScreen.setContactText(about(), "words");
        try (Phone.Service service = new Phone.Service("HTTP/1.0 500 Error\r\n\r\n")) {
            service.delay = 1500; // still connecting when send is pressed again
            User.press(-6);
            for (int i = 0; i < 50 && service.requests.isEmpty(); i++)
                Phone.sleep(100);
            User.press(-6);
            Phone.sleep(3000);
            assertEquals("sent once", 1, service.requests.size());
        } finally {
            for (int i = 0; i < 50 && get("status") != 9; i++)
                Phone.sleep(100);
            User.press(-7); // "not sent"
            AboutScreen.setContactText(about(), "");
        }
    }

    @Test
    public void theRecommendFormsOpenAndComeBack() throws Exception {
        open(1);
        User.press(-5);
        TextBox text = (TextBox) User.shown(TextBox.class);
        assertTrue(text.getString().length() > 0);
        User.command(text, AboutScreen.getNextCommand(about()));
        Form form = (Form) User.shown(Form.class);
        assertEquals("Ваш номер тел:", ((TextField) form.get(0)).getLabel());
        User.command(form, AboutScreen.getBackCommand(about()));
        assertSame(text, User.shown(TextBox.class));
        User.command(text, AboutScreen.getExitCommand(about()));
        assertSame(KuGouPlayer.mainCanvas, User.shown(MainCanvas.class));
    }

    @Test
    public void theRecommendationGoesToTheFriendByTextMessage() throws Exception {
        open(1);
        User.press(-5);
        TextBox text = (TextBox) User.shown(TextBox.class);
        User.command(text, AboutScreen.getNextCommand(about()));
        Form form = (Form) User.shown(Form.class);
        ((TextField) form.get(0)).setString("5551234");
        User.command(form, AboutScreen.getSendCommand(about()));
        assertEquals("Отправлено!", ((javax.microedition.lcdui.Alert) User.shown(javax.microedition.lcdui.Alert.class)).getString());
        java.util.List sent = java.nio.file.Files.readAllLines(org.microemu.cldc.sms.Connection.outbox().toPath());
        assertEquals("sms://5551234\t" + text.getString(), sent.get(sent.size() - 1));
    }

    /** Opens help from the player and chooses the row of the list (0 = the help picture ... 4 = feedback). */
    private static void open(int row) throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Помощь");
        assertEquals(8, KuGouPlayer.mainCanvas.screen);
        while (get("selectedIndex") != row)
            User.press(-2);
        User.press(-5);
    }

    private static AboutScreen about() throws Exception {
        java.lang.reflect.Field screen = MainCanvas.class.getDeclaredField("aboutScreen");
        screen.setAccessible(true);
        return (AboutScreen) screen.get(KuGouPlayer.mainCanvas);
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field field = AboutScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(about());
    }

    private static int get(String name) throws Exception {
        return ((Integer) field(name)).intValue();
    }
}
