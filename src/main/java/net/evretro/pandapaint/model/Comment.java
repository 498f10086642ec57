/*
 * Jackson-bound top-level comment that adds reply children, counters and per-viewer flags to the
 * CommentBase fields.
 */
package net.evretro.pandapaint.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * A floor of the comment list of a work with its replies (children).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment extends CommentBase {
    /**
     * Null when the JSON omits the key.
     */
    private ArrayList<CommentBase> children;
    /**
     * Counts default to 0 when missing.
     */
    private int repliedCount;
    private int praiseCount;
    /**
     * Exposed through getIsPraised and setIsPraised, so Jackson maps it to the JSON key isPraised.
     * A standard isPraised() getter would map it to praised instead.
     */
    private boolean isPraised;
    /**
     * Named like isPraised, so the JSON key is isHide.
     */
    private boolean isHide;
    /** > 0 when pinned */
    private int topSeq;

    public ArrayList<CommentBase> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<CommentBase> children) {
        this.children = children;
    }

    public int getRepliedCount() {
        return repliedCount;
    }

    public void setRepliedCount(int repliedCount) {
        this.repliedCount = repliedCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public boolean getIsHide() {
        return isHide;
    }

    public void setIsHide(boolean isHide) {
        this.isHide = isHide;
    }

    public int getTopSeq() {
        return topSeq;
    }

    public void setTopSeq(int topSeq) {
        this.topSeq = topSeq;
    }
}
