/*
 * Click listener that opens the user web view through UpgradePrompts, handing it the topic list
 * activity's mActivity field.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.utils.UpgradePrompts;

class TopicListClickListener implements View.OnClickListener {
  final TopicListActivity activity;

  TopicListClickListener(TopicListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    UpgradePrompts.openUserWebView(this.activity.mActivity);
  }
}
