/*
 * Event that carries one boolean enabled value given at construction.
 */
package net.evretro.pandapaint.event;

public class BoolHolder {

    public boolean enabled;

    public BoolHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
