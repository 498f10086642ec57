/*
 * Adds the saved Comment to the ResultBase fields, and comment stays null when the reply carries
 * none.
 */
package net.evretro.pandapaint.model.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import net.evretro.pandapaint.model.Comment;

/**
 * Reply of api/comment/addComment: the stored comment (its id).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddCommentResult extends ResultBase {
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
