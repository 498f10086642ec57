/*
 * Empty subclass of StubTwo that adds no members and differs only by type.
 */
package net.evretro.pandapaint.event;

public class ExtraStub extends StubTwo { }
