/*
 * Records, for several users, which conversations are pinned and when. topItems holds one entry
 * per user id, and each entry's topList pairs a conversation id with a pin time. A lookup for one
 * user scans topItems for the id, then scans its topList for the conversation.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Pinned conversations per user, kept as JSON by ConversationStore.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IMConvTop {
    private ArrayList<IMConvTopItem> topItems;

    public ArrayList<IMConvTopItem> getTopItems() {
        return topItems;
    }

    public void setTopItems(ArrayList<IMConvTopItem> topItems) {
        this.topItems = topItems;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IMConvTopItem {
        /** the user */
        private int id;
        private ArrayList<IMConvTopItemVal> topList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ArrayList<IMConvTopItemVal> getTopList() {
            return topList;
        }

        public void setTopList(ArrayList<IMConvTopItemVal> topList) {
            this.topList = topList;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IMConvTopItemVal {
        private String convId;
        /**
         * A long that reads as 0 when the key is absent, so an entry with no time compares lower
         * than any positive time.
         */
        private long topTime;

        public String getConvId() {
            return convId;
        }

        public void setConvId(String convId) {
            this.convId = convId;
        }

        public long getTopTime() {
            return topTime;
        }

        public void setTopTime(long topTime) {
            this.topTime = topTime;
        }
    }
}
