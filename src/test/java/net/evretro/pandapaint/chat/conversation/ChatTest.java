/*
 * Drives chat against the IM SDK's local server. Before each test, a friend account is created, a
 * new user signs in, MainActivity starts, the IM login event is posted, and the test waits until
 * the SDK reports that user logged in. Chats are built straight from ChatConversation with a proxy
 * ChatView that records the text of each message it is shown. The tests check the conversation
 * list kept in ConversationManager, unread totals, the revoke time limit, and that a rebound
 * adapter row keeps neither the previous row's avatar tag nor its late-loaded name.
 */
package net.evretro.pandapaint.chat.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.tencent.imsdk.LocalImServer;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TestClock;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.activities.MainActivity;
import net.evretro.pandapaint.chat.listener.ChatView;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.adapter.ConversationAdapter;
import net.evretro.pandapaint.im.adapter.GroupInviteMembersAdapter;
import net.evretro.pandapaint.im.model.BaseMessage;
import net.evretro.pandapaint.im.model.BonusMessage;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.ConversationItem;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.net.bean.BonusExtra;
import net.evretro.pandapaint.session.store.ConversationManager;
import net.evretro.pandapaint.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat: the signed-in user's MainActivity holds the conversation list (ConversationManager), the messages tab asks it
 * to log in to IM (LevelHolder 1), and a chat sends through ChatConversation. ChatActivity itself can't be opened: its
 * three intent extras share one hidden key, so it finds no conversation id.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends Community.BackendTest {
    /**
     * Kept so signOut can destroy it; its activity is the context for every chat and adapter built
     * here.
     */
    private ActivityController<MainActivity> main;
    /**
     * me and friend hold the users' ids as strings, the form used below as IM identifiers and
     * conversation peers.
     */
    private String me;
    private String friend;
    /**
     * Texts handed to the proxy view's showMessage, in call order; JUnit makes a new instance per
     * test, so each test starts with it empty.
     */
    private final List<String> shown = new ArrayList<>();

    /** No reset between tests: the IM server keeps each test's conversations, so each test signs up new users. */
    @Override
    public void reset() {
    }

    /**
     * IM login happens asynchronously after the event, so the await polls the SDK's login user
     * until it equals me before IMManager's own state is asserted.
     */
    @Before
    public void signInAndOpenIm() {
        friend = String.valueOf(SignedIn.account(SignedIn.newAccount("friend")).id);
        me = String.valueOf(SignedIn.login(SignedIn.newAccount("me")));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().post(new LevelHolder(1)); // what the messages tab posts when it opens
        SignedIn.await(() -> me.equals(com.tencent.imsdk.TIMManager.getInstance().getLoginUser()));
        assertTrue(IMManager.getInstance().isLoggedIn());
    }

    /**
     * Logs out of IM, destroys the activity, then clears the app's signed-in user so the next
     * test's login starts from nobody.
     */
    @After
    public void signOut() {
        IMManager.getInstance().logout();
        main.destroy();
        AppState.loginUser.loginOut();
    }

    private ChatConversation chat(String peer, TIMConversationType type) {
        // A dynamic proxy stands for every ChatView method; only showMessage with a TIMMessage
        // argument records anything, and every call returns null.
        ChatView view = (ChatView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ChatView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showMessage") && args[0] instanceof TIMMessage) {
                        // The first element is cast to a text element, which is the only kind
                        // these tests send.
                        shown.add(((TIMTextElem) ((TIMMessage) args[0]).getElement(0)).getText());
                    }
                    return null;
                });
        ChatConversation chat = new ChatConversation(main.get(), view, peer, type);
        chat.registerObservers();
        return chat;
    }

    /**
     * Linear scan of the static ConversationManager.messages for the first item whose conversation
     * id equals peer; null when there is none, which the awaits read as not listed yet.
     */
    private static BaseMessage listed(String peer) {
        for (BaseMessage m : ConversationManager.messages) {
            if (m.getConversationId().equals(peer)) {
                return m;
            }
        }
        return null;
    }

    private static String text(BaseMessage item) {
        // Unwraps a list item twice to its raw message and reads the first element's text; an item
        // of another class would throw ClassCastException.
        TIMMessage msg = ((net.evretro.pandapaint.im.model.ConversationItem) item).getMessage().getMessage();
        return ((TIMTextElem) msg.getElement(0)).getText();
    }

    private static TIMMessage textMessage(String s) {
        // Building the message through TextMessageItem lets a test send it via the local server,
        // or keep the object and watch its status.
        return new TextMessageItem(s).getMessage();
    }

    @Test
    public void sentMessageShowsInTheConversationList() {
        // The assert after the wait expects 0: the user's own sent message adds nothing to the
        // unread total.
        chat(friend, TIMConversationType.C2C).sendMessage(new TextMessageItem("hello"));
        SignedIn.await(() -> listed(friend) != null);
        assertEquals("hello", text(listed(friend)));
        assertEquals(0, MainActivity.getUnreadMessageCount());
    }

    @Test
    public void groupChatReachesTheListAndTheOpenChat() {
        // The group id is derived from me, so each test gets a fresh group on a server that keeps
        // state across tests.
        String group = "g-" + me;
        // Created with friend and me both named, so each of them can post to the group.
        LocalImServer.get().createGroup(group, GroupManager.Keys.label, "painters", friend, Arrays.asList(me));
        ChatConversation chat = chat(group, TIMConversationType.Group);
        chat.sendMessage(new TextMessageItem("hi all"));
        SignedIn.await(() -> listed(group) != null);
        // Sent after our own message is listed, so the wait below sees the list's latest text turn
        // to welcome, and the open chat's view should have received it.
        LocalImServer.get().sendMessage(friend, TIMConversationType.Group, group, textMessage("welcome"));
        SignedIn.await(() -> "welcome".equals(text(listed(group))));
        // shown is the failure message, so a miss prints what the view actually got.
        assertTrue(shown.toString(), shown.contains("welcome"));
    }

    @Test
    public void unreadCountsSkipMutedConversationsAndClearWhenRead() {
        LocalImServer.get().sendMessage(friend, TIMConversationType.C2C, me, textMessage("one"));
        LocalImServer.get().sendMessage(friend, TIMConversationType.C2C, me, textMessage("two"));
        // Waiting on the second text makes sure both messages arrived before the unread total of 2
        // is checked.
        SignedIn.await(() -> listed(friend) != null && "two".equals(text(listed(friend))));
        assertEquals(2, MainActivity.getUnreadMessageCount());

        int id = AppState.loginUser.getId();
        // Marking the conversation as not received takes it out of the unread total; the mark is
        // removed again before the chat is opened, so the count of 2 returns for the read check.
        ConversationStore.getInstance().addNotReceiveConv(id, friend);
        assertEquals(0, MainActivity.getUnreadMessageCount());
        ConversationStore.getInstance().removeNotReceiveConv(id, friend);

        chat(friend, TIMConversationType.C2C); // opening the chat reads its history and marks it read
        SignedIn.await(() -> MainActivity.getUnreadMessageCount() == 0);
    }

    @Test
    public void revokeWorksOnlyWithinTheTimeLimit() {
        ChatConversation chat = chat(friend, TIMConversationType.C2C);
        // Holding these message objects lets the test watch their status fields change.
        TIMMessage fresh = textMessage("oops");
        TIMMessage old = textMessage("too late");
        chat.sendMessage(new TextMessageItem(fresh));
        chat.sendMessage(new TextMessageItem(old));
        // Revoke acts on sent messages, so both must reach SendSucc first.
        SignedIn.await(() -> fresh.status() == TIMMessageStatus.SendSucc && old.status() == TIMMessageStatus.SendSucc);

        chat.revokeMessage(fresh);
        SignedIn.await(() -> fresh.status() == TIMMessageStatus.HasRevoked);

        // Ages the second message by 3 * 60 on the test clock, past the limit that the time-limit
        // toast below reports.
        TestClock.age(old, 3 * 60);
        chat.revokeMessage(old);
        // The refusal changes no state to wait on, so the test idles, then checks that the status
        // is unchanged and that the latest toast is the time-limit error.
        SignedIn.idle(1);
        assertEquals(TIMMessageStatus.SendSucc, old.status());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(ResourceHelper.getString(R.string.revoke_error_exceed_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recycledRowOfANonNumericSenderKeepsNoUserIdOnItsAvatar() {
        List<ChatMessageItem> items = Arrays.asList(
                new TextMessageItem(LocalImServer.get().sendMessage(friend, TIMConversationType.C2C, me, textMessage("hi"))),
                new TextMessageItem(LocalImServer.get().sendMessage("admin", TIMConversationType.C2C, me, textMessage("notice"))));
        ChatAdapter adapter = new ChatAdapter(main.get(), R.layout.qq_item_message, items, null);
        // One holder bound to row 0 and then row 1 acts as a recycled view: binding the
        // non-numeric sender's row must clear the user id tag that the first row left on the left
        // avatar.
        ChatAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main.get()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertNull(holder.leftAvatarView.getTag(R.id.imageView_tag));
    }

    @Test
    public void lateProfileOfARecycledInviteRowLeavesTheNewMembersName() {
        GroupInviteMembersAdapter adapter = new GroupInviteMembersAdapter(main.get(), null);
        adapter.setMemberType(1002);
        adapter.addGroupMembers(Arrays.asList(new TIMGroupMemberInfo("unloaded-" + me), new TIMGroupMemberInfo(friend)));
        GroupInviteMembersAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main.get()), 0);
        adapter.onBindViewHolder(holder, 0); // its profile isn't cached: it comes later
        adapter.onBindViewHolder(holder, 1);
        // Idling lets the first member's profile arrive after the rebind; the name must still be
        // friend's, so that late answer may not overwrite the row.
        SignedIn.idle(1);
        assertEquals("friend", holder.nameText.getText().toString());
    }

    @Test
    public void lateProfileOfARecycledConversationRowLeavesTheNewPeersName() {
        List<BaseMessage> items = Arrays.asList(
                new ConversationItem(com.tencent.imsdk.TIMManager.getInstance().getConversation(TIMConversationType.C2C, "unloaded-" + me)),
                new ConversationItem(com.tencent.imsdk.TIMManager.getInstance().getConversation(TIMConversationType.C2C, friend)));
        ConversationAdapter adapter = new ConversationAdapter(main.get(), items, null);
        // An empty selection is set before any row is bound.
        adapter.setSelectedIds(new ArrayList<>());
        ConversationAdapter.ConViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main.get()), 0);
        adapter.onBindViewHolder(holder, 0); // its profile isn't cached: it comes later
        adapter.onBindViewHolder(holder, 1);
        // Same check as the invite list: the late profile for row 0 must not replace the name
        // bound for row 1.
        SignedIn.idle(1);
        assertEquals("friend", holder.nameText.getText().toString());
    }

    /** A red-packet message whose data doesn't parse (its charset is a hidden string here) still has a summary. */
    @Test
    public void bonusMessageWithoutDataHasASummary() {
        // 0.65f and false are passed as they stand; only a non-null summary is asserted.
        assertNotNull(new BonusMessage(new BonusExtra.Builder().msg("hi").build()).buildSummary(0.65f, false));
    }
}
