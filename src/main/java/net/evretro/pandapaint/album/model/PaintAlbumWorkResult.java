/*
 * Response wrapper that extends ResultBase. Its data holds the album owner, the list of album
 * works and whether the current viewer is subscribed. Jackson fills both classes from JSON and
 * skips unknown fields.
 */
package net.evretro.pandapaint.album.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintAlbumWorkResult extends ResultBase {
    /**
     * Null when the response carries no data object.
     */
    WorkAndUser data;

    public WorkAndUser getData() {
        return data;
    }

    public void setData(WorkAndUser data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WorkAndUser {
        BaseUser user;
        ArrayList<PaintAlbumWork> works;
        boolean isSubscribed;

        public WorkAndUser() {
        }

        public BaseUser getUser() {
            return user;
        }

        public ArrayList<PaintAlbumWork> getWorks() {
            return works;
        }

        /**
         * Under Jackson's bean naming, this getter and setSubscribed map the JSON property
         * "subscribed".
         */
        public boolean isSubscribed() {
            return isSubscribed;
        }

        public void setSubscribed(boolean subscribed) {
            isSubscribed = subscribed;
        }

        public void setUser(BaseUser user) {
            this.user = user;
        }

        public void setWorks(ArrayList<PaintAlbumWork> works) {
            this.works = works;
        }
    }
}
