/*
 * Event that carries one integer index set at construction.
 */
package net.evretro.pandapaint.event;

public class IndexBox {

    public int index;

    public IndexBox(int index) {
        this.index = index;
    }
}
