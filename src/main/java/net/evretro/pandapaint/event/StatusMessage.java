/*
 * Event pairing an integer status with a message; the constructor always replaces the -1
 * initializer.
 */
package net.evretro.pandapaint.event;

public class StatusMessage {

    public int status = -1;

    public String message;

    public StatusMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
