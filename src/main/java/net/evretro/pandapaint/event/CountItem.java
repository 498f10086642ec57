/*
 * Event holding one package-visible count, read outside the package through getCount.
 */
package net.evretro.pandapaint.event;

public class CountItem {

    int count;

    public CountItem(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
