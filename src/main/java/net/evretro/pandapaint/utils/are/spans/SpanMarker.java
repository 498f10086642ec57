package net.evretro.pandapaint.utils.are.spans;

/**
 * 用于标记自定义的 span
 */
public interface SpanMarker {
}
