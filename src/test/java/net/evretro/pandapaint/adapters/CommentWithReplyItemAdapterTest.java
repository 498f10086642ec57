/*
 * Checks that CommentWithReplyItemAdapter restores a comment floor's reply count when a reply is
 * added to it and then removed.
 */
package net.evretro.pandapaint.adapters;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.CommentBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentWithReplyItemAdapterTest {

    /** A reply added to a floor and removed again leaves the floor's reply count as it was. */
    @Test
    public void replyAddedAndRemovedLeavesTheCount() {
        Comment floor = new Comment();
        floor.setId(1);
        floor.setRepliedCount(3);
        CommentBase reply = new CommentBase();
        reply.setId(2);
        // The reply's main floor id 1 matches the floor's id, which links the two.
        reply.setMainFloorId(1);
        CommentWithReplyItemAdapter adapter = new CommentWithReplyItemAdapter(RuntimeEnvironment.getApplication());
        adapter.setComments(new ArrayList<>());
        adapter.getComments().add(floor);
        adapter.addReply(reply);
        adapter.removeReply(1, reply);
        // The count starts at 3, goes through one add and one remove of the same reply, and must
        // end at 3.
        assertEquals(3, floor.getRepliedCount());
    }
}
