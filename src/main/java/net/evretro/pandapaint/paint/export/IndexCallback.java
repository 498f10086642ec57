/*
 * Single-method callback that delivers an integer index to its implementer.
 */
package net.evretro.pandapaint.paint.export;

public interface IndexCallback {
    void onIndex(int i);
}
