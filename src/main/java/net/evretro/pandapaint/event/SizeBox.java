/*
 * Event that carries one integer size set at construction.
 */
package net.evretro.pandapaint.event;

public class SizeBox {

    public int size;

    public SizeBox(int size) {
        this.size = size;
    }
}
