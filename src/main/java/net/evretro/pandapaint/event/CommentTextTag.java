/*
 * Event type with no fields, so receivers can react only to its type.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.Comment;

public class CommentTextTag {

    public CommentTextTag(Comment comment, String text) {
    }

}
