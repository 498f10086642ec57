/*
 * Event that pairs a Comment with an integer position, both stored as given.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.Comment;

public class CommentPosition {

    public Comment comment;

    public int position;

    public CommentPosition(Comment comment, int position) {
        this.comment = comment;
        this.position = position;
    }

}
