/*
 * Searches a user's fans or followings, or a topic's members, by keyword and shows the matches in
 * a paged list. The host must call setup or initSearch before the view is created, because
 * onCreateView picks the adapter from the search type. A search from the keyboard action, the
 * search button or the retry view starts again at page 1. Each load-more request then asks for the
 * next page through the presenter, which answers through onSuccess2 or onError2. The shared page,
 * keyword, loading and pendingParam fields tie these steps together so that only the latest
 * request's answer is applied.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.MembersAdapter;
import net.evretro.pandapaint.adapters.SearchMembersAdapter;
import net.evretro.pandapaint.model.SearchMemberBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicMembersParam;
import net.evretro.pandapaint.net.param.user.SearchAttentionParam;
import net.evretro.pandapaint.net.param.user.SearchFansParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.decoration.FansDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 在粉丝、关注或话题成员中按昵称搜索；宿主把它叠加在列表上并加入返回栈
 */
public class MemberSearchFragment extends Fragment implements NetCallback<ResultBase>, View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * The ordinal of each constant is the int that initSearch receives: 0 is FANS, 1 is FOLLOW and
     * 2 is TOPIC_MEMBERS.
     */
    public enum SEARCH_TYPE {
        FANS,
        FOLLOW,
        TOPIC_MEMBERS
    }

    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private NoDataAndErrorDataView noDataView;
    private EditText searchEdit;

    private NetContract.Presenter presenter;
    private SearchMembersAdapter userAdapter;
    /**
     * Only one of userAdapter and memberAdapter is created, depending on searchType; the other
     * stays null.
     */
    private MembersAdapter memberAdapter;

    private Activity host;
    private SEARCH_TYPE searchType = SEARCH_TYPE.FANS;
    // 粉丝/关注时是列表所属用户，话题成员时是话题 id
    private int targetId;
    private int visitorId;
    private TopicBean.DataBean topic;

    /**
     * The trimmed text of the last submitted search; load more does nothing while it is empty.
     */
    private String keyword = "";
    /**
     * Next page to request; it is 1 at the start of each search and advances only after a
     * non-empty page.
     */
    private int page = 1;
    private boolean loading = false;
    /**
     * The param of the latest request; the callbacks compare against it by identity and ignore any
     * other.
     */
    private IParam pendingParam;

    /**
     * 搜索 userId 的粉丝或关注
     */
    public void setup(Activity activity, int searchType, int visitorId, int userId, TopicBean.DataBean topic) {
        // The arguments are reordered here, so userId becomes the target id that initSearch
        // stores.
        initSearch(activity, searchType, userId, visitorId, topic);
    }

    /**
     * @param targetId 粉丝/关注所属的用户 id，或话题 id
     */
    public void initSearch(Activity activity, int searchType, int targetId, int visitorId, TopicBean.DataBean topic) {
        this.host = activity;
        // values()[searchType] throws ArrayIndexOutOfBoundsException for any int outside 0 to 2.
        this.searchType = SEARCH_TYPE.values()[searchType];
        this.targetId = targetId;
        this.visitorId = visitorId;
        this.topic = topic;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_search, container, false);
        // 叠加在列表上时不让点击穿透到下面的列表
        view.setClickable(true);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.rv_members);
        noDataView = view.findViewById(R.id.view_no_data);
        searchEdit = view.findViewById(R.id.et_search);
        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);

        Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new FansDecoration());
        RecyclerView.Adapter<?> adapter;
        // Topic members use MembersAdapter in search mode with the topic attached; fans and
        // follows use SearchMembersAdapter, starting from an empty list.
        if (searchType == SEARCH_TYPE.TOPIC_MEMBERS) {
            memberAdapter = new MembersAdapter(context);
            memberAdapter.setSearchMode(true);
            memberAdapter.setTopic(topic);
            adapter = memberAdapter;
        } else {
            userAdapter = new SearchMembersAdapter(context, null, false);
            userAdapter.setItems(new ArrayList<SearchMemberBean.DataBean>());
            adapter = userAdapter;
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);
        recyclerView.reset();

        // Only load more is used here, since pull to refresh is switched off and new searches come
        // from the edit box.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // While a request is in flight, or before any keyword has been submitted, the
                // load-more spinner is closed at once and nothing is sent.
                if (loading || TextUtils.isEmpty(keyword)) {
                    refreshLayout.finishLoadmore();
                    return;
                }
                request();
            }
        });
        noDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                // Retry runs a fresh search from the current edit text, starting again at page 1.
                search();
            }
        });

        presenter = new NetPresenter(this);
        searchEdit.requestFocus();
        return view;
    }

    private void search() {
        keyword = searchEdit.getText().toString().trim();
        // A blank or whitespace-only entry sets keyword to empty and sends nothing, which also
        // stops load more until a real keyword is submitted.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideKeyboard();
        page = 1;
        // Clears the no-more-data mark left by an earlier search that ran out of pages.
        refreshLayout.setLoadmoreFinished(false);
        recyclerView.setLoading();
        request();
    }

    private void request() {
        // This is set before sending so the load-more listener cannot start a second request for
        // the same page.
        loading = true;
        IParam param;
        // The same page and keyword go into one of three params chosen by searchType; targetId is
        // the topic id for topic members and the list owner's user id otherwise.
        if (searchType == SEARCH_TYPE.TOPIC_MEMBERS) {
            param = new TopicMembersParam(page, targetId, keyword);
        } else if (searchType == SEARCH_TYPE.FOLLOW) {
            param = new SearchAttentionParam(targetId, page, keyword);
        } else {
            param = new SearchFansParam(targetId, page, keyword);
        }
        // Storing the new param makes any answer to an earlier request stale, because the
        // callbacks check identity against it.
        pendingParam = param;
        presenter.getRequest(param);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // An answer that arrives after the fragment is removed, or for a superseded request, is
        // dropped without touching the views.
        if (!isAdded() || param != pendingParam) {
            return;
        }
        loading = false;
        refreshLayout.finishLoadmore();
        boolean empty;
        // The result type, not searchType, decides which adapter gets the rows; page 1 replaces
        // the rows and later pages append.
        if (result instanceof TopicMemberBean) {
            ArrayList<TopicMemberBean.DataBean> members = ((TopicMemberBean) result).getData();
            empty = members == null || members.isEmpty();
            if (page == 1) {
                memberAdapter.setData(members);
            } else {
                memberAdapter.addData(members);
            }
            memberAdapter.notifyDataSetChanged();
        } else {
            ArrayList<SearchMemberBean.DataBean> users = ((SearchMemberBean) result).getData();
            empty = users == null || users.isEmpty();
            if (page == 1) {
                userAdapter.clearItems();
            }
            if (!empty) {
                userAdapter.addAllItems(users);
            }
            userAdapter.notifyDataSetChanged();
        }
        // An empty page marks load more finished and leaves page unchanged. For example, page 1
        // with rows moves page to 2, and an empty page 2 then stops further loading while page
        // stays 2.
        if (empty) {
            refreshLayout.setLoadmoreFinished(true);
        } else {
            page++;
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        if (!isAdded() || param != pendingParam) {
            return;
        }
        loading = false;
        refreshLayout.finishLoadmore();
        // The toast appears only when the exception carries a message.
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        // A failure on page 1 puts the list into its error state, whose retry handler re-runs
        // search. A failure on a later page keeps the rows already shown and leaves page
        // unchanged, so the next load more asks for the same page again.
        if (page == 1) {
            recyclerView.setError();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled; returning false leaves other actions to their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            hideKeyboard();
            // The activity given to initSearch is preferred, and getActivity is the fallback when
            // none was given.
            Activity activity = host != null ? host : getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else if (v.getId() == R.id.tv_search) {
            search();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // The presenter is released with the view, and onCreateView builds a new one if the
            // view is created again.
            presenter.destroy();
        }
    }
}
