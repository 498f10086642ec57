/*
 * Lets the user search chat groups by keyword, flag the results they already belong to, and fill
 * in member numbers before listing them. A search starts only through the refresh layout's
 * autoRefresh or a pull, whose refresh listener calls searchGroups; that posts a SearchGroupParam
 * through the NetPresenter, which answers in onSuccess2 or onError2. On success the groups are
 * checked against the joined ids given to launch, then the Tencent IM group manager is asked for
 * member counts and limits before the adapter gets the list. The searching flag keeps one request
 * in flight, and each response path clears it through onSearchFinished.
 */
package net.evretro.pandapaint.im.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.GroupInfoSimpleActivity;
import net.evretro.pandapaint.im.adapter.GroupSearchAdapter;
import net.evretro.pandapaint.imhelper.GroupHelper;
import net.evretro.pandapaint.model.GroupShareData;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.GroupBean;
import net.evretro.pandapaint.net.bean.GroupDetailBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.imgroup.SearchGroupParam;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.ClearEditText;
import net.evretro.pandapaint.view.click.OnSingleClickListener;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class SearchImGroupActivity extends BaseActivity
        implements View.OnClickListener, NetCallback<ResultBase> {
    private ClearEditText searchEditText;
    private AppCompatImageView searchButton;
    private SmartRefreshLayout refreshLayout;
    private GroupSearchAdapter adapter;
    /**
     * Ids of groups the user already belongs to, read from the launch intent; null if the extra is
     * missing, which onSuccess2 allows for.
     */
    private ArrayList<String> joinedGroupIds;
    /**
     * True from the moment a request is posted until onSearchFinished runs; while set,
     * searchGroups ignores further refreshes.
     */
    private boolean searching;
    private EmptyRecyclerView resultList;
    private AppCompatImageView backButton;
    private NetContract.Presenter presenter;

    /**
     * The list given here becomes joinedGroupIds, so any result whose id appears in it is marked
     * joined and its add action does nothing.
     */
    public static void launch(Activity activity, ArrayList<String> activedGroups) {
        Intent intent = new Intent(activity, SearchImGroupActivity.class);
        intent.putStringArrayListExtra(StringDecoder.decode(""), activedGroups);
        activity.startActivity(intent);
    }

    @Override
    protected void bindListener() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setOnClickListener(
                new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // 搜索
                        if (hasSearchText()) {
                            // autoRefresh plays the pull-down animation and fires the refresh
                            // listener, which runs searchGroups; checking the text first avoids an
                            // animation that searchGroups would end at once.
                            refreshLayout.autoRefresh();
                        }
                    }
                });
        // 绑定输入法回车键
        searchEditText.setOnEditorActionListener(
                (v, actionId, event) -> {
                    // Only the keyboard's search action is consumed (returns true); any other
                    // action returns false so the default handling goes on.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 搜索
                        if (hasSearchText()) {
                            refreshLayout.autoRefresh();
                        }
                        return true;
                    }
                    return false;
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 已加入的群的id列表
        joinedGroupIds =
                getIntent().getStringArrayListExtra(StringDecoder.decode(""));
        adapter =
                new GroupSearchAdapter(
                        this,
                        new GroupSearchAdapter.OnGroupActionListener() {
                            @Override
                            public void onGroupClick(GroupDetailBean group) {
                                GroupInfoSimpleActivity.start(SearchImGroupActivity.this, group);
                            }

                            @Override
                            public void onAddClick(GroupDetailBean group) {
                                // A group already marked joined in onSuccess2 ignores the add tap.
                                if (group.isJoined()) {
                                    return;
                                }
                                // The dialog receives a share object carrying only the group id,
                                // along with the full group bean.
                                GroupShareData bean = new GroupShareData();
                                bean.setGroupId(group.getGroupId());
                                GroupHelper.showAddGroupDialog(SearchImGroupActivity.this, bean, group);
                            }
                        });
        // Every search runs through this listener, whether started by autoRefresh or by the user
        // pulling the list down.
        refreshLayout.setOnRefreshListener(
                new OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                        searchGroups();
                    }
                });
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.addItemDecoration(
                new ItemSpaceDecoration(DensityUtils2.dp2px(16.0F)));
        resultList.setAdapter(adapter);

        NoDataAndErrorDataView noDataView = findViewById(R.id.view_no_data);
        // The empty view shows while the list has no rows; onError2 forces it with setEmpty.
        resultList.setEmptyView(noDataView);

        noDataView.setRetryHandler(
                new NoDataAndErrorDataView.RetryHandler() {
                    @Override
                    public void retry() {
                        // Retry repeats the search with the current text, and only when the box is
                        // not empty.
                        if (hasSearchText()) {
                            refreshLayout.autoRefresh();
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.search_back);
        searchEditText = findViewById(R.id.search_edittext);
        // The layout must give the edit text a GradientDrawable background or this cast throws; it
        // is recoloured from the theme attribute so the field follows the theme.
        GradientDrawable gradientDrawable = (GradientDrawable) searchEditText.getBackground();
        TypedValue value = ThemeUtils.resolveAttrFromContext(this, R.attr.item_clor);
        gradientDrawable.setColor(value.data);
        searchEditText.setBackgroundDrawable(gradientDrawable);
        searchButton = findViewById(R.id.beginSearch);

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        resultList = findViewById(R.id.empty_rv);
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        onSearchFinished();
        // A failed search ends the refresh and shows the empty/error view.
        resultList.setEmpty();
        // 提示错误信息
        if (111005 == param.code()) {
            ToastHelper.showToast(e.getMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.beginSearch:
                if (hasSearchText()) {
                    refreshLayout.autoRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in setActiContentView and released here.
        presenter.destroy();
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_search_im_group);
        // Created with the content view, so it exists before initData binds the refresh listener
        // that uses it.
        presenter = new NetPresenter(this);
    }

    private void searchGroups() {
        // The keyboard is hidden even when the call is then ignored because a search is running.
        hideSoftInput();
        if (searching) {
            return;
        }

        if (searchEditText.getText() == null
                || TextUtils.isEmpty(searchEditText.getText().toString())) {
            // With empty text the refresh animation is ended and nothing is sent; searching stays
            // false.
            refreshLayout.finishRefresh();
            return;
        }

        searching = true;

        // 清除输入框焦点
        searchEditText.clearFocus();
        resultList.reset();

        // 请求数据
        SearchGroupParam searchGroupParam = new SearchGroupParam(searchEditText.getText().toString());
        // The reply comes back in onSuccess2 or onError2, which must end with onSearchFinished or
        // later searches stay blocked.
        presenter.postRequest(searchGroupParam);
    }

    private boolean hasSearchText() {
        return (searchEditText.getText() != null
                && !TextUtils.isEmpty(searchEditText.getText().toString()));
    }

    /**
     * Ends the refresh animation and clears searching; if any completion path skipped this, every
     * later searchGroups call would return early.
     */
    private void onSearchFinished() {
        refreshLayout.finishRefresh();
        searching = false;
    }

    @Override
    public void onSuccess2(IParam param, final ResultBase object) {
        if (111005 == param.code()) {
            // Assumes a 111005 reply carries a GroupBean.
            final List<GroupDetailBean> groups = ((GroupBean) object).getData();
            // A null or empty result goes straight to the adapter and skips the IM member lookup.
            if (groups == null || groups.size() <= 0) {
                adapter.setGroups(groups);
                onSearchFinished();
                return;
            }

            List<String> groupIds = new ArrayList<>();

            // 标记已经加入的群聊
            for (GroupDetailBean group : groups) {
                String groupId = group.getGroupId();
                groupIds.add(groupId);
                // Null when the screen was launched without a joined list; then no result is
                // marked.
                if (joinedGroupIds != null) {
                    for (String activedId : joinedGroupIds) {
                        if (groupId.equals(activedId)) {
                            group.setJoined(true);
                            break;
                        }
                    }
                }
            }

            // 获群成员数量数据
            TIMGroupManager.getInstance()
                    .getGroupInfo(
                            groupIds,
                            new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {

                                // If the member lookup fails the refresh ends, but the adapter is
                                // not given the new groups.
                                @Override
                                public void onError(int code, String desc) {
                                    onSearchFinished();
                                }

                                @Override
                                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                                    // Each IM result is matched to a group by id, and its long
                                    // member numbers are cast to int; a null or empty reply leaves
                                    // the adapter unchanged.
                                    if (timGroupDetailInfoResults != null && timGroupDetailInfoResults.size() > 0) {
                                        for (TIMGroupDetailInfoResult result :
                                                timGroupDetailInfoResults) {
                                            for (GroupDetailBean group : groups) {
                                                if (group.getGroupId().equals(result.getGroupId())) {
                                                    group.setMemberCount((int) result.getMemberNum());
                                                    // 最大成员数量
                                                    group.setMemberLimit((int) result.getMaxMemberNum());
                                                }
                                            }
                                        }
                                        // The adapter is updated only here, after the counts are
                                        // filled in.
                                        adapter.setGroups(groups);
                                    }

                                    onSearchFinished();
                                }
                            });
        } else {
            // Replies to any other request code only end the refresh.
            onSearchFinished();
        }
    }

    /**
     * Sets only a top offset, so every row, the first included, gets the gap above it and nothing
     * is added after the last row.
     */
    public static class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            outRect.top = spacing;
        }
    }
}
