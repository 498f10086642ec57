/*
 * Wraps one IM message as a chat row and binds it into the view holders of ChatAdapter or
 * PaintChatAdapter. Subclasses supply buildSummary and bindContent, while this class picks the
 * panel (right for own messages, left for others, leaveMessageView for placeholders), shows the
 * time header and caption, and reflects send status. A subclass's bindContent is expected to call
 * resetContent, then bindRevokedState, then bindContentLayout to add its views, then
 * bindSendStatus. Revocation is judged by the message status or by the shared static set
 * ChatActivity.revokedMsgIds.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.support.TimeFormatter;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.ResourceHelper;

/**
 * 抽象类，实际每条消息为ChatMessageItem的子类。
 */

public abstract class ChatMessageItem {
    /**
     * Assigned by every subclass constructor and dereferenced by most methods here, so it must be
     * set before any binding or status call.
     */
    public TIMMessage message;
    public static String sharedLabel = net.evretro.pandapaint.StringDecoder.decode("");
    public boolean inProgress; //为true时始终显示发送中状态
    /**
     * Starts false, so no time header is shown until updateTimestampVisibility has run; it is read
     * by bindContentLayout.
     */
    private boolean showTimestamp; //是否显示时间
    /**
     * Shown in rightDescText by bindCaption; null or empty hides that view.
     */
    private String caption;
    /**
     * Shared by all items; created on the first getBadgeBitmap call and reused afterwards.
     */
    private static Bitmap badgeBitmap = null;
    protected View.OnClickListener contentClickListener;

    public ChatMessageItem() {
        net.evretro.pandapaint.StringDecoder.decode("");
    }

    /**
     * Falls back to the sender ID when the nickname is null or empty, e.g. nickname "" and sender
     * "u42" gives "u42".
     */
    public static String getSenderDisplayName(@NonNull TIMMessage msg) {
        return TextUtils.isEmpty(msg.getSenderNickname()) ? msg.getSender() : msg.getSenderNickname();
    }

    /**
     * Uses the same nickname fallback. Group messages get a prefix that includes the group name
     * when that name is non-empty, or a shorter prefix otherwise. C2C messages and messages with
     * no conversation return the bare name.
     */
    public static String getGroupSenderLabel(@NonNull TIMMessage msg) {
        String name = TextUtils.isEmpty(msg.getSenderNickname()) ? msg.getSender() : msg.getSenderNickname();
        if (msg.getConversation() != null && msg.getConversation().getType() == TIMConversationType.Group) {
            String groupName = msg.getConversation().getGroupName();
            if (!TextUtils.isEmpty(groupName)) {
                return net.evretro.pandapaint.StringDecoder.decode("") + groupName
                        + net.evretro.pandapaint.StringDecoder.decode("") + name;
            }
            return net.evretro.pandapaint.StringDecoder.decode("") + name;
        }
        return name;
    }

    /**
     * Decodes the mipmap once and scales it to an 11dp square, e.g. 33x33 px at density 3. Only
     * the scaled copy is kept in badgeBitmap.
     */
    public static Bitmap getBadgeBitmap() {
        if (badgeBitmap == null) {
            Bitmap badge = BitmapFactory.decodeResource(DrawApplication.getInstance().getResources(), R.mipmap.paint_fangzhu);
            badgeBitmap = Bitmap.createScaledBitmap(badge, com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(11.0F),
                    com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(11.0F), true);
        }
        return badgeBitmap;
    }

    /**
     * Scans elements in index order and returns the first custom element. Returns null for a null
     * message or when no element is custom.
     */
    public static TIMCustomElem getCustomElem(TIMMessage msg) {
        if (msg == null) {
            return null;
        }
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i).getType() == TIMElemType.Custom) {
                return (TIMCustomElem) msg.getElement(i);
            }
        }

        return null;
    }

    /**
     * Same scan as getCustomElem, but for the first file element.
     */
    public static TIMFileElem getFileElem(TIMMessage msg) {
        if (msg == null) {
            return null;
        }
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i).getType() == TIMElemType.File) {
                return (TIMFileElem)msg.getElement(i);
            }
        }

        return null;
    }

    /**
     * Shows the caption in the right-side description text when it is non-empty, and hides that
     * view otherwise.
     */
    private void bindCaption(ChatAdapter.ViewHolder holder) {
        if (caption != null && !caption.equals("")) {
            holder.rightDescText.setVisibility(View.VISIBLE);
            holder.rightDescText.setText(caption);
        } else {
            holder.rightDescText.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a null sender to "" so callers can use the result without a null check.
     */
    public String getSender() {
        if (message.getSender() == null) {
            return "";
        }
        return message.getSender();
    }

    /**
     * Returns true when the message is revoked, and callers then stop binding. Both panels are
     * hidden and systemMessageText, which is also the time header, is reused to show
     * buildSummary(1f, false). That call must run after resetContent so this text replaces the
     * timestamp that bindContentLayout set. Subclasses need buildSummary to return revoke text in
     * this case.
     */
    boolean bindRevokedState(ChatAdapter.ViewHolder holder) {
        if (message.status() == TIMMessageStatus.HasRevoked
                || ChatActivity.revokedMsgIds.contains(message.getMsgUniqueId())) {
            holder.leftPanelLayout.setVisibility(View.GONE);
            holder.rightPanelLayout.setVisibility(View.GONE);
            holder.systemMessageText.setVisibility(View.VISIBLE);
            holder.systemMessageText.setText(buildSummary(1f, false));
            return true;
        }
        return false;
    }

    /**
     * Clears views and the click listener left on a recycled holder by an earlier binding. Each
     * bindContentLayout call also reapplies the caption, time header and panel visibility.
     */
    protected void resetContent(ChatAdapter.ViewHolder holder) {
        holder.leaveMessageView.setVisibility(View.GONE);
        holder.leaveMessageView.setVisibility(View.GONE);
        bindContentLayout(holder).removeAllViews();
        bindContentLayout(holder).setOnClickListener(null);
    }

    /**
     * Returns the container that subclasses fill, and along the way sets the caption, the time
     * header and which panel is visible. It is idempotent, so subclasses call it several times per
     * bind.
     */
    public RelativeLayout bindContentLayout(ChatAdapter.ViewHolder holder) {
        bindCaption(holder);
        holder.systemMessageText.setVisibility(showTimestamp ? View.VISIBLE : View.GONE);
        holder.systemMessageText.setText(TimeFormatter.formatTimestamp(message.timestamp()));
        // Placeholders skip the self/other split and return leaveMessageView, with both chat
        // panels hidden.
        if (isPlaceholder()) {
            holder.leftPanelLayout.setVisibility(View.GONE);
            holder.rightPanelLayout.setVisibility(View.GONE);
            holder.leaveMessageView.setVisibility(View.VISIBLE);
            return holder.leaveMessageView;
        } else {
            holder.leaveMessageView.setVisibility(View.GONE);
            holder.leaveMessageView.setVisibility(View.GONE);
        }

        if (message.isSelf()) {
            holder.leftPanelLayout.setVisibility(View.GONE);
            holder.rightPanelLayout.setVisibility(View.VISIBLE);
            return holder.rightMessageLayout;
        } else {
            holder.leftPanelLayout.setVisibility(View.VISIBLE);
            holder.rightPanelLayout.setVisibility(View.GONE);
            // The sender name appears only in group chats, using the alias stored for the sender
            // ID or, if none, the display name.
            if (message.getConversation().getType() == TIMConversationType.Group) {
                holder.senderName.setVisibility(View.VISIBLE);
                String nickname = getSenderDisplayName(message);
                holder.senderName.setText(AliasMapManager.getInstance().getAliasOrDefault(message.getSender(), nickname));
            } else {
                holder.senderName.setVisibility(View.GONE);
            }
            return holder.leftMessageLayout;
        }
    }

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * Returns null when the message is not revoked. Otherwise it returns a name plus the revoke
     * string. With no conversation or in C2C, the name is the "you" or "him" resource. In a group,
     * it is "you" or the sender's nickname. For other conversation types the name stays "", so
     * only the revoke string is returned.
     */
    String getRevokeText() {
        if (message.status() == TIMMessageStatus.HasRevoked
                || ChatActivity.revokedMsgIds.contains(message.getMsgUniqueId())) {
            if (message.getConversation() == null) {
                return ResourceHelper.getString(message.isSelf() ? R.string.you : R.string.him)
                        + ResourceHelper.getString(R.string.im_remoke_msg);
            } else {
                String name = "";
                TIMConversationType convsType = message.getConversation().getType();
                if (convsType == TIMConversationType.C2C) {
                    name = ResourceHelper.getString(message.isSelf() ? R.string.you : R.string.him);
                } else if (convsType == TIMConversationType.Group) {
                    name = message.isSelf() ? ResourceHelper.getString(R.string.you) : message.getSenderNickname();
                }
                return name + ResourceHelper.getString(R.string.im_remoke_msg);
            }
        }
        return null;
    }

    /**
     * bindRevokedState calls this with 1f and false to fill the system text of a revoked row.
     */
    public abstract SpannableStringBuilder buildSummary(float textSize, boolean needNickname);

    /**
     * Implementations must fill the container from bindContentLayout and bind the send status
     * themselves.
     */
    public abstract void bindContent(ChatAdapter.ViewHolder holder, Context activity, View.OnClickListener onClickListener);

    public boolean isSelfMessage() {
        return message.isSelf();
    }

    public boolean isSendFailed() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public void removeMessage() {
        TIMMessageExt msgExt = new TIMMessageExt(message);
        msgExt.remove();
    }

    /**
     * Subclasses override this to return true and route the row into leaveMessageView.
     */
    public boolean isPlaceholder() {
        return false;
    }

    /**
     * A null previous message always shows the header. Otherwise the header shows only when the
     * gap exceeds 300 timestamp units, e.g. previous 1000 and this 1301 shows it, while 1300 does
     * not.
     */
    public void updateTimestampVisibility(TIMMessage previousMsg) {
        if (previousMsg == null) {
            this.showTimestamp = true;
        } else {
            this.showTimestamp = message.timestamp() - previousMsg.timestamp() > 5 * 60;
        }
    }

    public void setCaption(String hintText) {
        this.caption = hintText;
    }

    public void setContentClickListener(View.OnClickListener listener) {
        this.contentClickListener = listener;
    }

    /**
     * Empty by default, so a subclass that does not override it shows no content in the paint chat
     * list.
     */
    public void bindPaintContent(PaintChatAdapter.PaintChatViewHolder holder, Context context, View.OnClickListener onClickListener, int themeColor, String sampleText) {

    }

    /**
     * Same status logic as bindSendStatus, applied to the paint chat holder's views. Statuses
     * other than the three handled leave the views as the holder last had them.
     */
    public void bindPaintSendStatus(PaintChatAdapter.PaintChatViewHolder holder, View.OnClickListener resendClickListener) {
        // inProgress forces the sending indicator whatever the SDK status says.
        if (inProgress) {
            holder.sendErrorView.setVisibility(View.INVISIBLE);
            holder.sendErrorView.setOnClickListener(null);
            holder.sendingView.setVisibility(View.VISIBLE);
        } else {
            switch (message.status()) {
                case Sending:
                    holder.sendErrorView.setVisibility(View.INVISIBLE);
                    holder.sendErrorView.setOnClickListener(null);
                    holder.sendingView.setVisibility(View.VISIBLE);
                    break;
                case SendSucc:
                    holder.sendErrorView.setVisibility(View.INVISIBLE);
                    holder.sendErrorView.setOnClickListener(null);
                    holder.sendingView.setVisibility(View.INVISIBLE);
                    break;
                case SendFail:
                    holder.sendErrorView.setVisibility(View.VISIBLE);
                    // Only a failed send exposes the error view, and a tap on it runs the caller's
                    // resend listener.
                    holder.sendErrorView.setOnClickListener(resendClickListener);
                    holder.sendingView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * inProgress takes precedence over the message status. Statuses outside Sending, SendSucc and
     * SendFail leave the icon and progress views unchanged.
     */
    public void bindSendStatus(ChatAdapter.ViewHolder holder, View.OnClickListener resendClickListener) {
        if (inProgress) {
            holder.sendErrorIcon.setVisibility(View.INVISIBLE);
            holder.sendErrorIcon.setOnClickListener(null);
            holder.sendingProgress.setVisibility(View.VISIBLE);
        } else {
            switch (message.status()) {
                case Sending:
                    holder.sendErrorIcon.setVisibility(View.INVISIBLE);
                    holder.sendErrorIcon.setOnClickListener(null);
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                    break;
                case SendSucc:
                    holder.sendErrorIcon.setVisibility(View.INVISIBLE);
                    holder.sendErrorIcon.setOnClickListener(null);
                    holder.sendingProgress.setVisibility(View.INVISIBLE);
                    break;
                case SendFail:
                    holder.sendErrorIcon.setVisibility(View.VISIBLE);
                    holder.sendErrorIcon.setOnClickListener(resendClickListener);
                    holder.sendingProgress.setVisibility(View.INVISIBLE);
                    // On failure the left panel is also hidden, in addition to showing the error
                    // icon.
                    holder.leftPanelLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
