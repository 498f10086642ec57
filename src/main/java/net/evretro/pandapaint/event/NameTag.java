/*
 * Event type with no fields; only its type is delivered.
 */
package net.evretro.pandapaint.event;

public class NameTag {

    public NameTag(String name) {
    }
}
