/*
 * Jackson-bound response envelope holding the ResultBase fields plus a data object. That object
 * wraps the list of Comment floors, and each floor can carry reply children.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * The comment floors of a work, each with its first replies (#103001).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentWithReplyBean extends ResultBase {
    /**
     * Null when the response has no data object, so check getData before calling getComments.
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
        private ArrayList<Comment> comments;

        public ArrayList<Comment> getComments() {
            return comments;
        }

        public void setComments(ArrayList<Comment> comments) {
            this.comments = comments;
        }
    }
}
