/*
 * Keeps a process-wide list of wrapped objects, capped at 100, filled one at a time and emptied
 * all at once; the instance is made when the entry class loads.
 */
package com.xiaomi.push;

import java.util.LinkedList;

public class BoundedQueue {
    private LinkedList<QueueEntry> entries = new LinkedList<QueueEntry>();

    public static class QueueEntry {
        private static final BoundedQueue instance;
        public String label;
        public Object payload;
        public int type;

        static {
            instance = new BoundedQueue();
        }

        QueueEntry(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    public static BoundedQueue getInstance() {
        return QueueEntry.instance;
    }

    /**
     * Removes one oldest entry; since add inserts singly, the 101st add evicts the first.
     */
    private void trimToLimit() {
        if (this.entries.size() > 100) {
            this.entries.removeFirst();
        }
    }

    public synchronized int size() {
        return this.entries.size();
    }

    public synchronized LinkedList<QueueEntry> drainEntries() {
        LinkedList entries;
        entries = this.entries;
        // The caller gets the old list; later adds go only to the new one.
        this.entries = new LinkedList();
        return entries;
    }

    public synchronized void add(Object obj) {
        this.entries.add(new QueueEntry(0, obj));
        trimToLimit();
    }
}
