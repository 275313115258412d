import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Power saving (player menu, Режимы > Энергосбережение): what it turns off, its restart, its undoing. */
@RunWith(InPhone.class)
public class PowerSaveTest {
    @Test
    public void powerSavingTurnsOffAndCapsUntilChosenAgainAndHoldsOverARestart() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        GlobalState.visualizerOn = GlobalState.toggleItemStates[2] = true; // visualiser
        GlobalState.backgroundMode = 0; // the singer's picture as background
        GlobalState.autoDownload = true; // lyrics and pictures downloaded
        GlobalState.networkEnabled = true; // network
        GlobalState.backlightLevel = 90; // backlight

        User.menu("Режимы", "Энергосбережение");
        assertEquals("Подсказка", GlobalState.noticeQueue.getFirst().getTitle());
        User.press(-6);
        assertNull(User.dialog());
        assertTrue("marked in the menu", GlobalState.toggleItemStates[0]);
        assertFalse(GlobalState.visualizerOn || GlobalState.toggleItemStates[2]);
        assertEquals("the skin as background", 2, GlobalState.backgroundMode);
        assertFalse(GlobalState.autoDownload);
        assertFalse(GlobalState.networkEnabled);
        assertEquals(60, GlobalState.backlightLevel);

        // saved as the exit saves, loaded as the start loads
        RecordStores.saveSettings();
        GlobalState.powerSaveOn = GlobalState.visualizerOn = true;
        GlobalState.savedBacklightLevel = GlobalState.backlightLevel = 0;
        RecordStores.loadSettings();
        assertTrue(GlobalState.toggleItemStates[0]);
        assertFalse(GlobalState.visualizerOn);
        assertEquals(60, GlobalState.backlightLevel);

        User.menu("Режимы", "Энергосбережение");
        assertNull("no question when it is undone", User.dialog());
        assertFalse(GlobalState.toggleItemStates[0]);
        assertTrue(GlobalState.visualizerOn && GlobalState.toggleItemStates[2]);
        assertEquals(0, GlobalState.backgroundMode);
        assertTrue(GlobalState.autoDownload);
        assertTrue(GlobalState.networkEnabled);
        assertEquals(90, GlobalState.backlightLevel);
    }
}
