/*
 * Wraps the catalogue as a list of nested GiftItem entries, each with an id, a name, a small
 * picture URL, a price, a heat value and a hidden flag, bound by Jackson with unknown keys
 * ignored. This GiftItem is its own nested type, separate from the GiftItem in the model package.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The gift catalogue (kept in a file and in the Dictionary store).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftsTable {
    /**
     * Null until it is set or read, while an empty array in the JSON gives an empty list.
     */
    private ArrayList<GiftItem> giftItems;

    public ArrayList<GiftItem> getGiftItems() {
        return giftItems;
    }

    public void setGiftItems(ArrayList<GiftItem> giftItems) {
        this.giftItems = giftItems;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GiftItem {
        /**
         * Defaults to 0 when absent, so two entries that both lack an id share the id 0.
         */
        private int id;
        private String name;
        private String picSmallUrl;
        /** price; 0 for a free gift */
        private int worldCoin;
        /** the heat it adds to a work */
        private int hot;
        /**
         * False when the key is missing, so an entry counts as not hidden unless the JSON says
         * otherwise.
         */
        private boolean hidden;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPicSmallUrl() {
            return picSmallUrl;
        }

        public void setPicSmallUrl(String picSmallUrl) {
            this.picSmallUrl = picSmallUrl;
        }

        public int getWorldCoin() {
            return worldCoin;
        }

        public void setWorldCoin(int worldCoin) {
            this.worldCoin = worldCoin;
        }

        public int getHot() {
            return hot;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }
    }
}
