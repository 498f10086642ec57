/*
 * Shows a confirmation dialog naming the member's nick before removing them from the room. Only
 * confirm, through RemoveMemberConfirmListener, calls the activity's removeRoomMember with the
 * stored member id; cancel just closes the dialog.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;

class RemoveMemberClickListener implements View.OnClickListener {
    /**
     * This gives access to the PaintActivity used to build the dialog, which the confirm listener
     * reaches again through this object.
     */
    final JoinedUserClickListener listener;
    final JoinedUserAdapter.JoinedUserItem item;
    final int memberId;

    RemoveMemberClickListener(JoinedUserClickListener listener, JoinedUserAdapter.JoinedUserItem item,
                              int memberId) {
        this.listener = listener;
        this.item = item;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View view) {
        CommonDialog.Builder builder = new CommonDialog.Builder(listener.activity);
        builder.setMessage(String.format(listener.activity.getString(R.string.sure_remove_member), item.nick));
        builder.setConfirmButton(R.string.sure, new RemoveMemberConfirmListener(this));
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }
}
