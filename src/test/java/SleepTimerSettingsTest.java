import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The sleep timer's HH:MM editor in Settings ("Дополнительно"): the time of day it arms, and switching it off. */
@RunWith(InPhone.class)
public class SleepTimerSettingsTest {
    @Test
    public void theTimeIsKeptInSecondsOfTheDayAndATimeAlreadyPassedWaitsForTomorrow() {
        openExtraSettings();
        User.press(-5); // "Спящий режим" on: the editor
        assertTrue(settings().sleepEditing);
        User.typeTime(23, 58);
        User.press(-1); // up on the last digit: 23:59
        User.press(-5);
        assertFalse(settings().sleepEditing);
        assertTrue(GlobalState.sleepTimerOn);
        assertEquals(23 * 3600 + 59 * 60, GlobalState.sleepTime);
        assertEquals("later today", CommonUtils.getSecondsOfDay() >= 23 * 3600 + 59 * 60, GlobalState.sleepTimeTomorrow);

        User.press(-5); // off
        User.press(-5); // on again
        User.typeTime(0, 0);
        User.press(-5);
        assertEquals(0, GlobalState.sleepTime);
        assertTrue("already passed today: tomorrow", GlobalState.sleepTimeTomorrow);
        Phone.sleep(1000);
        assertTrue("the program goes on", GlobalState.sleepTimeTomorrow && GlobalState.running);
    }

    @Test
    public void switchingItOffInSettingsDisarmsIt() {
        openExtraSettings();
        byte[] menu = GlobalState.popupMenu.getData();
        User.press(-5);
        User.typeTime(23, 59);
        User.press(-5);
        assertSame("the settings' own menu again", menu, GlobalState.popupMenu.getData());
        assertTrue(GlobalState.sleepTimerOn);
        assertTrue("marked in the player menu", GlobalState.toggleItemStates[1]);
        User.press(-5); // off
        assertFalse(settings().sleepEditing);
        assertFalse(GlobalState.sleepTimerOn);
        assertFalse(GlobalState.toggleItemStates[1]);
    }

    /** Opens Settings from the player, on the page "Дополнительно", its first row "Спящий режим" chosen and off. */
    private static void openExtraSettings() {
        User.waitForMainScreen();
        GlobalState.sleepTimerOn = false;
        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Настройки");
        for (int i = 0; i < 5; i++)
            User.press(-2);
        User.press(-5);
    }

    private static SettingsScreen settings() {
        return KuGouPlayer.mainCanvas.settingsScreen;
    }
}
