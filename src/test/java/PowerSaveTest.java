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
        GlobalState.hasLyrics = GlobalState.selectionFlags[2] = true; // visualiser
        GlobalState.scrollOffset = 0; // the singer's picture as background
        GlobalState.updateNeeded = true; // lyrics and pictures downloaded
        GlobalState.vibrateEnabled = true; // network
        GlobalState.formRows = 90; // backlight

        User.menu("Режимы", "Энергосбережение");
        assertEquals("Подсказка", GlobalState.settingsScreen.getFirst().getTitle());
        User.press(-6);
        assertNull(User.dialog());
        assertTrue("marked in the menu", GlobalState.selectionFlags[0]);
        assertFalse(GlobalState.hasLyrics || GlobalState.selectionFlags[2]);
        assertEquals("the skin as background", 2, GlobalState.scrollOffset);
        assertFalse(GlobalState.updateNeeded);
        assertFalse(GlobalState.vibrateEnabled);
        assertEquals(60, GlobalState.formRows);

        // saved as the exit saves, loaded as the start loads
        RecordStores.saveSettings();
        GlobalState.formChanged = GlobalState.hasLyrics = true;
        GlobalState.formPage = GlobalState.formRows = 0;
        RecordStores.loadSettings();
        assertTrue(GlobalState.selectionFlags[0]);
        assertFalse(GlobalState.hasLyrics);
        assertEquals(60, GlobalState.formRows);

        User.menu("Режимы", "Энергосбережение");
        assertNull("no question when it is undone", User.dialog());
        assertFalse(GlobalState.selectionFlags[0]);
        assertTrue(GlobalState.hasLyrics && GlobalState.selectionFlags[2]);
        assertEquals(0, GlobalState.scrollOffset);
        assertTrue(GlobalState.updateNeeded);
        assertTrue(GlobalState.vibrateEnabled);
        assertEquals(90, GlobalState.formRows);
    }
}
