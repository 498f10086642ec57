/*
 * Declares callbacks for the conversation list, refresh requests, each new message with a hasMore
 * flag, and the end of loading.
 */
package net.evretro.pandapaint.chat.listener;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

public interface ConversationListener {

    void onConversationList(List<TIMConversation> conversations);

    void onRefresh();

    void onNewMessage(TIMMessage message, boolean hasMore);

    void onLoadFinish();
}
