/*
 * Event that carries an integer count and a boolean enabled flag together.
 */
package net.evretro.pandapaint.event;

public class CountFlag {

    public int count;

    public boolean enabled;

    public CountFlag(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }
}
