import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The update check and feedback of the help pages, and the online link list (screen 5), against the service. */
@RunWith(InPhone.class)
public class OnlinePagesTest {
    @Test
    public void theUpdateCheckOffersTheNewVersionsPage() throws Exception {
        help(2);
        User.press(-5);
        for (int i = 0; i < 50 && !"Доступна новая версия программы. Открыть страницу загрузки?".equals(User.dialog()); i++)
            Phone.sleep(100);
        assertEquals("Доступна новая версия программы. Открыть страницу загрузки?", User.dialog());
        assertEquals("http://3g.player.example/down/kugou25000.jad", GlobalState.updateUrl);
        User.press(-6);
        assertEquals(null, User.dialog());
        User.press(-7);
        User.press(-7);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        help(4);
        User.press(-2); // the content box
        User.press(-5);
        TextBox box = (TextBox) User.shown(TextBox.class);
        box.setString("Хороший плеер");
        AboutScreen about = (AboutScreen) field(MainCanvas.class, "aboutScreen", KuGouPlayer.mainCanvas);
        User.command(box, AboutScreen.getSendCommand(about));
        User.shown(MainCanvas.class);
        User.press(-6);
        for (int i = 0; i < 50 && !about.sent; i++)
            Phone.sleep(100);
        assertTrue("the service took it", about.sent);
        User.press(-5);
        User.press(-7);
        User.press(-7);
    }

    @Test
    public void feedbackSentAgainAfterTheGatewaysPageCarriesItsText() throws Exception {
        User.waitForMainScreen();
        try (Phone.Service service = new Phone.Service("HTTP/1.0 200 OK\r\nContent-Type: text/vnd.wap.wml\r\nContent-Length: 6\r\n\r\n<wml/>",
                "HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 26\r\n\r\n<r><errcode val=\"0\"/></r>")) {
            java.io.InputStream answer = new HttpClient().postForStream("http://g.player.example/newmkg/feedback.aspx", GlobalState.accessPoint, "content=words".getBytes());
            ErrCodeParser parser = new ErrCodeParser();
            parser.parse(answer);
            assertEquals("the second answer read", "0", parser.getResult().getText());
            assertEquals(2, service.requests.size());
            assertTrue(service.requests.get(1).toString(), service.requests.get(1).toString().endsWith("\r\n\r\ncontent=words"));
        }
    }

    @Test
    public void aListFileShorterThanItsHeaderIsRead() throws Exception {
        User.waitForMainScreen();
        String path = GlobalState.storageRoot + GlobalState.categoryFile;
        Phone.put(path, "ok".getBytes("UTF-8"));
        CategoryLoader loader = new CategoryLoader();
        assertTrue(loader.loadCache());
        assertTrue(loader.parse());
        new java.io.File(Phone.storage(), path).delete();
    }

    @Test
    public void theLinkListLoadsAndALinkOpens() throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Онлайн-списки");
        assertEquals(5, KuGouPlayer.mainCanvas.screen);
        User.press(-6); // load it now
        NetworkListScreen links = GlobalState.networkListScreen;
        for (int i = 0; i < 100 && !"Исполнители".equals(links.getWidget().getSelectedItem().getTitle()); i++)
            Phone.sleep(100);
        assertEquals("the service's first category", "Исполнители", links.getWidget().getSelectedItem().getTitle());
        User.press(-5);
        assertEquals("Анна", links.getWidget().getSelectedItem().getTitle());
        java.util.List opened = User.opened();
        User.press(-5);
        User.press(-7); // connect
        assertEquals("http://m.player.example/singer.aspx?name=%D0%90%D0%BD%D0%BD%D0%B0", GlobalState.pendingAdTarget);
        assertEquals(null, User.dialog());
        User.press(-5); // no prompt once connected: the link opens the same way
        for (int i = 0; i < 50 && opened.size() < 2; i++)
            Phone.sleep(100);
        assertEquals(2, opened.size());
        assertTrue(opened.get(0).toString(), opened.get(0).toString().startsWith("http://mkg.player.example/ad.aspx?")
                && opened.get(0).toString().endsWith("&R=" + GlobalState.pendingAdTarget));
        assertEquals(opened.get(0), opened.get(1));
    }

    /** Opens help from the player and chooses the row of its list (2 = the version, 4 = feedback). */
    private static void help(int row) throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Помощь");
        AboutScreen about = (AboutScreen) field(MainCanvas.class, "aboutScreen", KuGouPlayer.mainCanvas);
        while (((Integer) field(AboutScreen.class, "selectedIndex", about)).intValue() != row)
            User.press(-2);
        User.press(-5);
    }

    private static Object field(Class type, String name, Object owner) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
