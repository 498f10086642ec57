/*
 * Event that carries one string value passed to the constructor.
 */
package net.evretro.pandapaint.event;

public class StringHolder {

    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
