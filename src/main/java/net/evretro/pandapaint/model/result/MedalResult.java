/*
 * Maps a medal-page reply: the envelope from ResultBase plus a nested data object that Jackson
 * fills with a medal list and two counts. The counts are taken as sent, and nothing here checks
 * them against the list size.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.net.bean.MedalBean;

/**
 * Reply of #109001: a page of the user's medals with counts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedalResult extends ResultBase {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean {
        /**
         * These entries can be passed to MedalTable.fillDataFromDic to fill in names and pictures
         * from the dictionary.
         */
        private ArrayList<MedalBean> medal;
        private int medalGettedCount;
        private int medalAllCount;

        public ArrayList<MedalBean> getMedal() {
            return medal;
        }

        public void setMedal(ArrayList<MedalBean> medal) {
            this.medal = medal;
        }

        public int getMedalGettedCount() {
            return medalGettedCount;
        }

        public void setMedalGettedCount(int medalGettedCount) {
            this.medalGettedCount = medalGettedCount;
        }

        public int getMedalAllCount() {
            return medalAllCount;
        }

        public void setMedalAllCount(int medalAllCount) {
            this.medalAllCount = medalAllCount;
        }
    }
}
