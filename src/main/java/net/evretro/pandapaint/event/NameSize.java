/*
 * Event that pairs a string name with an integer size.
 */
package net.evretro.pandapaint.event;

public class NameSize {

    public String name;

    public int size;

    public NameSize(String name, int size) {
        this.name = name;
        this.size = size;
    }

}
