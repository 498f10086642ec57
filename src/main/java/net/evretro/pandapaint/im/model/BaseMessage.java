/*
 * Base for conversation-list entries. It holds the conversation id, type and title, plus unread
 * and pinned flags and a pin timestamp. Subclasses supply the summary, sort and last-message
 * times, unread count, avatar and display name. compareTo defines the list order. equals and
 * hashCode identify an entry by conversation id and type alone, so flags and timestamps do not
 * affect identity.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessageStatus;

public abstract class BaseMessage implements Comparable {
    protected String conversationId;
    protected TIMConversationType conversationType;
    protected String title;

    private boolean unread;
    private boolean pinned;
    private long timestamp;

    public abstract SpannableStringBuilder buildSummary(TIMMessageStatus unreadMessageStatus);

    public abstract long getSortTime();

    public abstract int getUnreadCount();

    public abstract void loadAvatar(Context context);

    public abstract String getDisplayName();

    public abstract long getLastMessageTime();

    public String getConversationId() {
        return conversationId;
    }


    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }


    /**
     * 1.置顶的聊天界面在最上面,置顶的时间最晚的在最上
     * 2.没有置顶的聊天界面在置顶的下面,消息时间最晚的在最上面
     */
    @Override
    public int compareTo(Object other) {
        if (!(other instanceof BaseMessage)) {
            throw new ClassCastException();
        }

        BaseMessage item = (BaseMessage) other;
        boolean pin = item.pinned;
        long ts = item.timestamp; // 置顶时间戳
        // Computed as the other entry's time minus this one's, so a positive value means the other
        // entry is newer. For example, other 2000 and this 1000 gives 1000, which returns 1 below
        // and places this entry after it.
        long msgTime = item.getLastMessageTime() - this.getLastMessageTime();// 消息时间差

        // 自己是置顶的
        if (this.pinned) {
            if (pin) {
                // When both entries are pinned, the later pin timestamp sorts first. For example,
                // other ts 50 against this 40 returns 1, so this entry goes below.
                if (ts > this.timestamp) return 1;
                else if (ts < this.timestamp) return -1;
                else return 0;
            } else {
                return -1;
            }
        } else {
            // 自己是非置顶的
            if (pin) {
                return 1;
            } else {
                if (msgTime > 0) {
                    return 1;
                } else if (msgTime < 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseMessage that = (BaseMessage) o;
        // conversationId must be non-null here and in hashCode, or a NullPointerException is
        // thrown. Title, flags and timestamps are ignored, so two entries for the same
        // conversation are equal whatever their pin or unread state.
        return conversationId.equals(that.conversationId) &&
                conversationType == that.conversationType;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entries hash alike in sets and maps.
        return conversationId.hashCode() * 31 + conversationType.hashCode();
    }

}
