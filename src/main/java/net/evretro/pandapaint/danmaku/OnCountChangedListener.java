/*
 * Callback that receives a new danmaku count.
 */
package net.evretro.pandapaint.danmaku;

public interface OnCountChangedListener {

    void onCountChanged(int count);
}
