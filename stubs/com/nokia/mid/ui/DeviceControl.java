package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI backlight control (com.nokia.mid.ui.DeviceControl), a device
 * that MicroEmulator does not have: it keeps the level the program sets and prints each change.
 */
public class DeviceControl {
    private static int level = 100;

    public static void setLights(int num, int lightLevel) {
        if (lightLevel != level)
            System.out.println("backlight " + num + ": " + lightLevel);
        level = lightLevel;
    }
}
