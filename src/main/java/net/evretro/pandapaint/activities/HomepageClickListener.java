/*
 * Opens the user center for the stored member id when the profile dialog's visit-homepage button
 * is pressed, using the activity held by the JoinedUserClickListener.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.fans.FansHelper;

class HomepageClickListener implements View.OnClickListener {
    final JoinedUserClickListener listener;
    final int memberId;

    HomepageClickListener(JoinedUserClickListener listener, int memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View view) {
        FansHelper.openUserCenter(listener.activity, memberId);
    }
}
