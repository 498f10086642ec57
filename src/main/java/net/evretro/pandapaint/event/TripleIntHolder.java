/*
 * Event carrying integer fields, three of which are filled from the constructor.
 */
package net.evretro.pandapaint.event;

public class TripleIntHolder {

    public int first;

    public int third;

    public int fourth;

    public int second;

    /**
     * Each argument goes to the field of the same name, so new TripleIntHolder(1, 2, 3) sets first
     * 1, second 2, third 3.
     */
    public TripleIntHolder(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
