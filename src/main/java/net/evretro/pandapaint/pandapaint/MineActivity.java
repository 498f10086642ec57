/*
 * Switches four tab fragments inside mine_container, keeping each by tag so it is made once and
 * afterwards only shown or hidden; the first tab comes from saved state, else the intent extra,
 * else TAB_MINE. Choosing the message tab while logged in shows the notification entries, fetches
 * new counts from the server and reloads the conversation list. Counts reach the six entry labels
 * through showMessageCount, both from that request and from the read event, and the unread total
 * goes to the badge. A tap on a notification entry passes its type to MessageListActivity through
 * a static field before starting it.
 */
package net.evretro.pandapaint.pandapaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.GroupMessageActivity;
import net.evretro.pandapaint.activities.MessageListActivity;
import net.evretro.pandapaint.api.MessageApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.event.CodeHolder;
import net.evretro.pandapaint.event.CountItem;
import net.evretro.pandapaint.fragments.FocusAndSubFragment;
import net.evretro.pandapaint.fragments.FoundFragment;
import net.evretro.pandapaint.fragments.UserCenterFragment;
import net.evretro.pandapaint.im.ui.ConversationWithNotLoginFragment;
import net.evretro.pandapaint.im.ui.group.MyImGroupsActivity;
import net.evretro.pandapaint.model.NewMsg;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * “我的”：底部四个标签页——关注与订阅、发现、消息、我。消息页上方是各类通知（MessageListActivity.messageType 1-6）、群通知和我的群的入口
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    public static final int TAB_FOCUS = 0;
    public static final int TAB_FOUND = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MINE = 3;

    private static final String EXTRA_TAB = "tab";
    private static final String STATE_TAB = "current_tab";
    private static final String[] TAGS = {"tab_focus", "tab_found", "tab_message", "tab_mine"};

    private static final int[] MESSAGE_LABELS = {R.string.msg_entry_like, R.string.msg_entry_comment,
            R.string.msg_entry_follow, R.string.msg_entry_at, R.string.msg_entry_gift, R.string.msg_entry_system};

    /**
     * Indexed by the TAB_ constants, which are also the indexes into TAGS.
     */
    private final TextView[] tabViews = new TextView[4];
    /**
     * Entry i shows notification type i + 1, with MESSAGE_LABELS[i] as its label.
     */
    private final TextView[] messageViews = new TextView[MESSAGE_LABELS.length];
    private View messageEntries;
    private TextView badgeText;
    /**
     * Starts at -1, so the first selectTab call is never skipped as a repeat.
     */
    private int currentTab = -1;

    public static void start(Context context) {
        start(context, TAB_MINE);
    }

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, MineActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_mine);
    }

    @Override
    protected void initView() {
        tabViews[TAB_FOCUS] = findViewById(R.id.tab_focus);
        tabViews[TAB_FOUND] = findViewById(R.id.tab_found);
        tabViews[TAB_MESSAGE] = findViewById(R.id.tab_message);
        tabViews[TAB_MINE] = findViewById(R.id.tab_mine);
        badgeText = findViewById(R.id.tv_message_badge);
        badgeText.setVisibility(View.GONE);
        messageEntries = findViewById(R.id.message_entries);
        for (int i = 0; i < messageViews.length; i++) {
            // Takes the first six children of message_entries, so their layout order must match
            // MESSAGE_LABELS.
            messageViews[i] = (TextView) ((ViewGroup) messageEntries).getChildAt(i);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int tab = getIntent().getIntExtra(EXTRA_TAB, TAB_MINE);
        if (savedInstanceState != null) {
            // A saved tab overrides the intent's, so recreation returns to the tab last shown.
            tab = savedInstanceState.getInt(STATE_TAB, tab);
        }
        selectTab(tab);
    }

    @Override
    protected void bindListener() {
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        for (TextView messageView : messageViews) {
            messageView.setOnClickListener(this);
        }
        findViewById(R.id.msg_entry_group_notice).setOnClickListener(this);
        findViewById(R.id.msg_entry_my_groups).setOnClickListener(this);
    }

    private Fragment createTab(int tab) {
        switch (tab) {
            case TAB_FOCUS:
                return new FocusAndSubFragment();
            case TAB_FOUND:
                return new FoundFragment();
            case TAB_MESSAGE:
                return ConversationWithNotLoginFragment.newInstance();
            default:
                return new UserCenterFragment();
        }
    }

    private void selectTab(int tab) {
        // Out-of-range values and the tab already shown are ignored.
        if (tab < TAB_FOCUS || tab > TAB_MINE || tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // Looking up by tag reuses fragments the FragmentManager restored after recreation, so
            // a tab is never added twice.
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.mine_container, createTab(i), TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabViews[i].setSelected(i == tab);
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state.
        transaction.commitAllowingStateLoss();
        currentTab = tab;
        // The entries stay hidden on the other tabs and when no user is logged in, and counts are
        // only fetched when they are shown.
        boolean message = tab == TAB_MESSAGE && AppState.loginUser.hasLogin();
        messageEntries.setVisibility(message ? View.VISIBLE : View.GONE);
        if (message) {
            loadNewMsgCount();
            // 会话列表显示时登录IM并加载会话
            fm.executePendingTransactions();
            // The commit is asynchronous, so pending transactions are run first; this makes a
            // newly added fragment findable by tag, and its child manager is flushed too before
            // reloadConversation.
            ConversationWithNotLoginFragment conversations =
                    (ConversationWithNotLoginFragment) fm.findFragmentByTag(TAGS[TAB_MESSAGE]);
            conversations.getChildFragmentManager().executePendingTransactions();
            conversations.reloadConversation();
        }
    }

    private void loadNewMsgCount() {
        RetrofitManager.getInstance().createPrimaryService(MessageApi.class).getNewMsgCount(AppState.loginUser.getId())
                .enqueue(new Callback<List<NewMsg>>() {
                    @Override
                    public void onResponse(Call<List<NewMsg>> call, Response<List<NewMsg>> response) {
                        // A failed or empty reply leaves the labels as they are; each item in the
                        // list updates one notification type.
                        if (response.body() != null) {
                            for (NewMsg newMsg : response.body()) {
                                showMessageCount(newMsg.getMessageType(), newMsg.getCount());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<NewMsg>> call, Throwable t) {
                    }
                });
    }

    private void showMessageCount(int messageType, int count) {
        // Types 1 to 6 map to entries 0 to 5 and others are ignored; type 3 with count 5 shows the
        // third label followed by 5, while count 0 shows the label alone.
        if (messageType < 1 || messageType > messageViews.length) {
            return;
        }
        String label = getString(MESSAGE_LABELS[messageType - 1]);
        messageViews[messageType - 1].setText(count > 0 ? label + " " + count : label);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
                return;
            }
        }
        for (int i = 0; i < messageViews.length; i++) {
            if (messageViews[i] == v) {
                // MessageListActivity reads the type from this static field, so it is set before
                // the start; entry i is type i + 1, the same mapping showMessageCount uses.
                MessageListActivity.messageType = i + 1;
                startActivity(new Intent(this, MessageListActivity.class));
                return;
            }
        }
        if (v.getId() == R.id.msg_entry_group_notice) {
            startActivity(new Intent(this, GroupMessageActivity.class));
        } else if (v.getId() == R.id.msg_entry_my_groups) {
            MyImGroupsActivity.start(this);
        }
    }

    /**
     * 某类通知已读（MessageListActivity 读取列表后发出，count 为通知类型）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagesRead(CountItem event) {
        // Here the event's count field carries the notification type, and showing 0 strips the
        // number from that entry.
        showMessageCount(event.getCount(), 0);
    }

    /**
     * 未读消息数，显示在消息标签上
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(CodeHolder event) {
        // Counts above 99 show as 99+, so 150 shows 99+, while 0 or less hides the badge.
        if (event.code > 0) {
            badgeText.setText(event.code > 99 ? "99+" : String.valueOf(event.code));
            badgeText.setVisibility(View.VISIBLE);
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initData, where it overrides the tab from the intent.
        outState.putInt(STATE_TAB, currentTab);
    }
}
