package net.evretro.pandapaint.pandapaint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.event.CodeHolder;
import net.evretro.pandapaint.fragments.FocusAndSubFragment;
import net.evretro.pandapaint.fragments.FoundFragment;
import net.evretro.pandapaint.fragments.UserCenterFragment;
import net.evretro.pandapaint.im.ui.ConversationWithNotLoginFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * “我的”：底部四个标签页——关注与订阅、发现、消息、我
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    public static final int TAB_FOCUS = 0;
    public static final int TAB_FOUND = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MINE = 3;

    private static final String EXTRA_TAB = "tab";
    private static final String STATE_TAB = "current_tab";
    private static final String[] TAGS = {"tab_focus", "tab_found", "tab_message", "tab_mine"};

    private final TextView[] tabViews = new TextView[4];
    private TextView badgeText;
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
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int tab = getIntent().getIntExtra(EXTRA_TAB, TAB_MINE);
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(STATE_TAB, tab);
        }
        selectTab(tab);
    }

    @Override
    protected void bindListener() {
        for (TextView tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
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
        if (tab < TAB_FOCUS || tab > TAB_MINE || tab == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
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
        transaction.commitAllowingStateLoss();
        currentTab = tab;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                selectTab(i);
                return;
            }
        }
    }

    /**
     * 未读消息数，显示在消息标签上
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(CodeHolder event) {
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
        outState.putInt(STATE_TAB, currentTab);
    }
}
