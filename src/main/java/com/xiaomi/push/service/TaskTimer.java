/*
 * Runs Runnable jobs after a delay on one dedicated timer thread, using a clock that never moves
 * backwards. schedule stamps each job with a due time from getMonotonicTime and pushes a TaskEntry
 * into a min-heap that the timer thread owns. The thread sleeps on its own monitor and polls with
 * a growing interval, then takes each due entry off the heap and runs it outside the lock. All
 * queue access is guarded by synchronizing on the TimerThread object, while each entry's cancel
 * state is guarded by that entry's lock. quit stops the loop; once the TaskTimer is collected, its
 * finalizer lets the loop exit as soon as the queue is empty.
 */
package com.xiaomi.push.service;

import android.os.SystemClock;

import app.log.api.Logger;

import java.util.concurrent.RejectedExecutionException;

public class TaskTimer {
    /**
     * Held only so that its finalize runs when this TaskTimer becomes unreachable.
     */
    private final TimerFinalizer finalizer;
    private final TimerThread thread;

    /**
     * One scheduled run of a JobTask; executeTime is the due time on the monotonic clock and is
     * set to 0 once the thread has taken the entry to run.
     */
    static class TaskEntry {
        boolean cancelled;
        long executeTime;
        final Object lock = new Object();
        JobTask task;
        int id;

        TaskEntry() {
        }

        void waitFor(long executeTime) {
            synchronized (this.lock) {
            }
        }

        /**
         * Returns true only when the entry was still pending, meaning not yet cancelled and not
         * yet taken by the run loop; a second call returns false.
         */
        public boolean cancel() {
            boolean willRun;
            synchronized (this.lock) {
                willRun = !this.cancelled && this.executeTime > 0;
                this.cancelled = true;
            }
            return willRun;
        }
    }

    /** Binary min-heap of entries ordered by execute time. */
    private static final class TaskQueue {
        /**
         * Only the initial array length, which clear also restores; add doubles the array when it
         * is full, e.g. 256 to 512.
         */
        private int capacity = 256;
        /**
         * Counts entries dropped by removeCancelled and only ever increases.
         */
        private int cancelledCount = 0;
        private int size = 0;
        private TaskEntry[] tasks = new TaskEntry[this.capacity];

        /**
         * Appends at the end and sifts up, so tasks[0] stays the entry with the smallest
         * executeTime.
         */
        public void add(TaskEntry item) {
            if (this.tasks.length == this.size) {
                TaskEntry[] newArray = new TaskEntry[(this.size * 2)];
                System.arraycopy(this.tasks, 0, newArray, 0, this.size);
                this.tasks = newArray;
            }
            this.tasks[this.size] = item;
            this.size = this.size + 1;
            siftUp();
        }

        public void clear() {
            this.tasks = new TaskEntry[this.capacity];
            this.size = 0;
        }

        public boolean isEmpty() {
            return this.size == 0;
        }

        /**
         * Returns null on an empty queue, so callers check isEmpty first.
         */
        public TaskEntry peek() {
            return this.tasks[0];
        }

        /**
         * The last entry fills the hole, then heap order is restored in both directions: siftDown
         * handles an entry that is too late, and the loop below handles one earlier than its new
         * parent. Indexes out of range, including -1 from indexOf, are ignored.
         */
        public void removeAt(int index) {
            if (index >= 0 && index < this.size) {
                TaskEntry[] taskEntryArr = this.tasks;
                int i = this.size - 1;
                this.size = i;
                taskEntryArr[index] = taskEntryArr[i];
                this.tasks[this.size] = null;
                siftDown(index);
                // Skipped when the removed slot was the last one, since nothing was moved into it.
                if (index < this.size) {
                    int parent = (index - 1) / 2;
                    while (index > 0 && this.tasks[index].executeTime < this.tasks[parent].executeTime) {
                        TaskEntry tmp = this.tasks[index];
                        this.tasks[index] = this.tasks[parent];
                        this.tasks[parent] = tmp;
                        index = parent;
                        parent = (index - 1) / 2;
                    }
                }
            }
        }

        public void removeCancelled() {
            for (int i = 0; i < this.size; i++) {
                if (this.tasks[i].cancelled) {
                    this.cancelledCount++;
                    removeAt(i);
                    // Rechecks the same slot, because removeAt has just filled it with another
                    // entry.
                    i--;
                }
            }
        }

        /**
         * Marks every entry with this id as cancelled under its own lock, then drops them all in
         * one pass.
         */
        public void removeById(int id) {
            for (int i = 0; i < this.size; i++) {
                if (this.tasks[i].id == id) {
                    this.tasks[i].cancel();
                }
            }
            removeCancelled();
        }

        /**
         * Matches entries by identity of the JobTask object, not by id.
         */
        public void removeTasks(int limit, JobTask task) {
            for (int i = 0; i < this.size; i++) {
                if (this.tasks[i].task == task) {
                    this.tasks[i].cancel();
                }
            }
            removeCancelled();
        }

        public boolean contains(int id) {
            for (int i = 0; i < this.size; i++) {
                if (this.tasks[i].id == id) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scans the whole backing array, including null slots past size, and returns -1 when the
         * entry is absent.
         */
        private int indexOf(TaskEntry target) {
            for (int i = 0; i < this.tasks.length; i++) {
                if (this.tasks[i] == target) {
                    return i;
                }
            }
            return -1;
        }

        private void siftUp() {
            int index = this.size - 1;
            // At index 0, Java's truncating division gives parent 0, so the entry is compared with
            // itself and the loop stops; e.g. size 4 starts at index 3 with parent 1, then moves
            // to 0.
            int parent = (index - 1) / 2;
            while (true) {
                if (this.tasks[index].executeTime < this.tasks[parent].executeTime) {
                    TaskEntry tmp = this.tasks[index];
                    this.tasks[index] = this.tasks[parent];
                    this.tasks[parent] = tmp;
                    index = parent;
                    parent = (index - 1) / 2;
                } else {
                    return;
                }
            }
        }

        /**
         * Picks the earlier of the two children and swaps while the entry is not earlier than it;
         * equal times also swap.
         */
        private void siftDown(int index) {
            int child = (index * 2) + 1;
            while (child < this.size && this.size > 0) {
                if (child + 1 < this.size && this.tasks[child + 1].executeTime < this.tasks[child].executeTime) {
                    child++;
                }
                if (this.tasks[index].executeTime >= this.tasks[child].executeTime) {
                    TaskEntry tmp = this.tasks[index];
                    this.tasks[index] = this.tasks[child];
                    this.tasks[child] = tmp;
                    index = child;
                    child = (index * 2) + 1;
                } else {
                    return;
                }
            }
        }
    }

    /** Wakes the timer thread when the owning timer is garbage collected. */
    private static final class TimerFinalizer {
        private final TimerThread thread;

        TimerFinalizer(TimerThread thread) {
            this.thread = thread;
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                // The flag is written and notify is called under the same monitor the run loop
                // waits on. finalized only lets run exit once the queue is empty, so pending jobs
                // still execute.
                synchronized (this.thread) {
                    this.thread.finalized = true;
                    this.thread.notify();
                }
            } finally {
                super.finalize();
            }
        }
    }

    private static final class TimerThread extends Thread {
        private boolean cancelled;
        /**
         * Volatile because isStalled reads these fields from other threads without taking the
         * lock.
         */
        private volatile boolean executing = false;
        private boolean finalized;
        private TaskQueue queue = new TaskQueue();
        private volatile long taskStartTime = 0;
        /**
         * Caps each timed wait: it starts at 50 ms, grows by 50 with each wait that finds no due
         * task up to 500, and resets to 50 when a task becomes due.
         */
        private long waitInterval = 50;

        TimerThread(String name, boolean isDaemon) {
            setName(name);
            setDaemon(isDaemon);
            // The thread starts inside the constructor; field initializers such as queue have
            // already run by then.
            start();
        }

        /**
         * Called with this monitor held by scheduleJob, which notify requires; waking the loop
         * lets it see a new, earlier head.
         */
        private void enqueue(TaskEntry task) {
            this.queue.add(task);
            notify();
        }

        public synchronized void cancel() {
            this.cancelled = true;
            this.queue.clear();
            notify();
        }

        public boolean isStalled() {
            // Stalled means one task has been running for more than 600000 ms of uptime.
            return this.executing && SystemClock.uptimeMillis() - this.taskStartTime > 600000;
        }

        @Override
        public void run() {
            while (true) {
                TaskEntry task;
                synchronized (this) {
                    if (this.cancelled) {
                        break;
                    }
                    if (this.queue.isEmpty()) {
                        if (this.finalized) {
                            break;
                        }
                        try {
                            // Waits with no timeout until enqueue, cancel or the finalizer calls
                            // notify.
                            wait();
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    long now = TaskTimer.getMonotonicTime();
                    task = this.queue.peek();
                    long dt;
                    // Reading cancelled and executeTime under the entry lock keeps the two
                    // consistent with a concurrent cancel.
                    synchronized (task.lock) {
                        if (task.cancelled) {
                            this.queue.removeAt(0);
                            continue;
                        }
                        dt = task.executeTime - now;
                    }
                    if (dt <= 0) {
                        this.waitInterval = 50;
                        synchronized (task.lock) {
                            // Uses 0 when the head still carries this task's time; otherwise it
                            // looks up the entry's current position.
                            int index = this.queue.peek().executeTime != task.executeTime ? this.queue.indexOf(task) : 0;
                            if (task.cancelled) {
                                this.queue.removeAt(this.queue.indexOf(task));
                                continue;
                            }
                            task.waitFor(task.executeTime);
                            this.queue.removeAt(index);
                            // Marks the entry as taken, so a later cancel returns false.
                            task.executeTime = 0;
                        }
                    } else {
                        // E.g. dt 2000 with waitInterval 150 waits 150 ms and raises the interval
                        // to 200 before the head is checked again, so a newly scheduled earlier
                        // task is noticed.
                        if (dt > this.waitInterval) {
                            dt = this.waitInterval;
                        }
                        this.waitInterval += 50;
                        if (this.waitInterval > 500) {
                            this.waitInterval = 500;
                        }
                        try {
                            wait(dt);
                        } catch (InterruptedException e2) {
                        }
                        continue;
                    }
                }
                // The task runs outside the timer lock; a failing task stops the timer.
                try {
                    this.taskStartTime = SystemClock.uptimeMillis();
                    this.executing = true;
                    task.task.run();
                    this.executing = false;
                } catch (Throwable e) {
                    synchronized (this) {
                        // Once set, scheduleJob throws IllegalStateException; the rethrown
                        // throwable ends this thread.
                        this.cancelled = true;
                    }
                    throw e;
                }
            }
        }
    }

    public static abstract class JobTask implements Runnable {
        protected int id;

        public JobTask(int id) {
            this.id = id;
        }
    }

    /**
     * timeOffeset holds the monotonic clock value, and lastRealtime holds the last elapsedRealtime
     * reading.
     */
    private static long timeOffeset;
    private static long lastRealtime;

    static {
        // Clamped to 0 so that the clock starts non-negative.
        long now = SystemClock.elapsedRealtime() > 0 ? SystemClock.elapsedRealtime() : 0;
        timeOffeset = now;
        lastRealtime = now;
    }

    public TaskTimer(String name) {
        this(name, false);
    }

    public TaskTimer(String name, boolean isDeamon) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        this.thread = new TimerThread(name, isDeamon);
        this.finalizer = new TimerFinalizer(this.thread);
    }

    /** Returns a clock that only advances when elapsed realtime moves forward. */
    static synchronized long getMonotonicTime() {
        long realtime;
        synchronized (TaskTimer.class) {
            realtime = SystemClock.elapsedRealtime();
            // Only forward steps are added, so a lower reading leaves the clock unchanged; e.g.
            // readings 1000, 900, 950 return 1000, 1000, 1050.
            if (realtime > lastRealtime) {
                timeOffeset += realtime - lastRealtime;
            }
            lastRealtime = realtime;
            realtime = timeOffeset;
        }
        return realtime;
    }

    private void scheduleJob(JobTask task, long delay) {
        synchronized (this.thread) {
            if (this.thread.cancelled) {
                throw new IllegalStateException("Timer was canceled");
            }
            // E.g. delay 5000 at clock 120000 gives 125000. Since delay and the clock are both
            // non-negative here, a negative sum comes only from overflow of a huge delay.
            long when = delay + getMonotonicTime();
            if (when < 0) {
                throw new IllegalArgumentException("Illegal delay to start the TimerTask: " + when);
            }
            TaskEntry entry = new TaskEntry();
            entry.id = task.id;
            entry.task = task;
            entry.executeTime = when;
            this.thread.enqueue(entry);
        }
    }

    /**
     * Drops every pending entry but leaves the thread running, so it still accepts new jobs.
     */
    public void clear() {
        synchronized (this.thread) {
            this.thread.queue.clear();
        }
    }

    /**
     * Sets the cancelled flag and empties the queue; a task that is already running finishes, but
     * later calls to schedule throw.
     */
    public void quit() {
        Logger.logInfo("quit. finalizer:" + this.finalizer);
        this.thread.cancel();
    }

    public void removeById(int id) {
        synchronized (this.thread) {
            this.thread.queue.removeById(id);
        }
    }

    public void removeTasks(int id, JobTask task) {
        synchronized (this.thread) {
            this.thread.queue.removeTasks(id, task);
        }
    }

    /**
     * A delay of 0 makes the job due at once, but it still runs on the timer thread, not on the
     * caller.
     */
    public void schedule(JobTask task, long delay) {
        if (delay < 0) {
            throw new IllegalArgumentException("delay < 0: " + delay);
        }
        scheduleJob(task, delay);
    }

    public void runJob(JobTask task) {
        // The thread check applies only when the log level is below 1; at other levels the task
        // runs on any calling thread.
        if (Logger.getLogLevel() < 1 && Thread.currentThread() != this.thread) {
            Logger.logError("run job outside job job thread");
            throw new RejectedExecutionException("Run job outside job thread");
        }
        // Runs synchronously on the caller, bypassing the queue entirely.
        task.run();
    }

    public boolean isStalled() {
        return this.thread.isStalled();
    }

    /**
     * Matches by id, so a task with the same id that was scheduled twice counts as present while
     * either entry remains.
     */
    public boolean hasTask(int id) {
        boolean contains;
        synchronized (this.thread) {
            contains = this.thread.queue.contains(id);
        }
        return contains;
    }
}
