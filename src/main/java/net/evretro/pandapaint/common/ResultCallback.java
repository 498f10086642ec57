/*
 * Generic callback that reports either one success result of type T or one failure of type E.
 */
package net.evretro.pandapaint.common;

public interface ResultCallback<T, E> {
    void onSuccess(T result);
    void onFailure(E error);
}
