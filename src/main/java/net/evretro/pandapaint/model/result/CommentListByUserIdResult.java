/*
 * Adds a list of Comment objects to the ResultBase fields, and data is null, not an empty list,
 * when the reply lacks it.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

import net.evretro.pandapaint.model.Comment;

/**
 * The comments a user wrote on a work (#103008).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentListByUserIdResult extends ResultBase {
    private ArrayList<Comment> data;

    public ArrayList<Comment> getData() {
        return data;
    }

    public void setData(ArrayList<Comment> data) {
        this.data = data;
    }
}
