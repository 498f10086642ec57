/*
 * Turns an IM SDK conversation into an entry for the conversation panel. The constructor copies
 * the conversation's type and peer into inherited fields. The latest message is held in message,
 * which the caller sets or getMessage fills lazily from the conversation's last message.
 * buildSummary and getLastMessageTime weigh a saved draft against that message's timestamp in the
 * same way, so the text shown and its time come from one source.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.CenteredImageSpan;

public class ConversationItem extends BaseMessage {

    private TIMConversation conversation;
    public ChatMessageItem message;
    /**
     * Shared by every instance and built on the first failed-send summary, so the resource is
     * decoded and scaled only when first needed.
     */
    private static Bitmap errorIcon;

    public ConversationItem(TIMConversation conversation) {
        this.conversation = conversation;
        conversationType = conversation.getType();
        conversationId = conversation.getPeer();
    }


    /**
     * 获取该会话未读消息数
     *
     * @return 未读数
     */
    @Override
    public long getSortTime() {
        // A null conversation yields 0 without building the extension wrapper.
        if (conversation == null) {
            return 0;
        }
        TIMConversationExt ext = new TIMConversationExt(conversation);
        return ext.getUnreadMessageNum();
    }

    /**
     * 根据会话类型获取默认头像资源
     *
     * @return 头像资源 id
     */
    @Override
    public int getUnreadCount() {

        // C2C and group conversations each get a placeholder drawable; any other type falls
        // through to 0, which is not a valid resource id.
        switch (conversationType) {
            case C2C:
                return R.drawable.small_default_head;
            case Group:
                return R.mipmap.default_group_head_placeholder;
        }
        return 0;
    }

    /**
     * 构造会话面板内容显示字符串
     *
     * @return 显示字符串
     */
    @Override
    public SpannableStringBuilder buildSummary(TIMMessageStatus timMessageStatus) {
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        if (conversationExt.hasDraft()) {
            TextMessageItem drafForm = new TextMessageItem(conversationExt.getDraft());
            // A draft wins only when it is newer than the latest message. With the message at 1000
            // and the draft at 900, the message summary shows; with the draft at 1100, the draft
            // label and draft text show; ties go to the message. This branch never adds the error
            // icon.
            if (message != null && message.getMessage().timestamp() >= conversationExt.getDraft().getTimestamp()) {
                return message.buildSummary(0.65f, false);
            } else {
                SpannableStringBuilder text = new SpannableStringBuilder();
                text.append(ResourceHelper.getString(R.string.conversation_draft));
                text.append(drafForm.buildSummary(0.65f, false));
                return text;
            }

        }
        if (message == null) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder summary = message.buildSummary(0.65f, false);

        // Only a failed send gets the error icon prefix; every other status returns the plain
        // summary.
        if(timMessageStatus != TIMMessageStatus.SendFail){
            return summary;
        }

        if (errorIcon == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(DrawApplication.getInstance().getResources(),
                    R.drawable.chat_error);
            int iconSize = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(12f);
            // Height is fixed at 12dp and width keeps the aspect ratio: a 48x32 source at a 36px
            // height becomes 54x36.
            errorIcon = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.0f / bitmap.getHeight() * iconSize), iconSize, true);
        }

        CenteredImageSpan imageSpan = new CenteredImageSpan(DrawApplication.getInstance(), errorIcon);

        SpannableStringBuilder path = new SpannableStringBuilder();
        String msg = StringDecoder.decode("");
        // The image span covers the decoded text, so the icon is drawn in its place, then a space
        // and the summary follow.
        path.append(msg).append(" ").setSpan(imageSpan, 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        path.append(summary);

        return path;
    }

    /**
     * 获取最近更新时间
     *
     * @return 最近更新时间
     */
    @Override
    public long getLastMessageTime() {
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        // This is the same draft-versus-message rule as buildSummary, so the time matches the
        // shown text; the result is 0 when there is neither a draft nor a message.
        if (conversationExt.hasDraft()) {
            if (message != null && message.getMessage().timestamp() >= conversationExt.getDraft().getTimestamp()) {
                return message.getMessage().timestamp();
            } else {
                return conversationExt.getDraft().getTimestamp();
            }
        }
        if (message == null) {
            return 0;
        }
        return message.getMessage().timestamp();
    }

    /**
     * 获取会话面板显示的名字
     *
     * @return 显示名字
     */
    @Override
    public String getDisplayName() {
        // For non-group conversations the title is overwritten with the peer id on every call;
        // groups return title unchanged.
        if (conversationType != TIMConversationType.Group) {
            this.title = conversationId;
        }
        return title;
    }

    @Override
    public TIMConversationType getConversationType() {
        return conversation.getType();
    }

    /**
     * 打开该会话的聊天页面
     */
    @Override
    public void loadAvatar(Context context) {
        ChatActivity.start(context, conversationId, conversationType);
    }

    public ChatMessageItem getMessage() {

        // A message is built only while none is set, so one given through setMessage is kept; null
        // is returned when the conversation has no last message.
        if (message == null && conversation.getLastMsg() != null) {
            message = MessageFactory.createMessage(conversation.getLastMsg());
        }
        return message;
    }

    public void setMessage(ChatMessageItem message) {
        this.message = message;
    }
}
