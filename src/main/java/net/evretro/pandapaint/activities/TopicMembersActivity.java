/*
 * Shows a topic's members in a paged, pull-to-refresh list and lets the user act on them. initData
 * reads the topic from the launching intent, sets up the adapter and asks the presenter for page
 * one. Refresh, load-more and retry all lead to loadMembers, and the shared loading flag keeps
 * requests from overlapping. Every network reply comes back through onSuccess2 or onError2, which
 * use the request code or result type to decide whether to regroup the list or report an action's
 * outcome. Member taps arrive as TopicMemberPair events on the main thread and open an options
 * dialog, and member actions are posted through removeMember, transferOwnership or
 * changeMemberLevel.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.LinkedList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.MembersAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.TopicMemberPair;
import net.evretro.pandapaint.fragments.MemberSearchFragment;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicMemberDowngradeParam;
import net.evretro.pandapaint.net.param.topic.TopicMemberRemoveParam;
import net.evretro.pandapaint.net.param.topic.TopicMemberUpgradeParam;
import net.evretro.pandapaint.net.param.topic.TopicMembersParam;
import net.evretro.pandapaint.net.param.topic.TopicTransferParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.TopicMemberOptsDialog;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own NetCallback, so the presenter created in setActiContentView reports every GET
 * and POST reply to this activity.
 */
public class TopicMembersActivity extends BaseActivity implements NetCallback<ResultBase> {
    @BindView(R.id.fl_root)
    View fl_root;
    @BindView(R.id.rv_members)
    EmptyRecyclerView rv_members;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;
    // 页数
    private int page = 1;
    /**
     * Set before a refresh or load-more request and cleared when a list reply or an error arrives.
     * While it is true, further refresh and load-more triggers are dropped.
     */
    private boolean loading = false;
    private NetContract.Presenter presenter;
    /**
     * Read from the intent in initData. Every request is built from its id, so the
     * request-building methods assume it is non-null.
     */
    private TopicBean.DataBean topic;
    private MembersAdapter membersAdapter;
    private TopBar topBar;

    /**
     * Restarting at page 1 makes onSuccess2 replace the adapter data instead of appending to it.
     */
    private void reloadFromFirstPage() {
        if (loading) {
            return;
        }
        page = 1;
        loading = true;
        loadMembers();
    }

    /**
     * Posts a removal for the member's user id. The reply is handled later in onSuccess2 or
     * onError2, not here.
     */
    void removeMember(TopicMemberBean.DataBean bean) {
        TopicMemberRemoveParam param = new TopicMemberRemoveParam(topic.getId(),
                bean.getUser().getId());
        presenter.postRequest(param);
    }

    private void loadMembers() {
        TopicMembersParam param = new TopicMembersParam(page, topic.getId(), "");
        presenter.getRequest(param);
    }

    /**
     * Called after a member action. Scrolling to the top and calling autoRefresh fires the refresh
     * listener, which reloads from page 1 so the list shows the change.
     */
    private void resetListPosition() {
        if (rv_members != null) {
            rv_members.scrollToPosition(0);
        }
        if (swipe_refresh_layout != null) {
            swipe_refresh_layout.autoRefresh();
        }
    }

    void transferOwnership(TopicMemberBean.DataBean bean) {
        TopicTransferParam param = new TopicTransferParam(topic.getId(),
                bean.getUser().getId());
        presenter.postRequest(param);
    }

    /**
     * An adminOrMember value of 1 builds an upgrade request. Any other value, such as 0 or 2,
     * builds a downgrade. Both are posted the same way.
     */
    void changeMemberLevel(int appointUid, int adminOrMember) {
        IParam param = null;
        if (adminOrMember == 1) {
            param = new TopicMemberUpgradeParam(topic.getId(), appointUid);
        } else {
            param = new TopicMemberDowngradeParam(topic.getId(), appointUid);
        }
        presenter.postRequest(param);
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Only connection failures switch the list to its error state. Other API errors just show
        // their message when it is non-empty.
        if (e.isConnectionFailed()) {
            rv_members.setError();
        }
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(),
                    ToastHelper.ToastType.ERROR);
        }
        // Marking load-more finished stops further paging, and clearing loading lets a later
        // refresh or retry send a new request.
        swipe_refresh_layout.setLoadmoreFinished(true);
        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();
        loading = false;
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search fragment is added over fl_root and pushed on the back stack, so
                // onBackPressed pops it instead of closing the activity.
                FragmentTransaction  beginTransaction = getSupportFragmentManager().beginTransaction();
                MemberSearchFragment fragment = new MemberSearchFragment();
                // Dereferences AppState.loginUser, so a logged-in user must be set before the
                // search icon is tapped.
                fragment.initSearch(TopicMembersActivity.this, MemberSearchFragment.SEARCH_TYPE.TOPIC_MEMBERS.ordinal(), topic.getId(), AppState.loginUser.getId(), topic);
                beginTransaction.add(R.id.fl_root, fragment);
                beginTransaction.addToBackStack(StringDecoder.decode(""));
                beginTransaction.commit();
            }
        });
        swipe_refresh_layout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // page only advances when a list reply succeeds. Without this guard, a second
                // load-more during a pending request would ask for the same page again.
                if (loading) return;
                loading = true;
                loadMembers();
            }
        });
        // Retry goes through autoRefresh, so it follows the same path as a pull-down and ends in
        // reloadFromFirstPage.
        view_no_data.setRetryHandler(() -> {
            if (swipe_refresh_layout != null) {
                swipe_refresh_layout.autoRefresh();
            }
        });
        swipe_refresh_layout.setOnRefreshListener(refreshLayout -> reloadFromFirstPage());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        topBar.showRightIcon();
        membersAdapter = new MembersAdapter(this);
        membersAdapter.setTopicMode(true);
        // With no topic extra, the method returns early. The adapter is never attached and no
        // request is sent.
        topic = getIntent().getParcelableExtra(StringDecoder.decode(""));
        if (topic == null) {
            ToastHelper.show(StringDecoder.decode(""),
                    ToastHelper.ToastType.ERROR);
            return;
        }
        membersAdapter.setTopic(topic);
        rv_members.setLayoutManager(new LinearLayoutManager(this));
        rv_members.setAdapter(membersAdapter);
        rv_members.setEmptyView(view_no_data);
        rv_members.addItemDecoration(new FansDecoration());
        // Initial request for page 1, since page starts at 1.
        loadMembers();
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.toolbar_members);
    }

    @Override
    public void onSuccess2(IParam param, ResultBase results) {
        // Both of these request codes are handled as member actions. Whatever the status, a toast
        // reports success or failure, and resetListPosition then reloads from page 1.
        if (param.code() == 101015) {
            if (results.getStatus() == 1) {
                ToastHelper.show(
                        StringDecoder.decode(""),
                        ToastHelper.ToastType.SUCCESS);
            } else {
                ToastHelper.show(
                        StringDecoder.decode(""),
                        ToastHelper.ToastType.ERROR);
            }
            resetListPosition();
        } else if (param.code() == 101016) {
            if (results.getStatus() == 1) {
                ToastHelper.show(
                        StringDecoder.decode(""),
                        ToastHelper.ToastType.SUCCESS);
            } else {
                ToastHelper.show(
                        StringDecoder.decode(""),
                        ToastHelper.ToastType.ERROR);
            }
            resetListPosition();
        } else if (results instanceof TopicMemberBean) {
            loading = false;
            TopicMemberBean data = (TopicMemberBean) results;
            swipe_refresh_layout.finishLoadmore();
            swipe_refresh_layout.finishRefresh();
            // An empty page ends paging and leaves the current list as it is.
            if (data.getData().isEmpty()) {
                swipe_refresh_layout.setLoadmoreFinished(true);
                return;
            }
            if (page == 1) {
                membersAdapter.setData(data.getData());
            } else {
                membersAdapter.addData(data.getData());
            }
            page++;
            // Regroups the whole accumulated list, not only the new page, by level: 3, 2 and 1 go
            // to the owner, admin and normal buckets, and any other level is dropped. For example,
            // levels [1,3,2,1] become [3], [2] and [1,1].
            ownerMembers.clear();
            adminMembers.clear();
            normalMembers.clear();
            for (TopicMemberBean.DataBean bean : membersAdapter.getData()) {
                if (bean.getLevel() == 3) {
                    ownerMembers.add(bean);
                } else if (bean.getLevel() == 2) {
                    adminMembers.add(bean);
                } else if (bean.getLevel() == 1) {
                    normalMembers.add(bean);
                }
            }
            // The adapter is rebuilt with a title-only item before each non-empty group, so its
            // data holds header rows as well as members.
            membersAdapter.clearData();
            if (ownerMembers.size() != 0) {
                TopicMemberBean.DataBean dataBean = new TopicMemberBean.DataBean();
                dataBean.setTitle(StringDecoder.decode(""));
                membersAdapter.addItem(dataBean);
                membersAdapter.addData(ownerMembers);
            }
            if (adminMembers.size() != 0) {
                TopicMemberBean.DataBean dataBean = new TopicMemberBean.DataBean();
                dataBean.setTitle(StringDecoder.decode(""));
                membersAdapter.addItem(dataBean);
                membersAdapter.addData(adminMembers);
            }
            if (normalMembers.size() != 0) {
                TopicMemberBean.DataBean dataBean = new TopicMemberBean.DataBean();
                dataBean.setTitle(StringDecoder.decode(""));
                membersAdapter.addItem(dataBean);
                membersAdapter.addData(normalMembers);
            }
            membersAdapter.notifyDataSetChanged();
        } else {
            resetListPosition();
            ToastHelper.show(
                    StringDecoder.decode(""),
                    ToastHelper.ToastType.WARNING);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first pops the search fragment added from the top bar and hides the
        // keyboard. Only when the back stack is empty does it fall back to normal back handling.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            hideSoftInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and unregisters from EventBus, undoing the setup in
        // setActiContentView.
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scratch buckets reused on every list reply. onSuccess2 clears them before each regrouping.
     */
    List<TopicMemberBean.DataBean> ownerMembers = new LinkedList<>();
    List<TopicMemberBean.DataBean> adminMembers = new LinkedList<>();
    List<TopicMemberBean.DataBean> normalMembers = new LinkedList<>();

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_topic_members);
        // The presenter and the EventBus registration are created here together with the content
        // view, and onDestroy tears both down.
        presenter = new NetPresenter(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Level-3 members, and pairs with a missing member or user, are ignored without any feedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showMemberActionView(TopicMemberPair topicMemberPair) {
        // 等级为 3 的成员不弹出操作菜单
        if (topicMemberPair != null && topicMemberPair.getMember() != null &&
                topicMemberPair.getMember().getUser() != null &&
                topicMemberPair.getMember().getLevel() != 3) {
            TopicMemberBean.DataBean selectedMember = topicMemberPair.getMember();
            if (selectedMember == null || selectedMember.getUser() == null) {
                ToastHelper.show(StringDecoder.decode(""),
                        ToastHelper.ToastType.ERROR);
                return;
            }
            TopicMemberOptsDialog optsDialog = TopicMemberOptsDialog.newInstance(topicMemberPair);
            // The handler receives this activity and the selected member, and it is set as the
            // dialog's listener for the user's choice.
            TopicMemberOptsHandler optsHandler = new TopicMemberOptsHandler(this, selectedMember);
            optsDialog.setListener(optsHandler);
            optsDialog.showDialog(getSupportFragmentManager());
        }
    }
}
