/*
 * Event that carries one boolean flag set from the constructor argument.
 */
package net.evretro.pandapaint.event;

public class BoolFlag {

    public boolean flag;

    public BoolFlag(boolean enabled) {
        this.flag = enabled;
    }

}
