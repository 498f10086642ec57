/*
 * Event that carries one string text passed to the constructor.
 */
package net.evretro.pandapaint.event;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }

}
