/*
 * Stores, for several users, which conversation ids are muted. The data list holds one entry per
 * user, each pairing a user id with its conversation id strings. Finding one user's set means
 * scanning data for the matching id.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Muted conversations per user, kept as JSON by ConversationStore.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IMConvNotReceive {
    /**
     * Null if the stored JSON lacks the key; nothing in this class creates it.
     */
    private ArrayList<IMConvNotReceiveItem> data;

    public ArrayList<IMConvNotReceiveItem> getData() {
        return data;
    }

    public void setData(ArrayList<IMConvNotReceiveItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IMConvNotReceiveItem {
        /** the user */
        private int id;
        private ArrayList<String> convIds;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ArrayList<String> getConvIds() {
            return convIds;
        }

        public void setConvIds(ArrayList<String> convIds) {
            this.convIds = convIds;
        }
    }
}
