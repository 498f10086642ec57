/*
 * Chat item for a group system notice. Its text is the user data carried by the message's first
 * element. The paint-chat binder shows that text in the theme's accent colour and then binds the
 * send status. The regular chat binder does nothing.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMMessage;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.theme.ThemeUtils;

public class GroupSystemMessage extends ChatMessageItem {

    public GroupSystemMessage(TIMMessage msg) {
        message = msg;
    }

    @Override
    public void bindPaintContent(PaintChatAdapter.PaintChatViewHolder chatMsgHolder, Context context, View.OnClickListener resendListener, int unloadCount, String unloadTime) {
        // buildSummary does not read its arguments, so the values passed here have no effect.
        SpannableStringBuilder content = buildSummary(0, false);
        chatMsgHolder.textView.setText(content);
        chatMsgHolder.textView.setTextColor(ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);

        chatMsgHolder.voiceLayout.setVisibility(View.GONE);

        bindPaintSendStatus(chatMsgHolder, resendListener);
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder viewHolder, Context context, View.OnClickListener resendListener) {

    }

    @Override
    public SpannableStringBuilder buildSummary(float textWidth, boolean isSendOrSelf) {

        String content = "";
        // Text stays empty unless the first element is a TIMGroupSystemElem with non-null user
        // data. The bytes are decoded with the platform default charset.
        if (message.getElementCount() > 0 && message.getElement(0) instanceof TIMGroupSystemElem) {
            TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) message.getElement(0);
            if (groupSystemElem.getUserData() != null) {
                content = new String(groupSystemElem.getUserData());
            }
        }
        return new SpannableStringBuilder(content);
    }

}
