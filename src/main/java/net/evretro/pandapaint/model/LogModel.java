/*
 * Collects watch log items for one user and, by extending ResultBase, also serves as the upload
 * reply. add and addAll append to data, and clear empties the same list in place. Because data
 * starts as an empty list, a new instance, or JSON without the data key, is ready for add at once.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Work watch logs of one user, kept as JSON until uploaded (api/log/upload type 1); also the upload's reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LogModel extends ResultBase {
    private int userId;
    /**
     * Starts empty so that add works on a new object. After setData(null) or a JSON null, add,
     * addAll and clear need a list set again first.
     */
    private ArrayList<LogItem> data = new ArrayList<>();

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<LogItem> getData() {
        return data;
    }

    public void setData(ArrayList<LogItem> data) {
        this.data = data;
    }

    public void add(LogItem item) {
        data.add(item);
    }

    /**
     * Appends the other model's items by reference and leaves that model's list as it was. With 2
     * items here and 3 there, this model ends with 5 and the other keeps 3. The other model's
     * userId is not copied, and other must not be null.
     */
    public void addAll(LogModel other) {
        data.addAll(other.getData());
    }

    public void clear() {
        data.clear();
    }

    /**
     * One watch record. It carries its own userId besides the model's, and nothing here checks
     * that the two match.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LogItem {
        private int workId;
        private int userId;
        private int factionId;
        private int typeId;
        private int paintCount;
        private long watchTime;
        private String occurTime;

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getFactionId() {
            return factionId;
        }

        public void setFactionId(int factionId) {
            this.factionId = factionId;
        }

        public int getTypeId() {
            return typeId;
        }

        public void setTypeId(int typeId) {
            this.typeId = typeId;
        }

        public int getPaintCount() {
            return paintCount;
        }

        public void setPaintCount(int paintCount) {
            this.paintCount = paintCount;
        }

        public long getWatchTime() {
            return watchTime;
        }

        public void setWatchTime(long watchTime) {
            this.watchTime = watchTime;
        }

        public String getOccurTime() {
            return occurTime;
        }

        public void setOccurTime(String occurTime) {
            this.occurTime = occurTime;
        }
    }
}
