/*
 * Callback contract that hands a single int result back to its caller.
 */
package net.evretro.pandapaint.callback;

public interface IntCallback {
    void onResult(int result);
}
