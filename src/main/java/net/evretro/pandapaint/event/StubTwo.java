/*
 * Empty base class with no members, extended by DefaultStub and ExtraStub.
 */
package net.evretro.pandapaint.event;

public class StubTwo { }
