/*
 * Shows one category of the logged-in user's messages in a paged list with pull-to-refresh and
 * load-more, where the category comes from the static messageType set before the activity opens.
 * initView picks the row adapter for that type, initData starts an automatic refresh and sets the
 * title, and bindListener routes refresh, load-more and the empty-view retry into refresh() or
 * loadPage(). loadPage requests 20 items per page, replaces the adapter data on page 1 and appends
 * on later pages. The page counter and the loading flag are shared by every entry point, so a
 * request is skipped while another is in flight. For comment and mention rows, a tap opens a reply
 * popup through showCommentDialog.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CountItem;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.MessageApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.messageitem.AtAdapter;
import net.evretro.pandapaint.adapters.messageitem.BaseAdapter;
import net.evretro.pandapaint.adapters.messageitem.CommentAdapter;
import net.evretro.pandapaint.adapters.messageitem.GiftAdapter;
import net.evretro.pandapaint.adapters.messageitem.GuanZhuAdaper;
import net.evretro.pandapaint.adapters.messageitem.SystemAdapter;
import net.evretro.pandapaint.adapters.messageitem.ZanAdapter;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.CommentBase;
import net.evretro.pandapaint.model.HHMessage;
import net.evretro.pandapaint.model.result.AddCommentResult;
import net.evretro.pandapaint.model.result.HHMessageResult;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CommentPopUpWindow;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 消息列表界面(评论，赞，关注，艾特，系统消息)
 */
public class MessageListActivity extends BaseActivity {

    /**
     * Static, so the caller sets it before starting the activity, and initView, initData and
     * loadPage all read it again. In initView, any value other than 1 to 5 falls through to the
     * SystemAdapter, but only 6 selects the system endpoint in loadPage.
     */
    public static int messageType = 1;  //1赞、2评论、3关注、4艾特、5礼物、6系统消息

    private SmartRefreshLayout refreshLayout;
    private TopBar topBar;
    private BaseAdapter adapter;
    private EmptyRecyclerView recyclerView;
    private CommentPopUpWindow commentPopUpWindow;
    /**
     * One-based page number sent with each request; it goes up before a load-more request and back
     * down if that request fails.
     */
    private int page = 1;
    /**
     * Set before each request and cleared in both callbacks, so a refresh or load-more that fires
     * during a request is dropped.
     */
    private boolean loading = false;
    private NoDataAndErrorDataView noDataView;

    //刷新数据
    private void refresh() {
        if (loading) {
            return;
        }

        loading = true;
        page = 1;

        // After an earlier empty page turned load-more off, this turns it back on so the refreshed
        // list can page again.
        refreshLayout.setLoadmoreFinished(false); //重置加载完成状态

        recyclerView.reset();

        loadPage();
    }


    private void loadPage() {
        // Type 6 uses the system-message endpoint, which takes no type argument. Every other type
        // passes messageType to the typed endpoint. Both ask for 20 items per page.
        if (messageType != 6) { //非系统消息
            RetrofitManager.getInstance().createPrimaryService(MessageApi.class)
                    .getMessagesByType(AppState.loginUser.getId(), messageType, page, 20)
                    .enqueue(new Callback<HHMessageResult>() {
                        @Override
                        public void onFailure(Call<HHMessageResult> call, Throwable e) {
                            // Undoes the increment made in onLoadmore so the same page is asked
                            // for again next time. For example, if page 3 fails, page drops to 2
                            // and the next load-more requests 3 again. Page 1 is never lowered to
                            // 0.
                            if (page > 1) {
                                page--;
                            }
                            refreshLayout.finishLoadmore();

                            refreshLayout.finishRefresh();
                            // Shows the error state of the empty view, whose retry handler calls
                            // refresh().
                            recyclerView.setError();
                            loading = false;
                        }

                        @Override
                        public void onResponse(Call<HHMessageResult> call, Response<HHMessageResult> response) {
                            // Retrofit returns a null body for a non-2xx response. In that case
                            // the list is left as it was, and only the spinners and the loading
                            // flag are reset below.
                            HHMessageResult hhMessageResult = response.body();
                            if (hhMessageResult != null) {
                                // Page 1 comes from a refresh, so the whole result replaces what
                                // the adapter held before.
                                if (page == 1) {
                                    adapter.setMessageResult(hhMessageResult);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // A null or empty later page marks the end of the list.
                                    // Load-more stays off until refresh() turns it back on, and
                                    // page keeps the incremented value.
                                    if (hhMessageResult.getMessage() != null && hhMessageResult.getMessage().size() > 0) {

                                        adapter.addMessages(hhMessageResult.getMessage());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //没有更多数据
                                        refreshLayout.setLoadmoreFinished(true);
                                    }
                                }

                                // Posts a CountItem carrying the current type after every non-null
                                // response, on the first page and on later pages alike.
                                EventBus.getDefault().post(new CountItem(messageType));
                            }


                            // Both are finished whichever gesture started the request, so neither
                            // spinner keeps running.
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                            loading = false;
                        }
                    });
        } else { //系统消息
            // Mirrors the typed branch above step for step, including the page rollback on failure
            // and the end-of-list handling.
            RetrofitManager.getInstance().createPrimaryService(MessageApi.class)
                    .getSystemMessages(AppState.loginUser.getId(), page, 20)
                    .enqueue(new Callback<HHMessageResult>() {
                        @Override
                        public void onFailure(Call<HHMessageResult> call, Throwable e) {
                            if (page > 1) {
                                page--;
                            }
                            refreshLayout.finishLoadmore();

                            refreshLayout.finishRefresh();
                            recyclerView.setError();
                            loading = false;
                        }

                        @Override
                        public void onResponse(Call<HHMessageResult> call, Response<HHMessageResult> response) {
                            HHMessageResult hhMessageResult = response.body();
                            if (hhMessageResult != null) {
                                if (page == 1) {
                                    adapter.setMessageResult(hhMessageResult);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (hhMessageResult.getMessage() != null && hhMessageResult.getMessage().size() > 0) {
                                        adapter.addMessages(hhMessageResult.getMessage());
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //没有更多数据
                                        refreshLayout.setLoadmoreFinished(true);
                                    }
                                }

                                EventBus.getDefault().post(new CountItem(messageType));
                            }


                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                            loading = false;
                        }
                    });
        }

    }

    //弹出评论界面回复评论
    private void showCommentDialog(HHMessage message) {

        CommentBase comment = message.getComment();
        Work work = message.getWork();
        BaseUser sendUser = message.getSendUser();
        // A reply needs a sender and either a comment or a work. Because of this check, comment is
        // non-null whenever work is null at the replyId line below.
        if ((comment == null && work == null) || sendUser == null) {
            return;
        }

        // Dismisses any dialog fragment already registered under this tag before a new one is
        // shown.
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));

        // The popup is created on the first tap and then reused. Its send listener is attached
        // only once, at creation.
        if (commentPopUpWindow == null) {
            commentPopUpWindow = CommentPopUpWindow.newInstance(MessageListActivity.this);

            commentPopUpWindow.setSendListener(new CommentPopUpWindow.CommentSendListener() {
                @Override
                public void onSuccess(AddCommentResult addCommentResult, String commentContent) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                }

                @Override
                public void onFail(String message) {
                    ToastHelper.showToast(message, ToastHelper.ToastType.ERROR);
                }
            });
        }

        // A message that carries only a work gets target id 0.
        int targetId = comment == null ? 0 : comment.getId();
        commentPopUpWindow.setTargetId(targetId);
        // The work id is used when there is one. Otherwise it falls back to the comment's target
        // value, which is safe because the guard above ensures the comment exists.
        int replyId = work != null ? work.getId() : comment.getTargetValue();
        commentPopUpWindow.setReplyId(replyId);

        Bundle bundle = new Bundle();
        // The popup argument is a prefix joined with the sender's nick.
        bundle.putString(StringDecoder.decode(""), StringDecoder.decode("") + message.getSendUser().getNick());
        commentPopUpWindow.setArguments(bundle);

        commentPopUpWindow.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // autoRefresh starts the refresh animation and fires the OnRefreshListener, which runs
        // refresh() and loads page 1. That listener is wired in bindListener.
        refreshLayout.autoRefresh();

        // A messageType outside 1 to 6 leaves the title unset.
        if (messageType == 1) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (messageType == 2) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (messageType == 3) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (messageType == 4) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (messageType == 5) {
            topBar.setTitle(StringDecoder.decode(""));
        } else if (messageType == 6) {
            topBar.setTitle(StringDecoder.decode(""));
        }

    }


    @Override
    protected void initView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        noDataView = (NoDataAndErrorDataView) findViewById(R.id.view_no_data);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Resolves the themed line color so the divider between rows follows the current theme.
        final TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.all_line_gray, typedValue, true);
        HorizontalDividerItemDecoration.Builder dividerBuilder = new HorizontalDividerItemDecoration.Builder(this);
        dividerBuilder.color(typedValue.data);
        dividerBuilder.sizeResId(R.dimen.divider);
        HorizontalDividerItemDecoration dividerItemDecoration = dividerBuilder.build();

        recyclerView.addItemDecoration(dividerItemDecoration);

        topBar = (TopBar) findViewById(R.id.rl_top_content);

        // Picks the row layout for each type. Type 1 is checked last but still gets ZanAdapter.
        if (messageType == 2) {
            adapter = new CommentAdapter();
        } else if (messageType == 3) {
            adapter = new GuanZhuAdaper();
        } else if (messageType == 4) {
            adapter = new AtAdapter();
        } else if (messageType == 5) {
            adapter = new GiftAdapter();
        } else if (messageType == 1) {
            adapter = new ZanAdapter();
        } else {
            adapter = new SystemAdapter();
        }

        // Only comment and mention rows can be tapped. The adapter is expected to store the row's
        // HHMessage in the view tag, and a null tag is ignored.
        if (messageType == 2 || messageType == 4) { //评论、艾特类型
            adapter.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HHMessage hhMessage = (HHMessage) v.getTag();
                    //将点击的条目数据传过去
                    if (hhMessage != null) {
                        showCommentDialog(hhMessage);
                    }
                }
            });
        }
        adapter.setContext(this);
        recyclerView.setAdapter(adapter);


        // Lets the list switch to noDataView when it has no rows or is in the error state.
        recyclerView.setEmptyView(noDataView);
    }


    @Override
    protected void bindListener() {
        // Moves to the next page before loading. A failed request rolls page back in onFailure.
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (loading) {
                    return;
                }

                loading = true;

                page++;

                loadPage();
            }


        });

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });

        // Retry starts over from page 1 rather than repeating the failed page.
        noDataView.setRetryHandler(() -> {
            refresh();
        });

        topBar.setNavigationClickListener(null);
    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_message_list);
    }
}
