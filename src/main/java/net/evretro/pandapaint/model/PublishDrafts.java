/*
 * Wraps a list of per-work draft texts so the whole set can be stored and read back as one JSON
 * document through Jackson. Each PublishDraftItem ties a work id to its text and the time it was
 * saved.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Unsent publish texts per work, kept as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishDrafts {
    /**
     * Null until it is set or read from JSON, so check for null before adding items.
     */
    private ArrayList<PublishDraftItem> allDrafts;

    public ArrayList<PublishDraftItem> getAllDrafts() {
        return allDrafts;
    }

    public void setAllDrafts(ArrayList<PublishDraftItem> allDrafts) {
        this.allDrafts = allDrafts;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PublishDraftItem {
        /**
         * The work id is kept as a String here, unlike the int workId in CollectWork.
         */
        private String workId;
        private String content;
        private long saveTime;

        public String getWorkId() {
            return workId;
        }

        public void setWorkId(String workId) {
            this.workId = workId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getSaveTime() {
            return saveTime;
        }

        public void setSaveTime(long saveTime) {
            this.saveTime = saveTime;
        }
    }
}
