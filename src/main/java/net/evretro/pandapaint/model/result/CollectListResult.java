/*
 * Reads a list of CollectWork entries and a count on top of the ResultBase fields. Each entry has
 * a work id, a creation time and the nested Work object.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.work.Work;

/**
 * Reply of api/collect/getUserCollectsV2.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CollectListResult extends ResultBase {
    /**
     * Starts as an empty list, so getCollect is non-null unless the JSON holds an explicit null or
     * setCollect receives null.
     */
    private ArrayList<CollectWork> collect = new ArrayList<>();
    /**
     * Read as a separate number from the reply, and nothing here ties it to collect.size().
     */
    private int count;

    public ArrayList<CollectWork> getCollect() {
        return collect;
    }

    public void setCollect(ArrayList<CollectWork> collect) {
        this.collect = collect;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CollectWork {
        /**
         * workId is kept beside the nested work, so the id is still there if work is null.
         */
        private int workId;
        private String createTime;
        private Work work;

        public int getWorkId() {
            return workId;
        }

        public void setWorkId(int workId) {
            this.workId = workId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public Work getWork() {
            return work;
        }

        public void setWork(Work work) {
            this.work = work;
        }
    }
}
