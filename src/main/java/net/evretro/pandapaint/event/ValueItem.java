/*
 * Event holding one integer value, next to shared SUCCESS and FAILURE constants.
 */
package net.evretro.pandapaint.event;

public class ValueItem {

    /**
     * FAILURE has no initializer, so it is 0, and SUCCESS is 1.
     */
    public static int FAILURE;
    public static int SUCCESS = 1;

    private int value = -1;

    public ValueItem(int value) {
        // Always replaces the -1 initializer, so getValue returns exactly the argument.
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
