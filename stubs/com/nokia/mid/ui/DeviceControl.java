package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI backlight control (com.nokia.mid.ui.DeviceControl), a device
 * that MicroEmulator does not have: it keeps the level the program sets and prints it.
 */
public class DeviceControl {
    private static int level = 100;

    public static void setLights(int num, int lightLevel) {
        level = lightLevel;
        System.out.println("backlight " + num + ": " + level);
    }
}
