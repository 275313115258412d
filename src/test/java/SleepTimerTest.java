import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The sleep timer set from the player menu: the program leaves at that time of day. */
@RunWith(InPhone.class)
public class SleepTimerTest {
    @Test
    public void theProgramLeavesAtTheTimeSetFromThePlayerMenu() throws InterruptedException {
        User.waitForMainScreen();
        KuGouPlayer.mainCanvas.setScreen(3);
        int[] time = User.nextMinute();
        byte[] menu = GlobalState.popupMenu.getData();
        User.menu("Режимы", "Таймер сна");
        assertTrue("the editor over the player", GlobalState.sleepEditorOverPlayer);
        User.typeTime(time[0], time[1]);
        User.press(-5);
        assertFalse(GlobalState.sleepEditorOverPlayer);
        assertTrue("marked in the menu", GlobalState.toggleItemStates[1]);
        assertSame("the player's menu again", menu, GlobalState.popupMenu.getData());

        Thread loop = mainLoop();
        assertNotNull(loop);
        loop.join(70000);
        assertFalse("the program has left its main loop", loop.isAlive());
        assertEquals("at the minute set", time[0] * 3600 + time[1] * 60, CommonUtils.getSecondsOfDay());
    }

    /** The thread of the program's main loop (MainCanvas.run). */
    private static Thread mainLoop() {
        Thread[] threads = new Thread[200];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            StackTraceElement[] stack = threads[i].getStackTrace();
            for (int j = 0; j < stack.length; j++)
                if (stack[j].getClassName().equals("MainCanvas") && stack[j].getMethodName().equals("run"))
                    return threads[i];
        }
        return null;
    }
}
