import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The alarm of Settings ("Настройка будильника"), kept in the store "alarmClock" and read at start-up. */
@RunWith(InPhone.class)
public class AlarmTest {
    @Test
    public void theAlarmSetInSettingsRingsAtItsTimeAfterARestart() throws Exception {
        openAlarmToggle();
        int[] time = User.nextMinute();
        User.press(-5); // on: the editor
        assertTrue(settings().alarmEditing);
        User.typeTime(time[0], time[1]);
        User.press(-5);
        assertFalse(settings().alarmEditing);
        long at = GlobalState.alarmTime;

        // a restart: the alarm is not in memory until the start-up reads it and arms it again
        forget();
        final Object[] registered = new Object[2];
        java.lang.reflect.Field registry = javax.microedition.io.PushRegistry.class.getDeclaredField("impl");
        registry.setAccessible(true);
        registry.set(null, java.lang.reflect.Proxy.newProxyInstance(registry.getType().getClassLoader(),
                new Class[] {registry.getType()}, // the host's registry, recording the alarm
                new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                        if (method.getName().equals("registerAlarm"))
                            System.arraycopy(args, 0, registered, 0, 2);
                        return new Long(0);
                    }
                }));
        startUp();
        assertTrue(GlobalState.alarmOn);
        assertEquals(at, GlobalState.alarmTime);
        assertEquals("KuGouPlayer", registered[0]);
        assertEquals(new Long(at), registered[1]);

        for (int i = 0; i < 700 && User.dialog() == null; i++)
            Phone.sleep(100);
        assertTrue("not before its time", System.currentTimeMillis() >= at);
        assertEquals("Включение будильника", User.dialog());
        assertFalse("rung once", GlobalState.alarmOn);
        Phone.sleep(GlobalState.alarmPlayer.getDuration() / 1000 + 1000);
        assertEquals("the alarm sound loops", Player.STARTED, GlobalState.alarmPlayer.getState());
        User.press(-6);
        assertNull(User.dialog());
        assertEquals(Player.CLOSED, GlobalState.alarmPlayer.getState());
    }

    @Test
    public void theAlarmRecordIsWrittenAndReadBackAtStartUp() throws Exception {
        User.waitForMainScreen();
        long at = System.currentTimeMillis() + 3600000L;
        new SaveStore("alarmClock").save(true, at, 7, 45);
        RecordStore store = RecordStore.openRecordStore("alarmClock", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertTrue(in.readBoolean());
        assertEquals(at, in.readLong());
        assertEquals(7, in.readInt());
        assertEquals(45, in.readInt());
        assertEquals(0, in.available());

        forget();
        startUp();
        assertTrue(GlobalState.alarmOn);
        assertEquals(at, GlobalState.alarmTime);
        assertEquals(7, GlobalState.alarmHour);
        assertEquals(45, GlobalState.alarmMinute);
        new SaveStore("alarmClock").save(false, 0L, 7, 45);
        GlobalState.alarmOn = false;
    }

    @Test
    public void theEditorArmsTheAlarmForThatMinuteTodayAndRefusesATimePassed() {
        Assume.assumeTrue(CommonUtils.getSecondsOfDay() < 23 * 3600 + 59 * 60);
        openAlarmToggle();
        User.press(-5);
        User.typeTime(23, 59);
        User.press(-5);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        assertTrue(GlobalState.alarmOn);
        assertEquals(today.getTime().getTime(), GlobalState.alarmTime, 1500);
        assertEquals(23, GlobalState.alarmHour);
        assertEquals(59, GlobalState.alarmMinute);

        User.press(-5); // off
        assertFalse(GlobalState.alarmOn);
        User.press(-5); // on: the editor again, at the time set before
        User.typeTime(0, 0);
        User.press(-5);
        assertTrue(User.dialog().startsWith("Включение будильника может быть осуществлено только"));
        User.press(-6);
        assertTrue(settings().alarmEditing);
        User.press(-7); // cancel: off
        assertFalse(settings().alarmEditing);
        assertFalse(GlobalState.alarmOn);
        assertEquals(0L, GlobalState.alarmTime);
    }

    /** Opens Settings from the player on the page "Дополнительно", the row "Настройка будильника" chosen and off. */
    private static void openAlarmToggle() {
        User.waitForMainScreen();
        GlobalState.alarmOn = false;
        KuGouPlayer.mainCanvas.setScreen(3);
        User.menu("Настройки");
        for (int i = 0; i < 5; i++)
            User.press(-2);
        User.press(-5);
        User.press(-2);
    }

    /** What a new start holds before it reads the alarm. */
    private static void forget() {
        GlobalState.alarmOn = false;
        GlobalState.alarmTime = 0L;
        GlobalState.alarmHour = 0;
        GlobalState.alarmMinute = 0;
    }

    /** The start-up's first loading step (settings, font and alarm stores). */
    private static void startUp() {
        SplashScreen splash = new SplashScreen(null);
        splash.setState(2);
        splash.update();
    }

    private static SettingsScreen settings() {
        return KuGouPlayer.mainCanvas.settingsScreen;
    }
}
