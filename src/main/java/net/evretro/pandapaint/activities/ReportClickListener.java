/*
 * Opens ReportActivity for the tapped member from the profile dialog's report view, passing type
 * 2, the member's nick and id, and true.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;

class ReportClickListener implements View.OnClickListener {
    final JoinedUserClickListener listener;
    final JoinedUserAdapter.JoinedUserItem item;
    final int memberId;

    ReportClickListener(JoinedUserClickListener listener, JoinedUserAdapter.JoinedUserItem item,
                        int memberId) {
        this.listener = listener;
        this.item = item;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View view) {
        // The tap does nothing when the paint view returns no room data.
        if (listener.activity.paintView.getRoomData() != null) {
            ReportActivity.startForType(listener.activity, 2,
                    item.nick, memberId, true);
        }
    }
}
