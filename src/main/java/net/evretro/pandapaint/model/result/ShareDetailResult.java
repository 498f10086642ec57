/*
 * Maps a share detail reply whose data holds an int isCollect, an int lastShareCount, a recommend
 * time string and a boolean flag for recommending to fans. Jackson fills these through the
 * setters, and unknown keys are skipped at both levels.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareDetailResult extends ResultBase {

    /**
     * Null when the reply has no data key.
     */
    private ShareDetailData data;

    public ShareDetailData getData() {
        return data;
    }

    public void setData(ShareDetailData data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ShareDetailData {

        /**
         * An int, not a boolean, read under the key "isCollect" through getIsCollect, so it holds
         * whatever number the reply sends, or 0 when absent.
         */
        int isCollect;
        int lastShareCount;
        /**
         * The annotation binds the JSON key "isRecommended2Fans" to this field. Jackson applies
         * the same name to isHasRecommended2Fans and setHasRecommended2Fans, so parsing and any
         * serialized output both use "isRecommended2Fans" rather than "hasRecommended2Fans".
         */
        @JsonProperty("isRecommended2Fans")
        boolean hasRecommended2Fans;
        String recommendTime;

        /**
         * An explicit no-argument constructor, which Jackson uses to create the object before it
         * calls the setters.
         */
        public ShareDetailData(){}

        public int getIsCollect() {
            return isCollect;
        }

        public int getLastShareCount() {
            return lastShareCount;
        }

        public String getRecommendTime() {
            return recommendTime;
        }

        public boolean isHasRecommended2Fans() {
            return hasRecommended2Fans;
        }

        public void setHasRecommended2Fans(boolean hasRecommended2Fans) {
            this.hasRecommended2Fans = hasRecommended2Fans;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        public void setLastShareCount(int lastShareCount) {
            this.lastShareCount = lastShareCount;
        }

        public void setRecommendTime(String recommendTime) {
            this.recommendTime = recommendTime;
        }
    }
}
