/*
 * Lists the members of one IM group, sorted into role buckets with a header row above each
 * non-empty bucket. initData reads the group id, sets up the RecyclerView and starts a
 * pull-to-refresh, whose listener calls loadMembers. loadMembers fetches members from the IM SDK
 * and passes them to showMembers, which rebuilds displayList and hands it to the adapter. The
 * loading flag stops a second fetch while one is running, and tapping a member opens that user's
 * profile.
 */
package net.evretro.pandapaint.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.LinkedList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.im.adapter.GroupMemberListAdapter;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

// 群成员列表
public class GroupMemberListActivity extends BaseActivity {
    private TopBar toolbar;
    private GroupMemberListAdapter adapter;
    /**
     * True from the SDK call until either callback runs; loadMembers returns early while it is
     * set.
     */
    private boolean loading;
    private String groupId;    // 群组ID

    /**
     * Flat list for the adapter: for each non-empty bucket, one header row followed by that
     * bucket's members.
     */
    List<TIMGroupMemberInfo> displayList = new LinkedList<>();

    // 分类列表
    List<TIMGroupMemberInfo> admins = new LinkedList<>();         // 群主列表
    List<TIMGroupMemberInfo> regularMembers = new LinkedList<>(); // 管理员列表
    List<TIMGroupMemberInfo> otherMembers = new LinkedList<>();   // 其他人列表

    @BindView(R.id.rv_members)
    EmptyRecyclerView rv_members;
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;

    /**
     * Both views are null-checked. autoRefresh starts the refresh animation and fires the
     * OnRefreshListener, which runs loadMembers.
     */
    private void scrollToTopAndRefresh() {
        if (rv_members != null) {
            rv_members.scrollToPosition(0);
        }

        if (swipe_refresh_layout != null) {
            swipe_refresh_layout.autoRefresh();
        }
    }

    private void loadMembers() {

        if (loading) {
            return;
        }

        loading = true;

        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                // Clears the flag and stops both indicators so the user can pull again; the rows
                // already shown stay.
                loading = false;

                swipe_refresh_layout.finishLoadmore();
                swipe_refresh_layout.finishRefresh();
                ToastHelper.show(desc, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                loading = false;
                showMembers(timGroupMemberInfos);
            }
        });
    }

    private void showMembers(List<TIMGroupMemberInfo> timGroupMemberInfos) {
        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();

        // An empty result leaves the previous rows on screen and only marks load-more as finished.
        if (timGroupMemberInfos.size() == 0) {
            swipe_refresh_layout.setLoadmoreFinished(true);
            return;
        }

        // All four lists are emptied before refilling, so repeated refreshes don't duplicate rows.
        displayList.clear();

        admins.clear();
        regularMembers.clear();
        otherMembers.clear();

        for (TIMGroupMemberInfo info : timGroupMemberInfos) {
            // Role 400 goes to admins, 300 to regularMembers, and every other value to
            // otherMembers.
            if (info.getRole() == 400) {
                // 群主
                admins.add(info);
            } else if (info.getRole() == 300) {
                // 管理员
                regularMembers.add(info);
            } else {
                otherMembers.add(info);
            }
        }

        // 群主列表
        if (admins.size() != 0) {
            // The section header is a member object that carries only a name card as its label.
            // Example: one role-400 member, none with role 300 and three others give six rows:
            // header, 1 member, header, 3 members.
            TIMGroupMemberInfo rowItem = new TIMGroupMemberInfo("");
            rowItem.setNameCard(StringDecoder.decode(""));
            displayList.add(rowItem);
            displayList.addAll(admins);
        }

        // 管理员列表
        if (regularMembers.size() != 0) {
            TIMGroupMemberInfo rowItem = new TIMGroupMemberInfo("");
            rowItem.setNameCard(StringDecoder.decode(""));
            displayList.add(rowItem);
            displayList.addAll(regularMembers);
        }

        // 其他人列表
        if (otherMembers.size() != 0) {
            TIMGroupMemberInfo rowItem = new TIMGroupMemberInfo("");
            rowItem.setNameCard(StringDecoder.decode(""));
            displayList.add(rowItem);
            displayList.addAll(otherMembers);
        }

        // The same displayList instance is passed on every refresh.
        adapter.setData(displayList);
    }

    /**
     * The group id is the only extra; initData finishes the screen when it is missing or empty.
     */
    public static void start(Context context, String groupId) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra(StringDecoder.decode(""), groupId);
        context.startActivity(intent);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_group_members);
    }

    @Override
    protected void bindListener() {
        // Retry from the no-data view goes through the same refresh path as a pull.
        view_no_data.setRetryHandler(() -> {
            if (swipe_refresh_layout != null) {
                swipe_refresh_layout.autoRefresh();
            }
        });
        swipe_refresh_layout.setOnRefreshListener(refreshLayout -> {
            loadMembers();
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 解析参数
        if (getIntent() != null) {
            groupId = getIntent().getStringExtra(StringDecoder.decode(""));
            if (TextUtils.isEmpty(groupId)) {
                finish();
            }
        } else {
            finish();
        }
        adapter = new GroupMemberListAdapter(this, new GroupMemberListAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(String userId) {
                try {
                    // User ids are parsed as integers; a non-numeric id throws and is caught, so
                    // the tap only prints the stack trace.
                    FansHelper.openUserCenter(GroupMemberListActivity.this.mActivity, Integer.valueOf(userId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rv_members.setLayoutManager(new LinearLayoutManager(this));
        rv_members.setAdapter(adapter);
        rv_members.setEmptyView(view_no_data);
        rv_members.addItemDecoration(new FansDecoration());
        scrollToTopAndRefresh();
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar_members);
        // Only pull-to-refresh is enabled, since the whole member list arrives in a single
        // callback.
        swipe_refresh_layout.setEnableLoadmore(false);
    }
}
