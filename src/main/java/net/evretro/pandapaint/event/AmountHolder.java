/*
 * Event that carries one integer amount set at construction.
 */
package net.evretro.pandapaint.event;

public class AmountHolder {

    public int amount;

    public AmountHolder(int amount) {
        this.amount = amount;
    }
}
