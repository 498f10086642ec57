/*
 * Handles the four actions on a topic member, each through a confirmation AlertDialog. The title,
 * message and button labels come from StringDecoder, with the member's nickname set between two
 * decoded pieces of the message. The positive button gets a listener class that calls the matching
 * activity method, and the negative button only dismisses. Upgrade and downgrade act on the bean
 * given at construction, while give-topic and remove act on the bean passed to the call.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.view.TopicMemberOptsDialog;

class TopicMemberOptsHandler implements TopicMemberOptsDialog.MemberActionListener {
    /**
     * Activity whose changeMemberLevel, transferOwnership and removeMember methods the confirm
     * listeners reach through this field.
     */
    final TopicMembersActivity activity;
    final TopicMemberBean.DataBean bean;

    TopicMemberOptsHandler(TopicMembersActivity activity, TopicMemberBean.DataBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onUpgrade() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode("") +
                bean.getUser().getNick() +
                StringDecoder.decode(""));
        // The listener keeps this handler and reads activity and bean only when clicked, then
        // requests level 1 for the member's user id.
        builder.setPositiveButton(StringDecoder.decode(""),
            new TopicUpgradeMemberListener(this));
        builder.setNegativeButton(StringDecoder.decode(""),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }

    @Override
    public void onDowngrade() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode("") +
                bean.getUser().getNick() +
                StringDecoder.decode(""));
        // Same dialog shape as onUpgrade, but this listener requests level 2.
        builder.setPositiveButton(StringDecoder.decode(""),
            new TopicDowngradeMemberListener(this));
        builder.setNegativeButton(StringDecoder.decode(""),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }

    @Override
    public void onGiveTopic(TopicMemberBean.DataBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode("") +
                bean.getUser().getNick() +
                StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""),
            new TopicTransferOwnerListener(this, bean));
        builder.setNegativeButton(StringDecoder.decode(""),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }

    @Override
    public void onRemove(TopicMemberBean.DataBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode("") +
                bean.getUser().getNick() +
                StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""),
            new TopicRemoveMemberListener(this, bean));
        builder.setNegativeButton(StringDecoder.decode(""),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        builder.show();
    }
}
