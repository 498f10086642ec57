/*
 * Empty marker class with no members; only its type carries meaning.
 */
package net.evretro.pandapaint.event;

public class StubThree {
}
