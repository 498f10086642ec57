/*
 * Binds mention messages. It picks the text to show, lets the base adapter bind the shared parts,
 * then colours an extra subtitle after the sender's name and shows a reply button when the message
 * has a comment or a work and a sender.
 */
package net.evretro.pandapaint.adapters.messageitem;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.model.CommentMessage;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * @我的适配器
 */
public class AtAdapter extends BaseAdapter {

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        HHMessage message = messageResult.getMessage().get(position);
        CommentMessage repliedMessage = message.getComment();
        Work work = message.getWork();
        BaseUser sendUser = message.getSendUser();
        // content must be set before super.onBindViewHolder, which reads it into the body view. A
        // replied comment takes priority, then non-empty work text, then the message's own text; a
        // comment with status 2 swaps in a fixed text instead.
        if (repliedMessage != null) {
            if (repliedMessage.getStatus() == 2) {
                content = StringDecoder.decode("");
            }
            else {
                content = repliedMessage.getContent();
            }
        }
        else if (work != null && !TextUtils.isEmpty(work.getContent())) {
            content = work.getContent();
        }
        else {
            content = message.getContent();
        }
        super.onBindViewHolder(holder, position);

        if (sendUser != null) {
            String userName = sendUser.getNick();
            int length = userName.length();
            String subTitle = null;
            if (repliedMessage != null) {
                subTitle = StringDecoder.decode("");
            }
            else if (work != null) {
                subTitle = StringDecoder.decode("");
            }
            if (TextUtils.isEmpty(subTitle)) {
                holder.userNameView.setText(userName);
            }
            else {
                String completeName = userName + subTitle;
                int completeNameLength = completeName.length();
                SpannableString spannableString = new SpannableString(completeName);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(context, R.attr.time_text_color).data);
                // Only the subtitle is coloured: with a nick of length 3 and a combined length of
                // 8, the span covers indexes 3 to 8.
                spannableString.setSpan(colorSpan, length, completeNameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.userNameView.setText(spannableString);
            }
        }

        // The tag gives the external listener the message. In the other case the listener and tag
        // are cleared because holders are reused.
        if ((repliedMessage != null || work != null) && sendUser != null) {
            holder.replyView.setVisibility(View.VISIBLE);
            holder.replyView.setTag(message);
            holder.replyView.setOnClickListener(clickListener);
        }
        else {
            holder.replyView.setVisibility(View.GONE);
            holder.replyView.setTag(null);
            holder.replyView.setOnClickListener(null);
        }
    }
}
