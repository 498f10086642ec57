/*
 * Maps a reply that lists wallet packages, each with a packageId, an rmbPrice and a
 * worldCoinPrice. All three are plain ints that Jackson sets through the setters, and unknown keys
 * are ignored.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalletInfoResult extends ResultBase {

    /**
     * Null when the reply has no data key.
     */
    private ArrayList<WalletInfoItem> data;

    public ArrayList<WalletInfoItem> getData() {
        return data;
    }

    public void setData(ArrayList<WalletInfoItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WalletInfoItem {

        /**
         * Reads 0 if the item omits packageId.
         */
        private int packageId;
        /**
         * rmbPrice and worldCoinPrice are kept side by side as received. No rate or conversion
         * between them is computed here, so each value must come from the reply.
         */
        private int rmbPrice;
        private int worldCoinPrice;

        public int getPackageId() {
            return packageId;
        }

        public int getRmbPrice() {
            return rmbPrice;
        }

        public int getWorldCoinPrice() {
            return worldCoinPrice;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setRmbPrice(int rmbPrice) {
            this.rmbPrice = rmbPrice;
        }

        public void setWorldCoinPrice(int worldCoinPrice) {
            this.worldCoinPrice = worldCoinPrice;
        }
    }
}
