/*
 * Jackson-bound list of per-user usage records, each holding a user id, a date string and three
 * long counters. The snake_case getters and setters make Jackson use keys such as used_date and
 * exceed_time exactly as written.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Today's app usage per user for the youth-mode time limit, kept as JSON by AppUsedTimeManager.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppUsedTimeModel {
    /**
     * There is no default, so this is null until set or deserialized.
     */
    private ArrayList<AppUsedTimeItem> items;

    public ArrayList<AppUsedTimeItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<AppUsedTimeItem> items) {
        this.items = items;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppUsedTimeItem {
        private int userId;
        /**
         * Stored as a plain string, so matching a day depends on the format its writer uses.
         */
        private String used_date;
        /**
         * begin_time, used_time and exceed_time stay 0 when missing from the JSON.
         */
        private long begin_time;
        private long used_time;
        private long exceed_time;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUsed_date() {
            return used_date;
        }

        public void setUsed_date(String used_date) {
            this.used_date = used_date;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public void setBegin_time(long begin_time) {
            this.begin_time = begin_time;
        }

        public long getUsed_time() {
            return used_time;
        }

        public void setUsed_time(long used_time) {
            this.used_time = used_time;
        }

        public long getExceed_time() {
            return exceed_time;
        }

        public void setExceed_time(long exceed_time) {
            this.exceed_time = exceed_time;
        }
    }
}
