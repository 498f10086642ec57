/*
 * Event pairing an integer position with a boolean telling whether it is selected.
 */
package net.evretro.pandapaint.event;

public class PositionSelection {

    public int position;

    public boolean selected;

    public PositionSelection(int position, boolean selected) {
        this.position = position;
        this.selected = selected;
    }
}
