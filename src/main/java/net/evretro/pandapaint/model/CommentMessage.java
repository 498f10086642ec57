package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The comment a message (HHMessage) is about, with the comment it replied to. status 2: deleted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentMessage extends CommentBase {
    private int status;
    private CommentMessage repliedComment;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CommentMessage getRepliedComment() {
        return repliedComment;
    }

    public void setRepliedComment(CommentMessage repliedComment) {
        this.repliedComment = repliedComment;
    }
}
