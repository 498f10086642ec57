/*
 * Maps a reply that lists membership packages. Its data member is a list of MemberPkgItem, and
 * Jackson fills each item through its setters. Unrecognised keys in the outer object or in any
 * item are dropped rather than raising an error.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MemberPkgResult extends ResultBase {

    /**
     * Null when the reply lacks a data key, while an empty JSON array gives an empty list, so
     * callers must handle both cases.
     */
    private ArrayList<MemberPkgItem> data;

    public ArrayList<MemberPkgItem> getData() {
        return data;
    }

    public void setData(ArrayList<MemberPkgItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MemberPkgItem {

        /**
         * Every int here reads 0 when its key is missing, e.g. a package sent without howManyMonth
         * reports 0 rather than failing to parse.
         */
        private int draftCount;
        private int freeFlower;
        private int howManyMonth;
        private String menuContent;
        private int multiPic;
        /**
         * Both orgWorldCoinPrice and worldCoinPrice are stored exactly as received; no code here
         * derives one from the other or checks how they compare.
         */
        private int orgWorldCoinPrice;
        /**
         * Jackson reads and writes this under the key "selected" because the getter is isSelected;
         * an absent key leaves it false.
         */
        private boolean selected;
        private int vipId;
        private int vipLevel;
        private int worldCoinPrice;

        public int getDraftCount() {
            return draftCount;
        }

        public int getFreeFlower() {
            return freeFlower;
        }

        public int getHowManyMonth() {
            return howManyMonth;
        }

        public String getMenuContent() {
            return menuContent;
        }

        public int getMultiPic() {
            return multiPic;
        }

        public int getOrgWorldCoinPrice() {
            return orgWorldCoinPrice;
        }

        public int getVipId() {
            return vipId;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public int getWorldCoinPrice() {
            return worldCoinPrice;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setDraftCount(int draftCount) {
            this.draftCount = draftCount;
        }

        public void setFreeFlower(int freeFlower) {
            this.freeFlower = freeFlower;
        }

        public void setHowManyMonth(int howManyMonth) {
            this.howManyMonth = howManyMonth;
        }

        public void setMenuContent(String menuContent) {
            this.menuContent = menuContent;
        }

        public void setMultiPic(int multiPic) {
            this.multiPic = multiPic;
        }

        public void setOrgWorldCoinPrice(int orgWorldCoinPrice) {
            this.orgWorldCoinPrice = orgWorldCoinPrice;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setVipId(int vipId) {
            this.vipId = vipId;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

        public void setWorldCoinPrice(int worldCoinPrice) {
            this.worldCoinPrice = worldCoinPrice;
        }
    }
}
