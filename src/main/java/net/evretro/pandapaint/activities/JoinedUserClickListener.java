/*
 * Reacts to taps on joined-user list items in the paint room. A tag equal to the decoded string
 * opens the share dialog; any other tag is read as a JoinedUserItem. Tapping your own item opens
 * your user center. Tapping anyone else builds a profile dialog whose buttons hand off to the
 * homepage, report, remove and change-owner listeners, and each of those keeps a reference back to
 * this object to reach the activity.
 */
package net.evretro.pandapaint.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;
import net.evretro.pandapaint.utils.GlideUtil;

class JoinedUserClickListener implements View.OnClickListener {
    final PaintActivity activity;

    JoinedUserClickListener(PaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() == R.id.joined_user_item_layout) {
            if (StringDecoder.decode("").equals(v.getTag())) {
                activity.showShareDialog();
            } else {
                // The cast assumes every non-marker tag is a JoinedUserItem. A null tag fails the
                // equals check above, casts to null and then does nothing.
                final JoinedUserAdapter.JoinedUserItem item = (JoinedUserAdapter.JoinedUserItem) v.getTag();
                if (item != null) {
                    final int memberId = item.memberId;
                    final int currentMemberId = activity.currentUserId;
                    // This adapter id is compared with the current user below; the dialog offers
                    // remove and change-owner actions only when the two match.
                    final int room_member_id = activity.joinedUserAdapter.getSelectedId();

                    if (currentMemberId == memberId) {
                        // open user homepage
                        FansHelper.openUserCenter(activity, memberId);
                        return;
                    }

                    CommonDialog.Builder builder = new CommonDialog.Builder(activity);

                    // custom view
                    View v2 = LayoutInflater.from(activity).inflate(R.layout.paint_user_info, null);
                    ImageView head = (ImageView) v2.findViewById(R.id.head);
                    // If Glide fails, the stack trace is printed and the dialog still opens.
                    try {
                        GlideUtil.getGlideFromFragmentActivity(activity).load(item.avatarUrl)
                            .apply(DrawApplication.defaultImageOptions).into(head);
                    } catch (GlideUtil.GlideException e) {
                        e.printStackTrace();
                    }

                    TextView name = (TextView) v2.findViewById(R.id.textView_name);
                    name.setText(item.nick);

                    TextView fans = (TextView) v2.findViewById(R.id.textView_fans);
                    // The number shown is item.layerId, formatted into the fans_count string.
                    fans.setText(String.format(activity.getString(R.string.fans_count), item.layerId));
                    if (item.owner) {
                        // 创作人隐藏粉丝数
                        fans.setVisibility(View.GONE);
                    }

                    ImageView sex = (ImageView) v2.findViewById(R.id.imageView_sex);
                    // The sex icon is selected exactly when seatIndex is 0.
                    sex.setSelected(item.seatIndex == 0);

                    v2.findViewById(R.id.jubaoView).setOnClickListener(new ReportClickListener(this, item, memberId));

                    builder.setCustomView(v2);
                    builder.setConfirmButton(R.string.visit_homepage, new HomepageClickListener(this, memberId));
                    if (currentMemberId == room_member_id) {
                        builder.setCancelButton(R.string.remove_out_room, new RemoveMemberClickListener(this, item, memberId));
                        builder.setNeutralButton(R.string.change_room_owner, new ChangeOwnerClickListener(this, item, memberId));
                    }
                    builder.setDefaultMargins(false);
                    builder.setUseItemTextColor(true);
                    builder.build().show();
                }
            }
        }
    }
}
