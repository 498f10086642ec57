/*
 * Decodes the level queue reply into a nested QueueBean holding two int positions; unknown keys
 * are skipped at both levels.
 */
package net.evretro.pandapaint.net.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * Reply of #112003: the user's place in the level queue and the place being served.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelQueueInfoBean extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
    private QueueBean data;

    public QueueBean getData() {
        return data;
    }

    public void setData(QueueBean data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QueueBean {
        /**
         * Both positions default to 0 when missing, so 0 can mean either an absent value or a real
         * zero.
         */
        private int myIndex;
        private int runIndex;

        public int getMyIndex() {
            return myIndex;
        }

        public void setMyIndex(int myIndex) {
            this.myIndex = myIndex;
        }

        public int getRunIndex() {
            return runIndex;
        }

        public void setRunIndex(int runIndex) {
            this.runIndex = runIndex;
        }
    }
}
