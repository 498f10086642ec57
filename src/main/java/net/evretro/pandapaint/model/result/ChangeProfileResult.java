/*
 * Wraps a DataBean with the returned backgroundUrl and avatar strings on top of the ResultBase
 * fields.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of api/user/updateProfile: the stored profile fields (backgroundUrl after a background change).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChangeProfileResult extends ResultBase {
    /**
     * Null when the reply has no data object.
     */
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
         * Each DataBean field stays null when its key is missing, so a reply that carries only one
         * value leaves the other null.
         */
        private String backgroundUrl;
        private String avatar;

        public String getBackgroundUrl() {
            return backgroundUrl;
        }

        public void setBackgroundUrl(String backgroundUrl) {
            this.backgroundUrl = backgroundUrl;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
