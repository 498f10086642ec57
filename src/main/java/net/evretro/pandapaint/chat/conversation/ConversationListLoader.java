/*
 * Builds the conversation list and reports when its data is ready. loadConversations drops null or
 * peerless conversations and hands the non-system ones to the listener. It also requests C2C user
 * profiles, group info and the last message of each non-system conversation, and checkLoadComplete
 * fires LoadCallback and onRefresh once all three kinds of answers are counted. The constructor
 * registers with GroupSysMessageListener and ConversationNotifier, but only new messages from the
 * first are forwarded. unregisterObservers removes both registrations.
 */
package net.evretro.pandapaint.chat.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.chat.listener.ConversationListener;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.sdk.listener.ConversationNotifier;
import net.evretro.pandapaint.im.sdk.listener.GroupSysMessageListener;

public class ConversationListLoader implements Observer {
    /**
     * Each loadConversations call resets these. friendsLoaded and groupsLoaded become 1 when their
     * single request ends, and messagesLoaded counts finished conversations.
     */
    private int friendsLoaded = 0;
    private int messagesLoaded = 0;
    private int groupsLoaded = 0;
    private ConversationListener listener;

    static {
        StringDecoder.decode("");
    }

    public ConversationListLoader(final ConversationListener listener) {
        GroupSysMessageListener.getInstance().addObserver(this);
        ConversationNotifier.getInstance().addObserver(this);
        this.listener = listener;
    }

    /**
     * Called after each finished piece of work; it completes only when every conversation is
     * counted and both flags are set. Example: with three conversations, one of them System, the
     * count reaches 1 at once. The two last-message answers bring it to 3, and completion still
     * waits for the profile and group answers.
     */
    private void checkLoadComplete(final int nConversaions, final LoadCallback callback) {

        if (this.messagesLoaded == nConversaions && this.friendsLoaded == 1 && this.groupsLoaded == 1) {
            callback.onComplete();
            this.listener.onRefresh();
        }
    }

    /**
     * Requests one user's profile. Only success signals onLoadFinish; a failure is ignored.
     */
    public void loadFriendProfile(final String id) {
        final List<String> friend = new ArrayList<String>();
        friend.add(id);
        TIMFriendshipManager.getInstance().getUsersProfile(friend, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(final List<TIMUserProfile> profiles) {
                ConversationListLoader.this.listener.onLoadFinish();
            }

            @Override
            public void onError(final int i, final String s) {
            }
        });
    }

    /**
     * Returns the SDK's result for deleting the conversation with this type and id.
     */
    public boolean deleteConversation(final TIMConversationType type, final String id) {
        return TIMManager.getInstance().deleteConversation(type, id);
    }

    public void loadConversations(final LoadCallback callback) {
        final List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
        // Removes null or peerless entries in place. index-- makes the loop re-check the slot the
        // next element moved into: in [A, null, B], B is checked right after null is removed.
        for (int index = 0; index < conversations.size(); ++index) {
            if (conversations.get(index) == null || TextUtils.isEmpty((CharSequence)conversations.get(index).getPeer())) {
                conversations.remove(index--);
            }
        }
        final List<TIMConversation> conv = new ArrayList<TIMConversation>();
        // With nothing left, completion and an empty list are reported at once, and no request is
        // made.
        if (conversations.isEmpty()) {
            callback.onComplete();
            this.listener.onConversationList(conv);
            return;
        }
        final List<String> friends = new ArrayList<String>();
        final List<String> groups = new ArrayList<String>();
        // C2C peers go to the profile request and Group peers to the group info request. System
        // and other types go to neither.
        for (final TIMConversation conversation : conversations) {
            if (conversation.getType() == TIMConversationType.System) {
                continue;
            }
            final String peer = conversation.getPeer();
            if (conversation.getType() == TIMConversationType.C2C) {
                friends.add(peer);
            }
            else {
                if (conversation.getType() != TIMConversationType.Group) {
                    continue;
                }
                groups.add(peer);
            }
        }
        this.friendsLoaded = 0;
        // An empty side is marked done at once so it cannot hold back completion.
        if (friends.isEmpty()) {
            this.friendsLoaded = 1;
            this.checkLoadComplete(conversations.size(), callback);
        }
        else {
            // Success and failure both mark friends done, so a failed lookup still allows
            // completion. Only success signals onLoadFinish.
            TIMFriendshipManager.getInstance().getUsersProfile(friends, false, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onSuccess(final List<TIMUserProfile> profiles) {
                    ConversationListLoader.this.friendsLoaded = 1;
                    ConversationListLoader.this.listener.onLoadFinish();
                    ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                }

                @Override
                public void onError(final int i, final String s) {
                    ConversationListLoader.this.friendsLoaded = 1;
                    ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                }
            });
        }
        this.groupsLoaded = 0;
        if (groups.isEmpty()) {
            this.groupsLoaded = 1;
            this.checkLoadComplete(conversations.size(), callback);
        }
        else {
            TIMGroupManager.getInstance().getGroupInfo(groups, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onSuccess(final List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    ConversationListLoader.this.groupsLoaded = 1;
                    for (final TIMGroupDetailInfo result : timGroupDetailInfoResults) {
                        // Results with code 10010 have their group conversation and local messages
                        // deleted before onLoadFinish is signalled.
                        if (result != null && result instanceof TIMGroupDetailInfoResult && ((TIMGroupDetailInfoResult)result).getResultCode() == 10010) {
                            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, result.getGroupId());
                        }
                    }
                    ConversationListLoader.this.listener.onLoadFinish();
                    ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                }

                @Override
                public void onError(final int i, final String s) {
                    ConversationListLoader.this.groupsLoaded = 1;
                    ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                }
            });
        }
        this.messagesLoaded = 0;
        if (conversations.isEmpty()) {
            this.checkLoadComplete(conversations.size(), callback);
        }
        else {
            for (final TIMConversation conversation : conversations) {
                // System conversations get no message request and are counted at once, so the
                // count can still reach conversations.size().
                if (conversation.getType() == TIMConversationType.System) {
                    ++this.messagesLoaded;
                    this.checkLoadComplete(conversations.size(), callback);
                }
                else {
                    conv.add(conversation);
                    // Fetches only the newest message. A non-empty result goes to onNewMessage
                    // with false, and both outcomes count the conversation.
                    conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                        @Override
                        public void onError(final int code, final String desc) {
                            ++ConversationListLoader.this.messagesLoaded;
                            ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                        }

                        @Override
                        public void onSuccess(final List<TIMMessage> msgs) {
                            if (msgs.size() > 0) {
                                ConversationListLoader.this.listener.onNewMessage(msgs.get(0), false);
                            }
                            ++ConversationListLoader.this.messagesLoaded;
                            ConversationListLoader.this.checkLoadComplete(conversations.size(), callback);
                        }
                    });
                }
            }
        }
        // Called after all requests are issued. conv holds every non-system conversation in list
        // order, possibly before their answers arrive.
        this.listener.onConversationList(conv);
    }

    public void unregisterObservers() {
        GroupSysMessageListener.getInstance().deleteObserver(this);
        ConversationNotifier.getInstance().deleteObserver(this);
    }

    /**
     * Forwards TIMMessages and wrapped ChatMessageItems from GroupSysMessageListener to
     * onNewMessage with true. Null and other data, and all ConversationNotifier updates, are
     * ignored.
     */
    @Override
    public void update(final Observable o, final Object data) {
        if (o instanceof GroupSysMessageListener) {
            if (data instanceof TIMMessage) {
                final TIMMessage message = (TIMMessage)data;
                this.listener.onNewMessage(message, true);
            }
            else if (data instanceof ChatMessageItem) {
                final TIMMessage message = ((ChatMessageItem)data).getMessage();
                this.listener.onNewMessage(message, true);
            }
        }
    }

    /**
     * Single notice that loading finished. It runs right away when no conversations remain.
     */
    public interface LoadCallback {
        void onComplete();
    }
}
