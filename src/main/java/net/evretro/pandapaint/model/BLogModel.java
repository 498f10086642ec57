/*
 * Jackson-bound batch of per-work count records for one user, with a creation time for the whole
 * batch. add appends one item, addAll merges another batch and clear empties the batch. All three
 * work on the same list instance.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Replay stroke-count logs of one user, kept as JSON until uploaded (api/log/upload type 2).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BLogModel {
    private int userId;
    private long createTime;
    /**
     * Starts as an empty list so that add works on a fresh object. setData, or JSON with an
     * explicit null, replaces it; add, addAll and clear need it to be non-null.
     */
    private ArrayList<BLogItem> data = new ArrayList<>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public ArrayList<BLogItem> getData() {
        return data;
    }

    public void setData(ArrayList<BLogItem> data) {
        this.data = data;
    }

    public void add(BLogItem item) {
        data.add(item);
    }

    public void addAll(BLogModel other) {
        // Appends the other batch's items after this batch's own items and keeps duplicates. The
        // other batch's userId and createTime are not taken over.
        data.addAll(other.getData());
    }

    public void clear() {
        // Empties the list in place, so a list obtained earlier from getData is emptied too.
        data.clear();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BLogItem {
        private String workId;
        /**
         * Each item carries its own userId in addition to the batch's userId.
         */
        private int userId;
        private int count;
        private long time;

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
