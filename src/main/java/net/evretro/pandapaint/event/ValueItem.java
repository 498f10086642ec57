package net.evretro.pandapaint.event;

public class ValueItem {

    public static int totalCount;
    public static int defaultValue = 1;

    private int value = -1;

    /**
     * This always overwrites the -1 initializer, so getValue never returns it.
     */
    public ValueItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
