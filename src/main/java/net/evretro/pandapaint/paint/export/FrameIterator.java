/*
 * Contract for pulling frames in order, with a count known in advance.
 */
package net.evretro.pandapaint.paint.export;

/**
 * 帧生成器
 */

public interface FrameIterator<T> {

    T next();

    boolean hasNext();

    int size();
}
