/*
 * Robolectric tests of MoreReplyActivity, the screen for one comment's replies. Comments are made
 * through CommentApi on a work that Community.post creates. Their text is then cleared in the
 * store so the rows can be shown. One test pages the replies through a failed pull-up and a retry.
 * The other sends a reply that the server refuses and reopens the editor to find the typed text
 * again.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.CommentApi;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fragments.HomeFragmentTest;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.view.AtEditText;
import net.evretro.pandapaint.view.CommentPopUpWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreReplyActivityTest extends Community.BackendTest {

    /**
     * A page of replies that failed to load (no network) comes with the next pull up. The screen's extras share one
     * hidden key: the comment's id stands for them all.
     */
    @Test
    public void repliesPageThatFailedToLoadComesWithTheNextPullUp() throws Exception {
        LoginUser ann = Community.signUp("13800000001", "ann");
        // The posted work gives the comments below something to attach to.
        Community.post("mood/1.png");
        CommentApi api = RetrofitManager.getInstance().createPrimaryService(CommentApi.class);
        // Parent 0 makes a top-level comment, the "floor". Its id is then used as the parent of
        // the replies and as the screen's extra.
        int floor = api.addComment(ann.getId(), 0, "nice", 1, 1).execute().body().getComment().getId();
        // 21 replies make one page of 20 plus 1.
        for (int i = 1; i <= 21; i++) {
            api.addComment(ann.getId(), floor, "reply " + i, 1, 1).execute();
        }
        synchronized (Backend.store()) { // words are left out: AtTextView's blank mention pattern fails on any text
            Backend.store().comments.values().forEach(c -> c.content = null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreReplyActivity.class)
                .putExtra(StringDecoder.decode(""), floor);
        MoreReplyActivity replies = Robolectric.buildActivity(MoreReplyActivity.class, intent).setup().get();
        RecyclerView rows = replies.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = replies.findViewById(R.id.swipe_refresh_layout);
        // 21 rows are the floor itself plus the first 20 replies.
        Community.await("the floor and the first page", () -> rows.getAdapter().getItemCount() == 21);
        HomeFragmentTest.loadMoreWithoutServer(refresh);
        HomeFragmentTest.loadMore(refresh);
        // 22 rows are the floor plus all 21 replies, so the failed page was fetched again.
        Community.await("the 21st reply", () -> rows.getAdapter().getItemCount() == 22);
    }

    /** A reply that the server turns down (the work and its comments deleted meanwhile) comes back as the draft. */
    @Test
    public void replyTurnedDownComesBackAsTheDraft() throws Exception {
        LoginUser ann = Community.signUp("13800000001", "ann");
        Community.post("mood/1.png");
        int floor = RetrofitManager.getInstance().createPrimaryService(CommentApi.class)
                .addComment(ann.getId(), 0, "nice", 1, 1).execute().body().getComment().getId();
        synchronized (Backend.store()) {
            Backend.store().comments.values().forEach(c -> c.content = null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreReplyActivity.class)
                .putExtra(StringDecoder.decode(""), floor);
        MoreReplyActivity replies = Robolectric.buildActivity(MoreReplyActivity.class, intent).setup().get();
        RecyclerView rows = replies.findViewById(R.id.recyclerView);
        // Only the floor row shows, because no replies exist yet.
        Community.await("the floor", () -> rows.getAdapter().getItemCount() == 1);
        replies.findViewById(R.id.comment_view).performClick();
        // Runs the pending transaction so that CommentPopUpWindow is in the fragment list before
        // the search below.
        replies.getSupportFragmentManager().executePendingTransactions();
        CommentPopUpWindow editor = (CommentPopUpWindow) replies.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentPopUpWindow).findFirst().get();
        Community.await("the editor", () -> editor.sendTalkEdit != null && editor.sendTalkEdit.isFocused());
        // The first edit field is kept so the reopened editor can be shown to build a new one.
        AtEditText sent = editor.sendTalkEdit;
        sent.setText("thanks");
        // The comments and works are deleted after typing but before sending, so the server turns
        // the reply down.
        synchronized (Backend.store()) {
            Backend.store().comments.clear();
            Backend.store().works.clear();
        }
        editor.sendImageView.performClick();
        // The editor closes once the answer arrives.
        Community.await("the answer", () -> !editor.isAdded());
        replies.findViewById(R.id.comment_view).performClick();
        // The new edit field must be focused and must carry the unsent "thanks" back as the draft.
        Community.await("the draft", () -> editor.sendTalkEdit != sent && editor.sendTalkEdit.isFocused()
                && "thanks".equals(editor.sendTalkEdit.getText().toString()));
    }
}
