/*
 * Event holding a start, a length and an end position.
 */
package net.evretro.pandapaint.event;

public class RangeHolder {

    public int start;

    public int length;

    public int end;

    public RangeHolder(int start, int length, int end) {
        this.start = start;
        // 长度不小于 0
        this.length = Math.max(length, 0);
        // The end is stored as passed, so start 2, length -3, end 5 gives length 0 with end 5.
        this.end = end;
    }

}
