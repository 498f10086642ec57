/*
 * Confirm handler for the removal dialog; it takes both the activity and the member id from the
 * RemoveMemberClickListener that created it.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class RemoveMemberConfirmListener implements View.OnClickListener {
    final RemoveMemberClickListener owner;

    RemoveMemberConfirmListener(RemoveMemberClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.listener.activity.removeRoomMember(owner.memberId);
    }
}
