/*
 * Jackson-bound holder for a list of per-album reading positions. Both the list holder and its
 * items ignore unknown JSON fields, so stored JSON with extra keys still loads.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The last read page of each album, kept as JSON (at most 200 entries, newest last).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlbumReadHistory {
    /**
     * There is no default, so this is null until set or read from JSON; callers must handle a
     * missing list.
     */
    private ArrayList<AlbumReadHistoryItem> data;

    public ArrayList<AlbumReadHistoryItem> getData() {
        return data;
    }

    public void setData(ArrayList<AlbumReadHistoryItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AlbumReadHistoryItem {
        private int albumId;
        /**
         * Defaults to 0 when the key is absent from the JSON.
         */
        private int lastPos;

        public int getAlbumId() {
            return albumId;
        }

        public void setAlbumId(int albumId) {
            this.albumId = albumId;
        }

        public int getLastPos() {
            return lastPos;
        }

        public void setLastPos(int lastPos) {
            this.lastPos = lastPos;
        }
    }
}
