/*
 * A fixed DanmuSource for one work: it returns the work id given at construction and always
 * reports type 3, which goes into each page request.
 */
package net.evretro.pandapaint.danmaku;

public class WorkDanmuSource implements DanmuSource {

    private int workId;

    public WorkDanmuSource(int workId) {
        this.workId = workId;
    }

    @Override
    public int getWorkId() {
        return workId;
    }

    @Override
    public int getType() {
        return 3;
    }
}
