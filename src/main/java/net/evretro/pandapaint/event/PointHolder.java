/*
 * Event holding a left and top coordinate pair.
 */
package net.evretro.pandapaint.event;

public class PointHolder {

    /**
     * Private with no setters, so the coordinates cannot change after construction.
     */
    private int left;

    private int top;

    public PointHolder(int left, int top) {
        this.left = left;
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}
