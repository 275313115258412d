import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Leaving the program from its exit dialog saves its settings. */
@RunWith(InPhone.class)
public class ExitTest {
    @Test
    public void yesOnTheExitDialogSavesAndLeaves() {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        GlobalState.volume = 30;
        User.press(-7);
        assertEquals(GlobalState.dialogTexts[12][1], User.dialog());
        User.press(-6);
        Phone.sleep(1000);
        assertFalse("the main loop has ended", GlobalState.running);
        GlobalState.volume = 0;
        RecordStores.loadSettings();
        assertEquals(30, GlobalState.volume);
    }
}
