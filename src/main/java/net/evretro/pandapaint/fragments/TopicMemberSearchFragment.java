/*
 * Searches a topic's members by keyword and shows the results page by page in a list. A keyboard
 * search, pull-to-refresh and load-more each build a TopicMembersParam from the shared page
 * counter and the search text, then hand it to the presenter. Results come back through onSuccess2
 * or onError2, which clear the loading flag and stop the refresh layout's indicators. The page
 * counter advances only when a non-empty page arrives, so page 1 replaces the adapter's data and
 * later pages are appended.
 */
package net.evretro.pandapaint.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.MembersAdapter;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicMemberBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicMembersParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;

public class TopicMemberSearchFragment extends Fragment implements View.OnClickListener, NetCallback<TopicMemberBean>, TextView.OnEditorActionListener {
    @BindView(R.id.rv_members)
    EmptyRecyclerView rv_members;
    @BindView(R.id.swipe_refresh_layout)
    SmartRefreshLayout swipe_refresh_layout;
    MembersAdapter adapter;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.et_search)
    EditText et_search;
    /**
     * Next page to request; reset to 1 by refresh and by a new search, and incremented after each
     * non-empty result.
     */
    private int page = 1;
    private int pageSize = 1;
    private Context context;
    private Unbinder unbinder;
    /**
     * Set before a refresh or load-more request and cleared by either callback, so a second
     * gesture while a request is pending is ignored.
     */
    private boolean loading = false;
    protected NetContract.Presenter presenter;

    private void setupListeners() {
        img_back.setOnClickListener(this);
        et_search.setOnEditorActionListener(this);
        et_search.requestFocus();
        // Load-more reuses the current text and the current page, which onSuccess2 has already
        // moved past the last page shown.
        swipe_refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refresh) {
                if (loading) {
                    return;
                }
                loading = true;
                loadMembers(et_search.getText().toString());
            }
        });
        swipe_refresh_layout.setOnRefreshListener(refresh -> {
            if (loading) {
                return;
            }
            // Resetting page here makes onSuccess2 replace the list instead of appending to it.
            page = 1;
            loading = true;
            loadMembers(et_search.getText().toString());
        });
    }

    private void setupAdapter() {
        adapter = new MembersAdapter(context);
        adapter.setSearchMode(true);
        rv_members.setLayoutManager(new LinearLayoutManager(context));
        rv_members.setAdapter(adapter);
    }

    private void loadMembers(String keyword) {
        TopicMembersParam param = new TopicMembersParam(page, pageSize, keyword);
        presenter.getRequest(param);
    }

    @Override
    public void onError2(IParam iParam, ApiException error) {
        rv_members.setError();
        if (!TextUtils.isEmpty(error.getErrorMessage())) {
            ToastHelper.showToast(error.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
        loading = false;
        // Marking load-more finished after an error stops further load-more gestures from firing.
        swipe_refresh_layout.setLoadmoreFinished(true);
        swipe_refresh_layout.finishRefresh();
    }

    @Override
    public void onSuccess2(IParam iParam, TopicMemberBean response) {
        loading = false;
        swipe_refresh_layout.finishLoadmore();
        swipe_refresh_layout.finishRefresh();
        // An empty page ends paging: load-more is disabled and page stays unchanged, so the rows
        // already shown are kept.
        if (response.getData().isEmpty()) {
            swipe_refresh_layout.setLoadmoreFinished(true);
            return;
        }
        // Example: after a search, page is 1, so the data replaces the list and page becomes 2;
        // the next load-more requests page 2 and appends.
        if (page == 1) {
            adapter.setData(response.getData());
        } else {
            adapter.addData(response.getData());
        }
        page += 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            getActivity().onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife must fill the @BindView fields before the listener and adapter setup below,
        // because both use those views.
        View view = inflater.inflate(R.layout.fragment_topic_member_search, null, false);
        context = getContext();
        unbinder = ButterKnife.bind(this, view);
        presenter = new NetPresenter(this);
        setupListeners();
        setupAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
        DrawApplication.getUpdateManager().watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view is gone, matching the bind call in
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 3 is the IME search action
        if (actionId == 3) {
            // A new search starts at page 1 and empties the adapter first, so old results are not
            // shown beside new ones.
            page = 1;
            adapter.clear();
            loadMembers(v.getText().toString());
            InputMethodManager imm = (InputMethodManager) context.getSystemService(InputMethodManager.class);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        // Returning false lets the editor also run its default handling for the action.
        return false;
    }
}
