/*
 * Robolectric test of MemberSelectActivity's search. It checks that a search with no match
 * replaces the rows from an earlier search with an empty list. Searches are started the way the
 * keyboard's search key starts them. Each result is awaited through the adapter's item count.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.MultiRoomShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberSelectActivityTest extends Community.BackendTest {

    /** A search that finds nobody empties the list that an earlier search filled. */
    @Test
    public void searchThatFindsNobodyEmptiesTheList() throws Exception {
        Community.signUp("13800000002", "bob");
        // ann signs up last and is the current user. bob is the other account that the search can
        // find.
        Community.signUp("13800000001", "ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberSelectActivity.class)
                .putExtra(MemberSelectActivity.shareDataExtra, new MultiRoomShareData());
        MemberSelectActivity select = Robolectric.buildActivity(MemberSelectActivity.class, intent).setup().get();
        EditText search = select.findViewById(R.id.et_search);
        RecyclerView rows = select.findViewById(R.id.rv_members);
        search.setText("bob");
        // IME_ACTION_SEARCH runs the search the same way the keyboard's search key does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Community.await("bob", () -> rows.getAdapter().getItemCount() == 1);
        // No account is named "carol". If an empty result left the old rows in place, the count
        // would stay 1.
        search.setText("carol");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Community.await("the emptied list", () -> rows.getAdapter().getItemCount() == 0);
    }
}
