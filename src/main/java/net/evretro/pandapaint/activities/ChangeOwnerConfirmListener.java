/*
 * Confirm handler for the ownership dialog; it takes both the activity and the member id from the
 * ChangeOwnerClickListener that created it.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

class ChangeOwnerConfirmListener implements View.OnClickListener {
    final ChangeOwnerClickListener owner;

    ChangeOwnerConfirmListener(ChangeOwnerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.listener.activity.changeOwner(owner.memberId);
    }
}
