/*
 * Event that carries a boolean enabled state, a string label and an integer priority.
 */
package net.evretro.pandapaint.event;

public class OptionItem {

    public boolean enabled;

    public String label;

    public int priority;

    public OptionItem(boolean enabled, String label, int priority) {
        this.enabled = enabled;
        this.label = label;
        this.priority = priority;
    }

}
