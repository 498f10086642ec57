/*
 * Event carrying one checked value; the constructor always replaces the false initializer.
 */
package net.evretro.pandapaint.event;

public class CheckedFlag {

    public boolean checked = false;

    public CheckedFlag(boolean checked) {
        this.checked = checked;
    }
}
