import javax.microedition.io.PushRegistry;

/**
 * Arms the alarm read from the "alarmClock" store again at start-up, so that
 * the phone starts the player at that time.
 */
public final class AlarmService {
    public static void restore() {
        if (GlobalState.alarmOn && GlobalState.alarmTime > System.currentTimeMillis()) {
            try {
                PushRegistry.registerAlarm(KuGouPlayer.instance.getClass().getName(), GlobalState.alarmTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
