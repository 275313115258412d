import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Start-up and the main screens, used with the keys as on the phone. */
@RunWith(InPhone.class)
public class MainScreensTest {
    @Test
    public void startUpLoadsTheSettingsAndShowsTheLastMainScreen() {
        User.waitForMainScreen();
        assertEquals("first start: the player", 3, KuGouPlayer.mainCanvas.screen);
        assertEquals(50, GlobalState.volume);
        assertEquals(5, GlobalState.basicTexts[5] == null ? 0 : SkinLoader.readDelimitedLines("lang/logo.txt", '\r').length);

        // what the exit saves is what the next start loads
        GlobalState.volume = 70;
        RecordStores.saveSettings();
        GlobalState.volume = 0;
        RecordStores.loadSettings();
        assertEquals(70, GlobalState.volume);
    }

    @Test
    public void leftAndRightSlideAroundTheMainScreens() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        User.press(-3);
        assertEquals(2, User.screenAfterSlide());
        User.press(55);
        assertEquals(6, User.screenAfterSlide());
        User.press(-3);
        assertEquals(4, User.screenAfterSlide());
        User.press(-3);
        assertEquals(3, User.screenAfterSlide());
        User.press(57);
        assertEquals(4, User.screenAfterSlide());
        User.press(-4);
        assertEquals(6, User.screenAfterSlide());
    }

    @Test
    public void theMenuOpensAndLeadsToItsEntries() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        User.press(-6);
        assertTrue(GlobalState.popupMenu.isEnabled());
        for (int i = 0; i < 5; i++)
            User.press(-2);
        assertEquals("Настройки", GlobalState.popupMenu.getCurrent().getTitle());
        User.press(-5);
        assertEquals(7, KuGouPlayer.mainCanvas.screen);
        User.press(-7);
        assertEquals(3, KuGouPlayer.mainCanvas.screen);

        User.press(-6);
        User.press(-5); // "Управление", its first entries are the player's keys
        for (int i = 0; i < 5; i++)
            User.press(-2);
        int volume = GlobalState.volume;
        User.press(-5); // "Громче"
        assertEquals(Math.min(100, volume + 10), GlobalState.volume);
        User.press(-7);
        assertFalse(GlobalState.popupMenu.isEnabled());

        User.press(-6);
        User.press(-1); // the last entry, "Выход"
        User.press(-5);
        assertEquals(GlobalState.dialogTexts[12][1], User.dialog());
        User.press(-7);
        assertNull(User.dialog());
    }

    @Test
    public void starTwiceLocksTheKeysAndAnyKeyThenShowsTheNotice() {
        User.waitForMainScreen();
        User.press(42);
        User.press(42);
        assertTrue(GlobalState.keysLocked);
        Notifier.clear();
        int screen = KuGouPlayer.mainCanvas.screen;
        User.press(-4);
        assertEquals("locked keys do nothing", screen, User.screenAfterSlide());
        assertEquals(1, Notifier.count());
        User.press(42);
        User.press(42);
        assertFalse(GlobalState.keysLocked);
    }

    @Test
    public void theBacklightGoesOffAfterTheSetTimeWithoutKeys() throws Exception {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        GlobalState.backlightMode = 0; // lit on the lyrics screen only
        GlobalState.backlightTimeout = 500;
        User.press(-2);
        assertEquals(80, lights());
        Phone.sleep(1200);
        assertEquals(0, lights());
        User.press(-2);
        Phone.sleep(300);
        assertEquals(80, lights());
    }

    /** The level the program last set on the backlight stand-in. */
    private static int lights() throws Exception {
        java.lang.reflect.Field level = com.nokia.mid.ui.DeviceControl.class.getDeclaredField("level");
        level.setAccessible(true);
        return level.getInt(null);
    }

    @Test
    public void upAndDownScrollTheDialogShownWhileAnotherWaits() throws Exception {
        User.waitForMainScreen();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 100; i++)
            text.append("слово ");
        ScrollablePanel shown = new ScrollablePanel("1", text.toString(), "Ок", "Назад", SkinLoader.messageBoxValues[0]);
        GlobalState.noticeQueue.addItem(shown);
        GlobalState.noticeQueue.addItem(new ScrollablePanel("2", text.toString(), "Ок", "Назад", SkinLoader.messageBoxValues[0]));
        Phone.sleep(500);
        User.press(-2);
        java.lang.reflect.Field line = ScrollablePanel.class.getDeclaredField("scrollLine");
        line.setAccessible(true);
        assertEquals(1, line.getInt(shown));
        User.press(-7);
        User.press(-7);
        assertNull(User.dialog());
    }

    @Test
    public void zeroAsksBeforeHidingTheProgram() {
        User.waitForMainScreen();
        User.press(48);
        assertEquals(GlobalState.dialogTexts[24][1], User.dialog());
        User.press(-6); // Display.setCurrent(null): MicroEmulator keeps the window
        assertNull(User.dialog());
    }
}
