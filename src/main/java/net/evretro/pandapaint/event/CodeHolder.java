/*
 * Event that carries one integer code set at construction.
 */
package net.evretro.pandapaint.event;

public class CodeHolder {

    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }

}
