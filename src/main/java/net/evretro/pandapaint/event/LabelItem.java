/*
 * Event that carries a boolean active state, a string label and an integer priority.
 */
package net.evretro.pandapaint.event;

public class LabelItem {

    public boolean active;

    public String label;

    public int priority;

    public LabelItem(boolean active, String label, int priority) {
        this.active = active;
        this.label = label;
        this.priority = priority;
    }

}
