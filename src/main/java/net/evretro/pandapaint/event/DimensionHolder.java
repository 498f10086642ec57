/*
 * Event that carries an integer width and height, both stored without checks.
 */
package net.evretro.pandapaint.event;

public class DimensionHolder {

    public int width;

    public int height;

    public DimensionHolder(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
