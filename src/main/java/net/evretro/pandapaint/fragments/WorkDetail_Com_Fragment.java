/*
 * Shows a paged comment list for one work. Requests go through NetPresenter, which answers on
 * onSuccess2 or onError2 keyed by param.code(): 103001 for the list, 103002 and 103003 for praise
 * and un-praise. Arguments from newInstance are read in initData. A non-lazy fragment loads at
 * once; a lazy one waits until it is visible, handled either in initData or in setUserVisibleHint.
 * pageNo starts at 1. Each successful list response increments it, and retry or a sort change
 * resets it to 1 and replaces the list. The host can insert, remove or re-pin comments and set the
 * count directly on the adapter.
 */
package net.evretro.pandapaint.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.CommentWithReplyItemAdapter;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.CommentWithReplyBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.comment.CommentListParam;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.ListViewHost;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * As a ListViewProvider it exposes commentList as its scrollable view, for use by ListViewHost.
 */
public class WorkDetail_Com_Fragment extends Fragment implements NetCallback<ResultBase>, ListViewHost.ListViewProvider {

    // Presenter，用于访问数据
    private NetContract.Presenter presenter;

    // 页码
    private int pageNo = 1;
    // 排序方式，默认1
    private int sortOrder = 1;
    // 是否正在加载
    private boolean loading = false;
    // 是否懒加载
    private boolean lazyLoad;

    /**
     * Bundle keys shared by newInstance and initData.
     */
    private static final String ARG_WORK_ID = StringDecoder.decode("");
    private static final String ARG_FLOOR_ID = StringDecoder.decode("");
    private static final String ARG_LAZY_LOAD = StringDecoder.decode("");

    // 作品id
    private int workId = -1;
    // 楼层id
    private int floorId = -1;

    // 界面组件
    private SmartRefreshLayout refreshLayout;
    private EmptyRecyclerView commentList;
    private CommentWithReplyItemAdapter commentAdapter;
    private NoDataAndErrorDataView emptyView;

    /**
     * The comment whose praise or un-praise result is awaited; it is cleared on both success and
     * failure, so one response is never applied twice.
     */
    private Comment pendingPraiseComment;
    private boolean viewCreated = false;

    /**
     * Becomes true on the first request, so that becoming visible again does not reload a lazy
     * fragment.
     */
    private boolean requested = false;

    /**
     * The only shown way to supply the arguments that initData reads without a null check.
     */
    public static WorkDetail_Com_Fragment newInstance(int workId, int floorId, boolean lazyLoad) {

        WorkDetail_Com_Fragment wd_com_f = new WorkDetail_Com_Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_WORK_ID, workId);
        args.putInt(ARG_FLOOR_ID, floorId);
        args.putBoolean(ARG_LAZY_LOAD, lazyLoad);
        wd_com_f.setArguments(args);
        return wd_com_f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The presenter is created before initData because initData may issue the first request.
        View view = inflater.inflate(R.layout.fragment_comments, container, false);
        presenter = new NetPresenter(this);

        bindViews(view);
        bindListeners();
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onCreateView; until the view exists, initData handles the
        // visibility check instead.
        if (!viewCreated) return;
        if (isVisibleToUser && !requested) {
            requestComments();
        }
    }

    @Override
    public View getScrollableView(){
        return commentList;
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        emptyView = view.findViewById(R.id.view_no_data);
        emptyView.setNoDataTips(getString(R.string.no_comment));
        commentList =  view.findViewById(R.id.recyclerView);
        commentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewCreated = true;
    }

    private void bindListeners() {
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Load-more is ignored while a request is in flight; loading is cleared in both
                // onSuccess2 and onError2.
                if (loading) return;
                loading = true;
                requestComments();
            }
        });

        // The empty or error view's retry button restarts from page 1.
        emptyView.setRetryHandler(() -> retryLoad());
    }

    private void initData(){
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be built through
        // newInstance.
        workId = args.getInt(ARG_WORK_ID);
        floorId = args.getInt(ARG_FLOOR_ID);
        lazyLoad = args.getBoolean(ARG_LAZY_LOAD);

        commentAdapter = new CommentWithReplyItemAdapter(getContext());
        commentAdapter.setReplyPadding(workId, floorId);
        commentAdapter.setOrderListener(new CommentWithReplyItemAdapter.OrderChangeListener() {
            @Override
            public void onOrderChanged(int order) {
                // Re-selecting the current order does nothing. A new order is saved to preferences
                // and the list reloads from page 1.
                if (sortOrder == order) return;
                sortOrder = order;
                PrefsHelper.setInt(StringDecoder.decode(""), order);
                reloadFromTop();
            }
        });

        commentAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.show(ResourceHelper.getString(R.string.not_open_yet),
                        ToastHelper.ToastType.INFO);
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.setEmptyView(emptyView);

        // The saved order, defaulting to 1, is read before the first request so that request uses
        // it.
        sortOrder = PrefsHelper.getInt2(StringDecoder.decode(""), 1);
        if (!lazyLoad) {
            requestComments();
        } else if (getUserVisibleHint()) {
            requestComments();
        }
    }

    private void retryLoad() {
        // 如果正在请求网络数据，点击事件不做调整
        if (loading) return;
        // Resets to page 1, shows the list's loading state and re-enables load-more, which an
        // earlier empty page may have finished.
        pageNo = 1;
        // 正在请求中
        loading = true;

        commentList.setLoading();

        refreshLayout.setLoadmoreFinished(false);
        requestComments();
    }

    private void reloadFromTop() {
        // Returns early if called before the view exists.
        if (commentList == null) return;
        commentList.scrollToPosition(0);

        pageNo = 1;
        // 重新加载的时候，注意这个要复原
        refreshLayout.setLoadmoreFinished(false);
        requestComments();
    }

    public void updateComment(Comment comment) {
        commentAdapter.removeReply(comment.getMainFloorId(), comment);
        commentAdapter.notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        commentAdapter.addReply(comment);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Moves a comment to its pinned position. For example, with [A(pinned), B(unpinned),
     * C(unpinned)] and a new D with isFirst false, D goes before B, giving [A, D, B, C]. If every
     * entry is pinned, D is appended.
     */
    public void updateTopState(Comment comment, boolean isFirst) {
        List<Comment> comments = commentAdapter.getComments();
        if (comments == null) {
            commentAdapter.setComments(new ArrayList<>());
            comments = commentAdapter.getComments();
        }

        // 如果已经存在该评论，就把它从列表中删除，然选择正确的位置重新插入
        comments.remove(comment);
        // 插入到第一个位置
        if (isFirst) comments.add(0, comment);
        else {
            // 找置顶帖子后面的位置
            boolean insertFlag = false;
            for (int i = 0; i < comments.size(); i++) {
                // A topSeq of 0 marks an unpinned comment, so the first one found is where pinned
                // comments end.
                if (comments.get(i).getTopSeq() == 0) {
                    comments.add(i, comment);
                    insertFlag = true;
                    break;
                }
            }
            if (!insertFlag) comments.add(comment);
        }
        commentAdapter.notifyDataSetChanged();
    }

    public void setCommentCount(int commentCount) {
        if (commentAdapter != null) {
            commentAdapter.setCommentCount(commentCount);
            commentAdapter.notifyDataSetChanged();
        }
    }

    public void requestComments() {
        requested = true;
        // Every list request uses the current pageNo and sortOrder, so callers must set pageNo
        // first.
        CommentListParam param = new CommentListParam(workId, 1, pageNo, sortOrder);
        presenter.getRequest(param);
    }

    @Override
    public void onError2(IParam param, ApiException error) {
        // A 401 on the list shows the empty state instead of the error state; in both cases
        // load-more is finished and loading is cleared.
        if (param.code() == 103001) {
            refreshLayout.finishLoadmore();
            if(error.getErrorCode() == 401) {
                commentList.setEmpty();
            } else {
                commentList.setError();
            }
            loading = false;
        } else if (param.code() == 103002) {
            // 点赞失败
            pendingPraiseComment = null;
        } else if (param.code() == 103003) {
            pendingPraiseComment = null;
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase resultBase) {
        if (param.code() == 103001) {
            CommentWithReplyBean commentsBean = (CommentWithReplyBean) resultBase;
            // Page 1 replaces the adapter's list. On later pages a null or empty result marks
            // load-more finished. For example, an empty page 3 leaves the list as it is, and
            // pageNo still advances to 4.
            if (pageNo == 1) {
                commentAdapter.setComments(commentsBean.getData().getComments());
                commentAdapter.notifyDataSetChanged();
            } else {
                if (commentsBean.getData().getComments() == null || commentsBean.getData().getComments().size() == 0) {
                    refreshLayout.setLoadmoreFinished(true);
                } else {
                    commentAdapter.addComments(commentsBean.getData().getComments());
                    commentAdapter.notifyDataSetChanged();
                }
            }

            // 已经加载完成了
            loading = false;
            pageNo++;
            refreshLayout.finishLoadmore();
        } else if (param.code() == 103002) {
            // 点赞成功
            if (pendingPraiseComment != null) {
                pendingPraiseComment.setIsPraised(true);
                // Praise success marks the comment as praised and raises its count by one;
                // un-praise below does the reverse.
                pendingPraiseComment.setPraiseCount(pendingPraiseComment.getPraiseCount() + 1);
                commentAdapter.notifyDataSetChanged();
                pendingPraiseComment = null;
            }
        } else if (param.code() == 103003) {
            // 取消点赞成功
            if (pendingPraiseComment != null) {
                pendingPraiseComment.setIsPraised(false);
                pendingPraiseComment.setPraiseCount(pendingPraiseComment.getPraiseCount() - 1);
                commentAdapter.notifyDataSetChanged();
                pendingPraiseComment = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is released when the fragment is destroyed; the fragment then passes
        // itself to the update manager's watch.
        presenter.destroy();
        DrawApplication.getUpdateManager().watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
