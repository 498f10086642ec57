/*
 * Turns group event tips, such as joins, quits, admin changes, kicks and info edits, into one line
 * of text. Both constructors yield a message whose first element is treated as the tips element.
 * buildSummary builds the text from string resources and member nicknames. The paint-chat and
 * normal chat binders both show that text in place of a normal message bubble.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;

import java.util.Iterator;
import java.util.Map;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

public class GroupTipsMessage extends ChatMessageItem {

    
    public GroupTipsMessage(TIMMessage msg) {
        message = msg;
    }

    /**
     * Wraps a bare tips element in a new message so it can be shown without a received message.
     */
    public GroupTipsMessage(TIMGroupTipsElem tip) {
        message = new TIMMessage();
        message.addElement(tip);
    }

    @Override
    public void bindPaintContent(PaintChatAdapter.PaintChatViewHolder chatMsgHolder, Context context, View.OnClickListener resendListener, int unloadCount, String unloadTime) {
        chatMsgHolder.textView.setTextColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
        chatMsgHolder.textView.setText(buildSummary(1, false));
        chatMsgHolder.voiceLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder viewHolder, Context context, View.OnClickListener resendListener) {
        // A tip uses only the system text row. The other panels are hidden because recycled
        // holders may still show another item's content.
        viewHolder.leftPanelLayout.setVisibility(View.GONE);
        viewHolder.rightPanelLayout.setVisibility(View.GONE);
        viewHolder.leaveMessageView.setVisibility(View.GONE);
        viewHolder.riskWarnView.setVisibility(View.GONE);
        viewHolder.systemMessageText.setVisibility(View.VISIBLE);
        viewHolder.systemMessageText.setText(buildSummary(1,false));
    }

    @Override
    public SpannableStringBuilder buildSummary(float textWidth, boolean sharing) {
        // content stays empty when the first element is not a tips element, when anything throws
        // (the catch swallows the cast failure or a null access), or when the tip type has no case
        // below.
        String content = "";
        try {
            TIMGroupTipsElem tips = (TIMGroupTipsElem) message.getElement(0);
            
            // The iterator is only created when the changed-user map exists; Join and
            // ModifyMemberInfo skip names without it.
            Iterator<Map.Entry<String, TIMUserProfile>> changedIterator = null;
            if (null != tips.getChangedUserInfo()) {
                changedIterator = tips.getChangedUserInfo().entrySet().iterator();
            }
            String changedUser = "";
            switch (tips.getTipsType()) {
                // Each changed user's nickname is followed by a space, in map iteration order,
                // then the resource text. Users A and B give "A B " followed by the text.
                case Join:
                    if (null != changedIterator) {
                        while (changedIterator.hasNext()) {
                            Map.Entry<String, TIMUserProfile> entry = changedIterator.next();
                            TIMUserProfile profile = entry.getValue();
                            changedUser += getDisplayName(profile) + " ";
                        }
                    }

                    content = changedUser + ResourceHelper.getString(R.string.summary_group_mem_add);
                    break;
                case Quit:
                    // Starts from the operator's id and switches to the nickname when the operator
                    // profile is present.
                    changedUser = tips.getOpUser();
                    if (null != tips.getOpUserInfo()) {
                        changedUser = tips.getOpUserInfo().getNickName();
                    }

                    content = changedUser + " " + ResourceHelper.getString(R.string.summary_group_mem_quit);
                    break;
                case SetAdmin:
                case CancelAdmin:
                    content = ResourceHelper.getString(R.string.summary_group_admin_change);
                    break;
                // The kicker's name uses the same id-to-nickname fallback as Quit. Kicked users
                // are named from the changed-user map; ids with no profile or no nickname are
                // skipped, and each found name is followed by a decoded separator.
                case Kick:
                    String opUser = tips.getOpUser();
                    if (null != tips.getOpUserInfo()) {
                        opUser = tips.getOpUserInfo().getNickName();
                    }
                    StringBuffer user = new StringBuffer();
                    for (int i = 0; i < tips.getUserList().size(); i++) {
                        String id = tips.getUserList().get(i);
                        if (null != tips.getChangedUserInfo()) {
                            TIMUserProfile profile = tips.getChangedUserInfo().get(id);
                            String name = null;
                            if (null != profile) {
                                name = profile.getNickName();
                            }
                            if (null != name) {
                                user.append(name).append(StringDecoder.decode(""));
                            }
                        }
                    }
                    // Drops the trailing separator. deleteCharAt removes exactly one character.
                    if (user.length() > 0) {
                        user.deleteCharAt(user.length() - 1);
                    }
                    content = opUser + StringDecoder.decode("") + user.toString() + StringDecoder.decode("") + ResourceHelper.getString(R.string.summary_group_mem_kick);
                    break;
                case ModifyGroupInfo:
                    content = ResourceHelper.getString(R.string.summary_group_info_change);
                    break;
                // Same name-joining as Join, followed by the member-modified text.
                case ModifyMemberInfo:
                    if (null != changedIterator) {
                        while (changedIterator.hasNext()) {
                            Map.Entry<String, TIMUserProfile> entry = changedIterator.next();
                            TIMUserProfile profile = entry.getValue();
                            changedUser += getDisplayName(profile) + " ";
                        }
                    }

                    content = changedUser + ResourceHelper.getString(R.string.summary_group_mem_modify);
                    break;
            }
        } catch (Exception ignored) {

        }
        return new SpannableStringBuilder(content);
    }

    /**
     * A null profile throws here, and the catch in buildSummary turns that into an empty summary.
     */
    private String getDisplayName(TIMUserProfile profile) {
        return profile.getNickName();
    }

}
