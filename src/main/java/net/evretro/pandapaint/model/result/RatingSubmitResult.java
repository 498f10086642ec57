/*
 * Parses the reply to a rating submission into a list of key and float value pairs under data.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RatingSubmitResult extends ResultBase {

    /**
     * Uses a list of pairs rather than a map, so the reply's order is kept and a key that appears
     * twice yields two entries.
     */
    ArrayList<RatingScoreItem> data;

    public ArrayList<RatingScoreItem> getData() {
        return data;
    }

    public void setData(ArrayList<RatingScoreItem> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RatingScoreItem {

        String key;
        /**
         * A float holds about seven significant digits, so a score sent with more digits is
         * rounded when parsed.
         */
        float value;

        public RatingScoreItem() {
        }

        public String getKey() {
            return key;
        }

        public float getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
}
