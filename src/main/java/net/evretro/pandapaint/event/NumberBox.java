/*
 * Event that carries one integer number set at construction.
 */
package net.evretro.pandapaint.event;

public class NumberBox {

    public int number;

    public NumberBox(int number) {
        this.number = number;
    }
}
