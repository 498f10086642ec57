/*
 * Robolectric tests of the multi-player room flow on the room server. One test creates a room from
 * the list screen; the other joins a room that a different user created. Both wait for
 * PaintActivity to be started, then read the PaintVariables it was given. The room API is also
 * called directly, to create a room for another user and to confirm that a join was recorded.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.CreateRoomResult;
import net.evretro.pandapaint.paint.model.PaintVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MPRoomTest extends Community.BackendTest {

    /**
     * The room API comes from RetrofitManager's secondary service. The tests use it for direct
     * calls that bypass the screens.
     */
    private static RoomApi rooms() {
        return RetrofitManager.getInstance().createSecondaryService(RoomApi.class);
    }

    /** The room list's create button: a named public room is made on the room server and the canvas opens in it. */
    @Test
    public void createsARoomAndOpensItsCanvas() throws Exception {
        Community.signUp("13800000001", "ann");
        MPRoomListActivity rooms = Robolectric.buildActivity(MPRoomListActivity.class).setup().get();
        rooms.findViewById(R.id.create_room).performClick();
        MPCreateRoomActivity create = Community.next(rooms, MPCreateRoomActivity.class);
        ((EditText) create.findViewById(R.id.room_name)).setText("ann's room");
        create.findViewById(R.id.create_room).performClick();
        // A one-slot array lets the lambda keep the intent it found, because
        // getNextStartedActivity hands back each intent only once.
        Intent[] started = new Intent[1];
        Community.await("the canvas", () -> (started[0] = shadowOf(create).getNextStartedActivity()) != null);
        assertEquals(PaintActivity.class.getName(), started[0].getComponent().getClassName());
        PaintVariables vars = (PaintVariables) started[0].getSerializableExtra(StringDecoder.decode(""));
        assertTrue(vars.isMultiPlayer());
        assertTrue(vars.isFirstJoinRoom());
        // Room number 1: on a store with no rooms, this is the first room made.
        assertEquals(1, vars.getRoomNum());
        assertFalse(vars.getWsAddr().isEmpty());
        assertFalse(vars.getGroupId().isEmpty());
    }

    /** Another's room in the list, tapped and confirmed: the player joins it on the room server and its canvas opens. */
    @Test
    public void joinsAListedRoom() throws Exception {
        Community.signUp("13800000001", "ann");
        // ann creates the room directly through the API, using her id while she is still the
        // current user.
        CreateRoomResult made = rooms().createRoom("ann's room", AppState.loginUser.getId(), 4, "", 1, 1, 3, "ann").execute().body();
        // bob signs up next and becomes the current user, so the listed room belongs to someone
        // else.
        Community.signUp("13800000002", "bob");
        MPRoomListActivity rooms = Robolectric.buildActivity(MPRoomListActivity.class).setup().get();
        RecyclerView list = rooms.findViewById(R.id.recylerview);
        Community.await("the room list", () -> list.getAdapter().getItemCount() == 1);
        // A RecyclerView adds no child views until it is measured and laid out. Without these two
        // calls, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // The dialog's tv_sure confirms the join.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Intent[] started = new Intent[1];
        Community.await("the canvas", () -> (started[0] = shadowOf(rooms).getNextStartedActivity()) != null);
        PaintVariables vars = (PaintVariables) started[0].getSerializableExtra(StringDecoder.decode(""));
        // The canvas must open in ann's room, whose id came back from createRoom.
        assertEquals(made.getData().getRoomId(), vars.getRoomNum());
        assertTrue(vars.isMultiPlayer());
        assertTrue(vars.isFirstJoinRoom());
        assertFalse(vars.getWsAddr().isEmpty());
        // The joined-rooms query for bob returns one room, so the join reached the room server.
        assertEquals(1, rooms().getJoinedRooms(1, 3, AppState.loginUser.getId(), 0).execute().body().getData().size());
    }
}
