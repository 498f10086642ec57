package net.evretro.pandapaint.model;

/**
 * An entry of the group message list (a join request or a group system message), ordered newest first.
 */
public class GroupMsgBase implements Comparable<GroupMsgBase> {
    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int compareTo(GroupMsgBase other) {
        return Long.compare(other.time, time);
    }
}
