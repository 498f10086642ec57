/*
 * Shows one comment thread: the main-floor comment as a header above its paged child replies, for
 * the comment id passed in the intent, and lets the user post a reply. setActiContentView creates
 * the NetPresenter, initView binds the views, initData reads the intent extras, builds the adapter
 * and requests page 1, and bindListener wires load-more and retry. Every reply request goes
 * through the presenter as a ReplyParam. Results come back through onSuccess2 or onError2, which
 * branch on the param code and share the page and loading fields with the load-more and refresh
 * paths. A posted reply is added to the list locally and announced with a CommentPosition event.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.event.CommentPosition;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.MoreReplyAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.MoreReplyBean;
import net.evretro.pandapaint.model.result.AddCommentResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.comment.ReplyParam;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.view.CommentPopUpWindow;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;

/**
 * 查看更多回复界面
 */
public class MoreReplyActivity extends BaseActivity implements NetCallback<ResultBase> {
    /**
     * Id of the thread to load. It defaults to 0 when the intent lacks it, and 0 finishes the
     * activity.
     */
    private int commentId;
    private int workId;
    /**
     * Read from the intent with a default of -1, and later passed to the comment popup as its
     * reply id.
     */
    private int selectedPosition = -1;
    /**
     * Header comment filled from the page-1 response. Until that response arrives it stays null,
     * and the reply button does nothing.
     */
    private Comment mainFloor;
    private Comment lastFloor;
    private EmptyRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NoDataAndErrorDataView noDataView;

    private MoreReplyAdapter adapter;
    private int page = 1;
    private boolean loading = false; //拉取数据的标志
    private NetContract.Presenter presenter;
    private View commentView;
    private Comment replyTarget; //回复目标
    private CommentPopUpWindow commentPopUpWindow;
    private Comment floorComment;

    static {
        StringDecoder.decode("");
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_more_reply);

        // The presenter is created with this activity as its callback and must exist before
        // initData calls requestReplies.
        presenter = new NetPresenter(this);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {

        Intent intent = getIntent();

        commentId = intent.getIntExtra(StringDecoder.decode(""), 0);
        workId = intent.getIntExtra(StringDecoder.decode(""), 0);
        selectedPosition = intent.getIntExtra(StringDecoder.decode(""), -1);
        intent.getIntExtra(StringDecoder.decode(""), -1);

        if (commentId == 0) {
            finish();
        }

        adapter = new MoreReplyAdapter();
        adapter.setContext(this);
        Work work = (Work) intent.getParcelableExtra(StringDecoder.decode(""));
        adapter.setWork(work);

        // The content and praise taps are placeholders that only show a not-yet-available warning.
        adapter.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击了内容
                ToastHelper.showToast(R.string.not_open_yet, ToastHelper.ToastType.WARNING);
            }
        });

        adapter.setPraiseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //点击了赞
                ToastHelper.showToast(ResourceHelper.getString(R.string.not_open_yet), ToastHelper.ToastType.WARNING);
            }
        });


        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(noDataView);


        // The bottom comment bar always replies to the main floor.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog(true);
            }
        });

        //上拉加载更多
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }

                page++;
                loading = true;


                requestReplies();
            }

        });

        noDataView.setRetryHandler(() -> {
            refresh();
        });

        //拉取更多回复
        requestReplies();
    }

    @Override
    protected void bindListener() {
        //上拉加载更多
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }

                // Same rule as in initData: advance the page and set loading before requesting.
                page++;
                loading = true;

                requestReplies();
            }
        });

        // Retry calls refresh(), which goes back to page 1 unless a request is already running.
        noDataView.setRetryHandler(() -> {
            refresh();
        });
    }


    private void refresh() {
        if(loading) {
            return;
        }

        // Resetting to page 1 makes onSuccess2 replace the header and the children instead of
        // appending.
        page = 1;
        loading = true;
        requestReplies();
    }

    //拉取更多回复
    private void requestReplies() {
        // Each page is built from the thread id, the current page and the work id. The response is
        // handled in onSuccess2 under code 103004.
        ReplyParam moreReplyParam = new ReplyParam(commentId, 1, page, workId);
        presenter.getRequest(moreReplyParam);
    }


    private void showReplyDialog(boolean isReply) {
        // If login is needed, it redirects there and no dialog opens.
        if (LoginGuard.redirectToLogin(this)) {
            return;
        }

        // true targets the main floor and false targets lastFloor. A null target, for example
        // before page 1 has loaded, opens nothing.
        if (isReply) {
            replyTarget = mainFloor;
        } else {
            replyTarget = lastFloor;
        }

        if (replyTarget == null) {
            return;
        }

        showCommentDialog();
    }

    private void showCommentDialog() {

        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));

        // The popup is created once and reused, and its listener refers to replyTarget as it
        // stands when a send succeeds.
        if (commentPopUpWindow == null) {
            commentPopUpWindow = CommentPopUpWindow.newInstance(MoreReplyActivity.this);
            commentPopUpWindow.setSendListener(new CommentPopUpWindow.CommentSendListener() {
                @Override
                public void onSuccess(AddCommentResult addCommentResult, String commentContent) {
                    // Builds a local copy of the new reply so it shows at once without a reload.
                    // The id comes from the server result, while the floor and the replied user
                    // come from the reply target.
                    Comment comment = new Comment();
                    comment.setUser(AppState.loginUser);
                    comment.setUserId(AppState.loginUser.getId());
                    comment.setCreateTime(DateTimeUtils.formatDate(System.currentTimeMillis()));
                    comment.setId(addCommentResult.getComment().getId());
                    comment.setMainFloorId(replyTarget.getMainFloorId());
                    comment.setContent(commentContent);
                    comment.setRepliedUser(replyTarget.getUser());

                    adapter.addComment(comment);

                    adapter.notifyDataSetChanged();

                    // Broadcasts the new reply with the value 1 so other screens can update.
                    EventBus.getDefault().post(new CommentPosition(comment, 1));

                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                }

                @Override
                public void onFail(String message) {
                    ToastHelper.showToast(message, ToastHelper.ToastType.ERROR);
                }
            });
        }

        int targetId = replyTarget == null ? 0 : replyTarget.getId();
        commentPopUpWindow.setTargetId(targetId);
        // The reply id is the selectedPosition passed in through the intent.
        commentPopUpWindow.setReplyId(selectedPosition);


        Bundle bundle = new Bundle();

        if (replyTarget == null) {
            bundle.putString(StringDecoder.decode(""), "");
        } else {
            bundle.putString(StringDecoder.decode(""), StringDecoder.decode("") + replyTarget.getUser().getNick());
        }


        commentPopUpWindow.setArguments(bundle);

        commentPopUpWindow.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        noDataView = (NoDataAndErrorDataView) findViewById(R.id.view_no_data);
        commentView = findViewById(R.id.comment_view);

        recyclerView = (EmptyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false); //禁用嵌套滚动
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Releases the presenter. The popup is dismissed and dropped so it does not outlive the
        // activity.
        presenter.destroy();

        if (commentPopUpWindow != null) {
            commentPopUpWindow.dismiss();
            commentPopUpWindow = null;
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // On page 1, the header and the child list are replaced. On later pages, children are
        // appended, and a null or empty page turns load-more off.
        if (param.code() == 103004) { //请求更多回复
            MoreReplyBean response = (MoreReplyBean) result;
            if (page == 1) {
                if (response != null && response.getData() != null) {
                    mainFloor = response.getData().getMainFloor();

                    adapter.setHeaderComment(mainFloor);

                    //子评论列表
                    adapter.setComments(response.getData().getChildren());
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (response != null && response.getData() != null && response.getData().getChildren() != null && response.getData().getChildren().size() != 0) {
                    if (response.getData() != null) {
                        adapter.addComments(response.getData().getChildren());
                        adapter.notifyDataSetChanged();
                    }
                } else { //没有更多数据了
                    refreshLayout.setLoadmoreFinished(true);
                }
            }

            // The loading flag is cleared only in the reply branch, because only reply requests
            // set it.
            loading = false;
            refreshLayout.finishLoadmore();
        } else if (param.code() == 103002) { //赞评论
            // A praise adjusts the comment in memory, for example count 4 becomes 5, and then
            // floorComment is cleared so it applies once.
            if (floorComment != null) {
                floorComment.setIsPraised(true);
                floorComment.setPraiseCount(floorComment.getPraiseCount() + 1);
                adapter.notifyDataSetChanged();

                floorComment = null;
            }
        } else if (param.code() == 103003) { //取消赞评论
            if (floorComment != null) {
                floorComment.setIsPraised(false);
                floorComment.setPraiseCount(floorComment.getPraiseCount() - 1);
                adapter.notifyDataSetChanged();

                floorComment = null;
            }
        }
    }

    @Override
    public void onError2(IParam param, ApiException apiException) {
        if (param.code() == 103004) { //请求更多回复
            // Rolls back the page increment from load-more so the same page is asked for again,
            // and page 1 stays at 1.
            if (page > 1) {
                page--;
            }
            loading = false;

            refreshLayout.finishLoadmore();
            recyclerView.setError();
        } else if (param.code() == 103002) { //赞评论
            // A failed praise or unpraise only drops the pending comment and leaves its count
            // unchanged.
            floorComment = null;
        } else if (param.code() == 103003) { //取消赞评论
            floorComment = null;
        }
    }
}
