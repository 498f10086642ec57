/*
 * Global click debounce: tryClick returns true only when more than 400 ms have passed since the
 * last accepted click. Only accepted clicks reset the shared static timestamp.
 */
package net.evretro.pandapaint.helpers;

public class ClickThrottle {
    private static long lastClickTime;

    public static boolean tryClick() {
        long now = System.currentTimeMillis();
        boolean result = now - lastClickTime > 400;
        if (result) {
            lastClickTime = now;
        }
        return result;
    }
}
