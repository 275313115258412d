/** A user of the phone, inside it: presses the program's keys and waits for its screens. */
final class User {
    private static Thread display;
    private static javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);

    private User() {
    }

    /**
     * Paints the program's screen as the phone's display does (MicroEmulator's headless display
     * does not paint), so that what the program does while painting happens.
     */
    private static synchronized void showScreen() {
        if (display != null)
            return;
        display = new Thread() {
            public void run() {
                javax.microedition.lcdui.Graphics g = screen.getGraphics();
                while (true) {
                    if (KuGouPlayer.mainCanvas != null)
                        KuGouPlayer.mainCanvas.paint(g);
                    Phone.sleep(60);
                }
            }
        };
        display.setDaemon(true);
        display.start();
    }

    /** Waits until the program has left the splash, confirming the first-start scan when asked. */
    static void waitForMainScreen() {
        showScreen();
        for (int i = 0; i < 300; i++) {
            if (KuGouPlayer.mainCanvas != null && KuGouPlayer.mainCanvas.screen != 1) {
                if (GlobalState.busyDialog == 1 && GlobalState.scanFinished)
                    press(-6);
                else if (GlobalState.busyDialog == 0)
                    return;
            }
            Phone.sleep(100);
        }
        throw new AssertionError("the program did not reach its main screen");
    }

    /** Presses and releases a key, as the phone's keypad does. */
    static void press(int key) {
        hold(key, 50);
    }

    /** Waits until a slide between the main screens has ended. */
    static int screenAfterSlide() {
        Phone.sleep(700);
        return KuGouPlayer.mainCanvas.screen;
    }

    /** The text of the dialog shown, or null; a dialog that slides away counts as gone. */
    static String dialog() {
        for (int i = 0; i < 20 && GlobalState.noticeQueue.hasItems() && GlobalState.noticeQueue.getFirst().state >= 3; i++)
            Phone.sleep(100);
        return GlobalState.noticeQueue.hasItems() ? GlobalState.noticeQueue.getFirst().toString() : null;
    }

    /** Opens the soft-key menu and picks the entries whose titles start so, one level after another. */
    static void menu(String... titles) {
        press(-6);
        for (int i = 0; i < titles.length; i++) {
            for (int n = 0; n < 20 && !GlobalState.popupMenu.getCurrent().getTitle().startsWith(titles[i]); n++)
                press(-2);
            press(-5);
        }
    }

    /** Shows the library screen's home page, going back with the right soft key, its first row chosen. */
    static PlaylistScreen libraryHome() {
        KuGouPlayer.mainCanvas.setScreen(4);
        PlaylistScreen screen = KuGouPlayer.mainCanvas.libraryScreen;
        for (int i = 0; i < 3 && screen.getPage() != 1; i++)
            press(-7);
        while (screen.getMainList().getSelected() > 0)
            press(-1);
        return screen;
    }

    /** Waits until the task behind the busy dialog has ended. */
    static void waitForTask() {
        for (int i = 0; i < 300 && GlobalState.busyDialog != 0; i++)
            Phone.sleep(100);
    }

    /** Types a time of day into the open HH:MM editor: Left to the first digit, then digit, Right, digit... */
    static void typeTime(int hour, int minute) {
        for (int i = 0; i < 3; i++)
            press(-3);
        int[] digits = {hour / 10, hour % 10, minute / 10, minute % 10};
        for (int i = 0; i < 4; i++) {
            press(48 + digits[i]);
            if (i < 3)
                press(-4);
        }
    }

    /** The next minute of the day as {hour, minute}, after waiting out a minute's last seconds and 23:59. */
    static int[] nextMinute() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        while (now.get(java.util.Calendar.SECOND) >= 55 || now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE) == 1439) {
            Phone.sleep(1000);
            now = java.util.Calendar.getInstance();
        }
        now.add(java.util.Calendar.MINUTE, 1);
        return new int[] {now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE)};
    }

    /** The screen shown once the phone has shown one of that type. */
    static javax.microedition.lcdui.Displayable shown(Class type) {
        for (int i = 0; i < 50 && !type.isInstance(KuGouPlayer.display.getCurrent()); i++)
            Phone.sleep(100);
        return KuGouPlayer.display.getCurrent();
    }

    /** A soft key on a form: the phone hands its command to the form's listener. */
    static void command(javax.microedition.lcdui.Displayable screen, javax.microedition.lcdui.Command command) throws Exception {
        java.lang.reflect.Method listener = javax.microedition.lcdui.Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    /**
     * Presses a key of the phone's keypad by its name (LEFT, SELECT...) as MicroEmulator's own keypad does:
     * the phone hands it to a text box being edited, else to the program.
     */
    static void keypad(String name) throws Exception {
        ClassLoader phone = ClassLoader.getSystemClassLoader(); // the emulator's own device, not a copy
        Object device = Class.forName("org.microemu.device.DeviceFactory", true, phone).getMethod("getDevice").invoke(null);
        Object keys = device.getClass().getMethod("getInputMethod").invoke(device);
        for (Object button : (java.util.Vector) device.getClass().getMethod("getButtons").invoke(device))
            if (name.equals(button.getClass().getMethod("getFunctionalName").invoke(button).toString()))
                keys.getClass().getMethod("buttonPressed", button.getClass(), char.class).invoke(keys, button, '\0');
        Phone.sleep(100);
    }

    /** The addresses the program asks the phone to open from now on, as MicroEmulator reports each request. */
    static java.util.List opened() throws Exception {
        final java.util.List urls = new java.util.Vector();
        ClassLoader phone = ClassLoader.getSystemClassLoader(); // the emulator's own messages, not a copy
        Class listener = Class.forName("org.microemu.app.ui.MessageListener", true, phone);
        Object recorder = java.lang.reflect.Proxy.newProxyInstance(phone, new Class[] {listener}, new java.lang.reflect.InvocationHandler() {
            public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                String text = method.getName().equals("showMessage") ? String.valueOf(args[2]) : "";
                if (text.indexOf("URL: ") > 0)
                    urls.add(text.substring(text.indexOf("URL: ") + 5).trim());
                return null;
            }
        });
        Class.forName("org.microemu.app.ui.Message", true, phone).getMethod("addListener", listener).invoke(null, recorder);
        return urls;
    }

    /** Waits, two seconds at most, until the tick of the screen shown has taken the key pressed (a loaded phone ticks late). */
    private static void awaitKeyTaken() {
        try {
            Object[] screens = {canvasField("fullLyricsScreen"), canvasField("playerPanel"), canvasField("libraryScreen"), GlobalState.networkListScreen,
                    GlobalState.ringtoneScreen, canvasField("settingsScreen"), canvasField("aboutScreen"), null, canvasField("downloadListScreen")};
            int shown = KuGouPlayer.mainCanvas.screen - 2;
            Object target = shown >= 0 && shown < screens.length ? screens[shown] : null;
            for (java.lang.reflect.Field key : target == null ? new java.lang.reflect.Field[0] : target.getClass().getDeclaredFields())
                if (key.getName().matches("queuedKey|pendingKey|pressedKey")) {
                    key.setAccessible(true);
                    for (int i = 0; i < 40 && key.getInt(target) != 0; i++)
                        Phone.sleep(50);
                }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the program's canvas, as the phone holds it. */
    static Object canvasField(String name) throws Exception {
        java.lang.reflect.Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(KuGouPlayer.mainCanvas);
    }

    static void hold(int key, long millis) {
        KuGouPlayer.mainCanvas.keyPressed(key);
        awaitKeyTaken();
        Phone.sleep(millis);
        KuGouPlayer.mainCanvas.keyReleased(key);
        Phone.sleep(100);
    }
}
