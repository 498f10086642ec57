/*
 * Shows works as a deck of swipeable cards and lets a user of level 1 or above score them, or in
 * the other mode vote on them, with each finished action swiping the top card away. Pages of works
 * come from RatingApi in initData and loadWorks, pass through showWorks into the RatingAdapter,
 * and the swipe view callbacks onAboutToEmpty and onRemoveFirst ask for more depending on
 * loadState. Button taps go through onClick to rateWork, whose result reaches handleRateResult,
 * which shows a toast, blocks rating for 500 ms and swipes the card. In rating-test mode the
 * scores are kept locally and sent together by submitTestResult. mode and ratingType are read from
 * the intent in initView and choose the buttons, title and endpoints; swipeView is also found
 * there, so initView must run before bindListener and initData.
 */
package net.evretro.pandapaint.workRating;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jpeng.jptabbar.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.ReportActivity;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.api.CommentApi;
import net.evretro.pandapaint.api.RatingApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.dialog.RatingRuleDialog;
import net.evretro.pandapaint.event.PositionSelection;
import net.evretro.pandapaint.fans.LikeToggler;
import net.evretro.pandapaint.model.Comment;
import net.evretro.pandapaint.model.CommentBase;
import net.evretro.pandapaint.model.RatingWorkResult;
import net.evretro.pandapaint.model.result.AddCommentResult;
import net.evretro.pandapaint.model.result.CommentListByUserIdResult;
import net.evretro.pandapaint.model.result.RatingSubmitResult;
import net.evretro.pandapaint.model.result.RatingTestWorkResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.model.result.work.WorksResult;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.comment.CommentListByUserIdParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UpgradePrompts;
import net.evretro.pandapaint.view.RatingCommentPopWindow;
import net.evretro.pandapaint.view.SwipeCard.SwipeFlingAdapterView;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own swipe listener, click listener, comment-submit listener and network
 * callback, so all of these paths share the fields below without extra synchronisation beyond
 * running on the main thread.
 */
public class RatingWorkActivity extends BaseActivity implements SwipeFlingAdapterView.OnSwipeListener, SwipeFlingAdapterView.OnItemClickListener, View.OnClickListener, RatingCommentPopWindow.OnCommentSubmitListener, NetCallback<CommentListByUserIdResult> {

    /**
     * Found by id in initView rather than bound; rating paths call swipeRight on it to remove the
     * top card, which then arrives back in onRemoveFirst.
     */
    private SwipeFlingAdapterView swipeView;
    /**
     * Holds the queued works; item 0 is the card that rateWork, confirmRecover and onSuccess2 act
     * on, and its isEmpty decides whether load states are shown full screen.
     */
    private RatingAdapter cardAdapter;
    /**
     * Only one dialog is kept: showProgress dismisses any current one first, and dismissProgress
     * nulls the field so a second dismiss does nothing.
     */
    private ProgressDialog progressDialog;

    @BindView(R.id.top_bar)
    TopBar topBar;

    @BindView(R.id.content_layout)
    View content_layout;

    @BindView(R.id.no_data_and_error_data_view)
    NoDataAndErrorDataView noDataAndErrorDataView;

    /**
     *  0 -- idle, 1 -- loading, 2 -- load error, 3 -- no more,
     */
    private int loadState = 0;

    /**
     * Page for the paged list requests; showWorks increments it after each non-empty page and
     * showLoadError sets it back to 1, so a retry starts again from the first page. The test list
     * request does not use it.
     */
    private int page = 1;

    /**
     *  0 -- idle, 1 -- submit, 2 -- done
     */
    private int submitState = 0;

    /**
     * Created in initData after the level check and used only for comment list requests, whose
     * answers come back through onSuccess2 and onError2.
     */
    private NetContract.Presenter presenter;
    private OnekeyShare shareMenu;
    private RatingRuleDialog ruleDialog;
    /**
     * Set false by handleRateResult and back to true 500 ms later by handler; while false, taps
     * only show a warning toast.
     */
    private boolean canRate = true;

    /**
     * 0 default show work for rate , 1 -- recovery work
     */
    private int mode = 0;

    /**
     * 1 -- rating test, 2 -- normal
     */
    private int ratingType = 2;

    /**
     * Answers needed before the test result is sent; starts at 10 and is replaced by the size of
     * the test list the server returns.
     */
    private int testCount = 10;
    /**
     * workIds and scores are parallel lists filled only in rating-test mode: scores at index i
     * belongs to workIds at index i, and a work already in workIds is not added a second time.
     */
    private ArrayList<Integer> workIds = new ArrayList<>();
    private ArrayList<Float> scores = new ArrayList<>();

    /**
     * In mode 0, the four score buttons send 1, 3, 4 and 5 through onClick; bad goes to
     * confirmRecover instead for identity level 100.
     */
    @BindView(R.id.bad)
    View badBtn;

    @BindView(R.id.soso)
    View sosoBtn;

    @BindView(R.id.excellent)
    View excellentBtn;

    @BindView(R.id.perfect)
    View perfectBtn;

    /**
     * Exactly one of dafenView and fuhuoView is made visible in initView, depending on mode.
     */
    @BindView(R.id.dafen_view)
    View dafenView;

    @BindView(R.id.fuhuo_view)
    View fuhuoView;

    /**
     * Wired only when mode is not 0; agree sends 1 and against sends 2 to the vote request.
     */
    @BindView(R.id.agree)
    View agreeBtn;

    @BindView(R.id.against)
    View againstView;

    /**
     * Next comment page to request; reset to 1 when the popup opens and advanced by onSuccess2
     * after each successful page.
     */
    private int commentPage = 1;
    private RatingCommentPopWindow commentPopWindow;
    /**
     * Comments collected for the open popup; cleared when page 1 arrives and passed whole to the
     * popup.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Created on the activity's thread and used only to restore canRate.
     */
    private Handler handler = new Handler();

    @Override
    public void onLeftCardExit(Object item) {
    }

    @Override
    public void onRightCardExit(Object item) {

    }

    /**
     * Prefetches the next page when the swipe view reports 3 and the list is not exhausted;
     * initData itself also returns early while a load is running.
     */
    @Override
    public void onAboutToEmpty(int arg) {
        if (loadState != 3 && arg == 3) {
            initData(null);
        }
    }

    /**
     * Runs after the top card has left: it drops item 0, and when the deck is then empty it shows
     * the end screen (state 3), the error screen (state 2) or starts a new load; in state 1 it
     * does nothing and the pending response fills the deck.
     */
    @Override
    public void onRemoveFirst() {
        cardAdapter.removeWork(0);
        if (cardAdapter.isEmpty()) {
            int curState = loadState;
            if (curState == 3) {
                showNoMore();
            } else if (curState == 2) {
                showLoadError(null);
            } else if (curState != 1) {
                initData(null);
            }
        }
    }

    @Override
    public void onScroll(float a, float b) {
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_rating_work);
    }

    @Override
    protected void bindListener() {
        noDataAndErrorDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                initData(null);
            }
        });
        swipeView.setIsNeedSwipe(false);
        swipeView.setFlingListener(this);
        swipeView.setOnItemClickListener(this);
        // Card size is the canvas size less 20 dp in width and 180 dp in height, converted to
        // pixels for this screen.
        int width = AppState.canvasWidth - DensityUtils.dp2px(this, 20);
        int height = AppState.canvasHeight - DensityUtils.dp2px(this, 180);
        // The card's own click handler acts only in mode 0, and only when the clicked view carries
        // a Work tag; it rates with score 0 and hide true, which picks the other success toast in
        // handleRateResult.
        cardAdapter = new RatingAdapter(this, width, height, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    Work work = (Work) v.getTag();
                    if (work != null) {
                        if (!canRate) {
                            ToastHelper.show(getString(R.string.operation_too_fast), ToastHelper.ToastType.WARNING);
                            return;
                        }
                        rateWork(0f, true);
                    }
                }
            }
        }, mode);

        cardAdapter.setItemListener(new RatingAdapter.OnItemActionListener() {
            @Override
            public void onCommentClick(Work work) {
                // The popup is built once and reused; each open resets it, restarts comment paging
                // at page 1 for this work, and asks for the keyboard 100 ms after show is called.
                if (commentPopWindow == null) {
                    commentPopWindow = new RatingCommentPopWindow();
                    commentPopWindow.setCommentSubmitListener(RatingWorkActivity.this);
                }
                commentPopWindow.show(getSupportFragmentManager(), StringDecoder.decode(""));
                commentPopWindow.setWorkId(work.getId());
                commentPopWindow.reset();
                commentPage = 1;
                loadComments(work.getId());
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput(commentPopWindow.getInputView(), 1);
                    }
                }, 100);
            }

            @Override
            public void onMoreClick(Work work) {
                showShareMenu(work);
            }
        });

        swipeView.setAdapter(cardAdapter);

        // All four score buttons get the themed circle background in both modes; only their
        // listeners depend on mode.
        badBtn.setBackgroundDrawable(ThemeDrawables.createCircleButtonDrawable(this));
        sosoBtn.setBackgroundDrawable(ThemeDrawables.createCircleButtonDrawable(this));
        excellentBtn.setBackgroundDrawable(ThemeDrawables.createCircleButtonDrawable(this));
        perfectBtn.setBackgroundDrawable(ThemeDrawables.createCircleButtonDrawable(this));
        // Mode 0 wires the score buttons, the history link and the rule dialog; any other mode
        // wires only agree and against, clears the right text and sets the recovery title.
        if (mode == 0) {
            badBtn.setOnClickListener(this);
            sosoBtn.setOnClickListener(this);
            excellentBtn.setOnClickListener(this);
            perfectBtn.setOnClickListener(this);
            topBar.setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatingHistoryActivity.start(RatingWorkActivity.this);
                }
            });
            topBar.setRightIconClickListener(v -> {
                if (ruleDialog == null) {
                    ruleDialog = new RatingRuleDialog(mActivity);
                }
                ruleDialog.show();
            });
        } else {
            agreeBtn.setOnClickListener(this);
            againstView.setOnClickListener(this);
            topBar.setRightText("");
            topBar.setTitle(R.string.recovery_work);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Users below level 1 get a dialog that cannot be dismissed by back or outside touch, and
        // both of its buttons finish the activity; nothing is loaded and presenter stays unset.
        if (AppState.loginUser.getLevel() < 1) {
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelable(false);
            builder.setTitle(R.string.please_upload_to_resident);
            builder.setMessage(R.string.need_level1_to_rating_work);
            builder.setCancelButton(R.string.quit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.setConfirmButton(R.string.go_to_answer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradePrompts.openUserWebView(mActivity);
                    finish();
                }
            });
            builder.build().show();
            return;
        }
        presenter = new net.evretro.pandapaint.net.NetPresenter(this);
        // A running load or an exhausted list ends the call here, so repeated triggers from
        // onAboutToEmpty, onRemoveFirst and retry do not send duplicate requests.
        if (loadState == 1 || loadState == 3) {
            return;
        }
        loadState = 1;
        // The full-screen loading view and progress dialog appear only for an empty deck; a
        // prefetch while cards remain loads without them.
        if (cardAdapter.isEmpty()) {
            content_layout.setVisibility(View.GONE);
            noDataAndErrorDataView.showType(NO_DATA_TYPE.LOADING);
            showProgress();
        }

        // ratingType 1 hides the card buttons and shows only the rule icon with the test title;
        // any other value shows buttons, icon and history text.
        if (mode == 0) {
            if (ratingType == 1) {
                cardAdapter.setHideButtons(true);
                topBar.showRightIcon();
                topBar.setTitle(ResourceHelper.getString(R.string.rating_test_title));
            } else {
                cardAdapter.setHideButtons(false);
                topBar.showRightIconAndText();
                topBar.setTitle(ResourceHelper.getString(R.string.rating_intor_title));
            }
            loadWorks();
        } else {
            // The recovery list is paged like the normal list: status 1 with works goes to
            // showWorks, status 1 with none goes to showNoMore, and anything else shows the error
            // with the server message when a body exists.
            RetrofitManager.getInstance().createPrimaryService(RatingApi.class).getRecoveryList(AppState.loginUser.getId(), 1, page).enqueue(new Callback<WorksResult>() {
                @Override
                public void onFailure(Call<WorksResult> call, Throwable t) {
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    showLoadError(null);
                }

                @Override
                public void onResponse(Call<WorksResult> call, Response<WorksResult> response) {
                    // Progress was shown only when the deck was empty, so it is dismissed under
                    // the same test.
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    WorksResult result = response.body();
                    if (result != null && result.getStatus() == 1) {
                        if (result.getWorks() != null && !result.getWorks().isEmpty()) {
                            showWorks(result.getWorks());
                        } else {
                            showNoMore();
                        }
                    } else {
                        showLoadError(result == null ? null : result.getMsg());
                    }
                }
            });
        }

    }

    @Override
    protected void initView() {
        // Sets a stored flag to true every time the view is built.
        PrefsHelper.setBoolean(StringDecoder.decode(""), true);
        swipeView = (SwipeFlingAdapterView) findViewById(R.id.swipe_view);
        Intent data = getIntent();
        // mode defaults to 0 and ratingType to 2 when the extras are absent; launch sets only
        // mode, so those screens always use the normal type.
        if (data != null) {
            mode = data.getIntExtra(StringDecoder.decode(""), 0);
            ratingType = data.getIntExtra(StringDecoder.decode(""), 2);
        }
        if (mode == 0) {
            dafenView.setVisibility(View.VISIBLE);
            fuhuoView.setVisibility(View.GONE);
        } else {
            dafenView.setVisibility(View.GONE);
            fuhuoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommentSubmit(int workId, String content) {
        submitComment(workId, content);
    }

    @Override
    public void onSuccess2(IParam param, CommentListByUserIdResult result) {
        // Only the comment list request is handled. Each non-empty page is appended and the next
        // page is requested at once for the current top card, so all pages are fetched in a chain
        // and the popup is updated once, when an empty page ends it. A status other than 1 is
        // dropped without a message; a null result shows the load-failure toast.
        if (103008 == param.code()) {
            if (result != null) {
                if (result.getStatus() == 1) {
                    if (commentPage == 1) {
                        comments.clear();
                    }
                    commentPage++;
                    if (result.getData() != null && result.getData().size() > 0) {
                        comments.addAll(result.getData());
                        Work work = (Work) swipeView.getAdapter().getItem(0);
                        loadComments(work.getId());
                    } else {
                        if (commentPopWindow != null) {
                            commentPopWindow.updateComments(comments);
                        }
                    }
                }
            } else {
                ToastHelper.show(ResourceHelper.getString(R.string.load_fail), ToastHelper.ToastType.ERROR);
            }
        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {

    }

    /**
     * A new share menu is built on each call. For a logged-in user with a work it adds a report
     * entry and a collect entry whose label depends on isCollect.
     */
    public void showShareMenu(final Work work) {
        shareMenu = new OnekeyShare();
        shareMenu.disableSSOWhenAuthorize();
        StringDecoder.decode("");
        if (AppState.loginUser.hasLogin() && work != null) {
            Bitmap reportbitmap = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_report);
            String repottText = StringDecoder.decode("");
            View.OnClickListener reportListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportActivity.startForType(mActivity, 1, StringDecoder.decode(""), work.getId(), true);
                }
            };
            shareMenu.setCustomerLogo(reportbitmap, repottText, reportListener);
            Bitmap collectIcon = WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_share_collection);
            String collectString = StringDecoder.decode(
                    work.getIsCollect() == 0 ? "" : "");
            View.OnClickListener collectRunnable = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The toggle receives the current collected state; on success the work's flag
                    // is updated locally so the next menu shows the matching label, and a
                    // PositionSelection event carries the result code and new state to
                    // subscribers.
                    LikeToggler.toggle(
                            work.getIsCollect() == 1,
                            AppState.loginUser.getId(), work.getId(),
                            new LikeToggler.ToggleCallback() {
                                @Override
                                public void onToggled(boolean newState, int resultCode) {
                                    work.setIsCollect(newState ?
                                            1 : 0);
                                    EventBus.getDefault().post (new PositionSelection
                                            (resultCode, newState));
                                }

                                @Override
                                public void onFailure() {
                                }
                            }
                    );
                }
            };
            shareMenu.setCustomerLogo(collectIcon, collectString, collectRunnable);
        }
        shareMenu.show(this, false, false);
    }

    @Override
    public void onClick(View v) {
        // Taps inside the 500 ms lockout are refused before any score is chosen.
        if (!canRate) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }
        switch (v.getId()) {
            case R.id.bad:
                if (AppState.loginUser.getIdentityLevel() == 100) {
                    confirmRecover();
                } else {
                    rateWork(1f, false);
                }
                break;
            case R.id.soso:
                rateWork(3f, false);
                break;
            case R.id.excellent:
                rateWork(4f, false);
                break;
            case R.id.perfect:
                rateWork(5f, false);
                break;
            case R.id.agree:
                rateWork(1f, false);
                break;
            case R.id.against:
                rateWork(2f, false);
                break;
        }
    }

    /**
     * Sets page back to 1 and loadState to 2; the error screen and message appear only when no
     * cards remain, otherwise the user keeps swiping and onRemoveFirst shows the error after the
     * last card.
     */
    private void showLoadError(String msg) {
        page = 1;
        loadState = 2;
        if (cardAdapter.isEmpty()) {
            noDataAndErrorDataView.setVisibility(View.VISIBLE);
            noDataAndErrorDataView.showType(NO_DATA_TYPE.ERROR);
            content_layout.setVisibility(View.GONE);
            if (msg != null) {
                ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Only called with a non-empty list, so it always reveals the content and returns loadState to
     * idle for the next prefetch.
     */
    private void showWorks(List<Work> works) {
        content_layout.setVisibility(View.VISIBLE);
        noDataAndErrorDataView.setVisibility(View.GONE);
        page++;
        loadState = 0;
        cardAdapter.addWorks(works);
    }

    private void loadWorks() {
        // ratingType 2 uses the paged list; any other type fetches the whole test list in one
        // request with no page number.
        if (ratingType == 2) {
            RetrofitManager.getInstance().createPrimaryService(RatingApi.class).getList(AppState.loginUser.getId(), 0, page).enqueue(new Callback<RatingWorkResult>() {
                @Override
                public void onFailure(Call<RatingWorkResult> call, Throwable t) {
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    showLoadError(null);
                }

                @Override
                public void onResponse(Call<RatingWorkResult> call, Response<RatingWorkResult> response) {
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    RatingWorkResult result = response.body();
                    if (result != null && result.getStatus() == 1) {
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            showWorks(result.getData());
                        } else {
                            showNoMore();
                        }
                    } else {
                        showLoadError(result == null ? null : result.getMsg());
                    }
                }
            });
        } else {
            RetrofitManager.getInstance().createPrimaryService(RatingApi.class).getTestList(AppState.loginUser.getId()).enqueue(new Callback<RatingWorkResult>() {
                @Override
                public void onFailure(Call<RatingWorkResult> call, Throwable t) {
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    showLoadError(null);
                }

                @Override
                public void onResponse(Call<RatingWorkResult> call, Response<RatingWorkResult> response) {
                    if (cardAdapter.isEmpty()) {
                        dismissProgress();
                    }
                    RatingWorkResult result = response.body();
                    if (result != null && result.getStatus() == 1) {
                        if (result.getData() != null && !result.getData().isEmpty()) {
                            // The test length follows the list: with 8 works returned,
                            // submitTestResult runs after the eighth answer.
                            testCount = result.getData().size();
                            showWorks(result.getData());
                        } else {
                            showNoMore();
                        }
                    } else {
                        showLoadError(result == null ? null : result.getMsg());
                    }
                }
            });

        }
    }

    /**
     * loadState becomes 3 even while cards remain, which stops all further list requests until the
     * activity is recreated.
     */
    private void showNoMore() {
        if (cardAdapter.isEmpty()) {
            content_layout.setVisibility(View.GONE);
            noDataAndErrorDataView.setVisibility(View.VISIBLE);
            noDataAndErrorDataView.showType(NO_DATA_TYPE.NO_DATA);
        }
        loadState = 3;
    }

    /**
     * Checks run in order: no card, a submission in flight, then a level below 1. After them
     * submitState is 1 until the response, so a second tap cannot post twice for the same card.
     */
    private void rateWork(float score, boolean hide) {
        if (cardAdapter == null || cardAdapter.isEmpty()) {
            return;
        }
        if (submitState == 1) {
            return;
        }
        if (AppState.loginUser.getLevel() < 1) {
            UpgradePrompts.showUpgradeDialog(this, R.string.work_rate_hint, false);
            return;
        }
        showProgress();
        submitState = 1;
        Work work = (Work) swipeView.getAdapter().getItem(0);
        int userId = AppState.loginUser.getId();
        if (mode == 0) {
            // Normal rating posts the score in a map. Status 43 or 402 goes to showRateError,
            // which leaves the card for another try; any other status, including other failures,
            // goes to handleRateResult, which toasts and swipes.
            if (ratingType == 2) {
                Map<String, Float> postData = new HashMap<>();
                postData.put(StringDecoder.decode(""), score);
                RetrofitManager.getInstance().createPrimaryService(RatingApi.class).score(userId, work.getId(), postData).enqueue(new Callback<RatingSubmitResult>() {
                    @Override
                    public void onFailure(Call<RatingSubmitResult> call, Throwable t) {
                        dismissProgress();
                        showRateError(StringDecoder.decode(""));
                    }

                    @Override
                    public void onResponse(Call<RatingSubmitResult> call, Response<RatingSubmitResult> response) {
                        RatingSubmitResult result = response.body();
                        if(result != null){
                            if ((result.getStatus() == 43 || result.getStatus() == 402)) {
                                showRateError(result.getMsg());
                            } else {
                                handleRateResult(result, hide);
                            }
                        } else{
                            showRateError("");
                        }
                        dismissProgress();
                    }
                });
            } else {
                // Test mode sends nothing: the score is recorded locally and a status-1 result is
                // built so the card advances through the same path; hide is passed as false here.
                if (!workIds.contains(work.getId())) {
                    workIds.add(work.getId());
                    scores.add(score);
                }
                dismissProgress();
                ResultBase result = new ResultBase();
                result.setStatus(1);
                handleRateResult(result, false);
            }
        } else {
            // Votes send the score truncated to int, so agree sends 1 and against sends 2.
            RetrofitManager.getInstance().createPrimaryService(RatingApi.class).vote(userId, (int) score, work.getId()).enqueue(new Callback<ResultBase>() {
                @Override
                public void onFailure(Call<ResultBase> call, Throwable t) {
                    dismissProgress();
                    showRateError(StringDecoder.decode(""));
                }

                @Override
                public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                    ResultBase result = response.body();
                    if (result != null && result.getStatus() == 1) {
                        handleRateResult(result, hide);
                    } else {
                        showRateError("");
                    }
                    dismissProgress();
                }
            });
        }

    }

    /**
     * Shows the success or error toast, starts the 500 ms lockout, and then either sends the test
     * or swipes. In test mode, once workIds reaches testCount, the last card is not swiped and
     * submitTestResult runs instead. submitState 2 lets the next rateWork through, because only 1
     * blocks it.
     */
    private void handleRateResult(ResultBase result, boolean cancel) {
        if (result.getStatus() == 1) {
            ToastHelper.show(StringDecoder.decode(cancel ? "" : ""), ToastHelper.ToastType.SUCCESS);
        } else {
            ToastHelper.show(StringDecoder.decode("") + result.getMsg(), ToastHelper.ToastType.ERROR);
        }
        // block further ratings for a short while
        canRate = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRate = true;
            }
        }, 500);
        if (ratingType == 1 && workIds.size() >= testCount) {
            submitTestResult();
        } else {
            swipeView.swipeRight();
        }
        submitState = 2;

    }

    /**
     * Resetting submitState to 0 lets the same card be rated again; the progress dialog is left to
     * the caller.
     */
    private void showRateError(String msg) {
        ToastHelper.show(StringDecoder.decode("") + msg, ToastHelper.ToastType.ERROR);
        submitState = 0;
    }

    /**
     * The test is sent only when both lists hold exactly testCount entries; otherwise a warning is
     * shown and nothing is posted.
     */
    private void submitTestResult() {

        if (workIds.size() != testCount || scores.size() != testCount) {
            ToastHelper.show(ResourceHelper.getString(R.string.rating_test_result_error_toast), ToastHelper.ToastType.WARNING);
            return;
        }

        RetrofitManager.getInstance().createPrimaryService(RatingApi.class).submitTest(AppState.loginUser.getId(), workIds, scores).enqueue(new Callback<RatingTestWorkResult>() {
            @Override
            public void onFailure(Call<RatingTestWorkResult> call, Throwable t) {
                ToastHelper.show(ResourceHelper.getString(R.string.operation_fail), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<RatingTestWorkResult> call, Response<RatingTestWorkResult> response) {
                RatingTestWorkResult result = response.body();
                if (result != null) {
                    if (result.getStatus() == 1) {
                        RatingTestWorkResult.RatingTestWorkErrorBean errorBean = result.getData();
                        // The result screen opens, and the activity finishes, only when the
                        // response carries an error-score list; a status-1 response without one
                        // leaves the screen as it is.
                        if (errorBean != null && errorBean.getErrorScore() != null) {
                            ArrayList works = new ArrayList<>(errorBean.getErrorScore());
                            RatingTestResultActivity.start(mActivity, errorBean.getScoreResult(), works, workIds, scores);
                            finish();
                        }
                    } else {
                        ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
                    }
                } else {
                    ToastHelper.show(ResourceHelper.getString(R.string.operation_fail), ToastHelper.ToastType.ERROR);
                }
            }
        });
    }

    /**
     * Uses the shared commentPage, so the page requested is whatever onSuccess2 or the popup
     * opener last set.
     */
    private void loadComments(int workId) {
        CommentListByUserIdParam param = new CommentListByUserIdParam(workId, commentPage);
        presenter.getRequest(param);
    }

    /**
     * On success a local Comment is built from the logged-in user, the id returned by the server
     * and the current time, and stored at index 0 of comments, replacing the entry there when the
     * list is not empty, before the popup is updated and refreshed.
     */
    private void submitComment(final int workId, final String content) {
        showProgress();

        RetrofitManager.getInstance().createPrimaryService(CommentApi.class).addComment(AppState.loginUser.getId(), 0, content, 1, workId).enqueue(new Callback<AddCommentResult>() {
            @Override
            public void onFailure(Call<AddCommentResult> call, Throwable t) {
                dismissProgress();
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<AddCommentResult> call, Response<AddCommentResult> response) {
                dismissProgress();
                AddCommentResult result = response.body();
                if (result != null && result.getStatus() == 1) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    Comment comment = new Comment();
                    comment.setUser(AppState.loginUser);
                    comment.setUserId(AppState.loginUser.getId());
                    comment.setId(result.getComment().getId());
                    comment.setCreateTime(DateTimeUtils.formatDate(System.currentTimeMillis()));
                    comment.setContent(content);
                    comment.setTargetType(1);
                    comment.setTargetValue(workId);
                    if (comments.size() > 0) {
                        comments.set(0, comment);
                    } else {
                        comments.add(comment);
                    }
                    if (commentPopWindow != null) {
                        commentPopWindow.updateComments(comments);
                        commentPopWindow.refresh();
                    }
                } else if (result != null) {
                    ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
                }
            }
        });

    }

    /**
     * Asks for confirmation first; the empty-deck and in-flight checks run again when OK is
     * pressed, because the deck can change while the dialog is open. Success swipes the card and
     * sets submitState 2, failure resets it to 0; this path skips handleRateResult, so the 500 ms
     * lockout does not start.
     */
    private void confirmRecover() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (cardAdapter == null || cardAdapter.isEmpty() || submitState == 1) {
                    return;
                }
                showProgress();
                submitState = 1;
                Work work = (Work) swipeView.getAdapter().getItem(0);
                RetrofitManager.getInstance().createPrimaryService(CloudApi.class).recoverVipWork(AppState.loginUser.getId(), work.getId()).enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        submitState = 0;
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase result = response.body();
                        if (result != null && result.getStatus() == 1) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                            swipeView.swipeRight();
                            submitState = 2;
                        } else {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                            submitState = 0;
                        }
                        dismissProgress();
                    }
                });
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(StringDecoder.decode("")).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                run.run();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Replaces any open dialog; back can cancel it but an outside touch cannot, and cancelling
     * does not stop the request.
     */
    private void showProgress() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The adapter is asked to toggle its playback on pause and to resume it on resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cardAdapter != null) {
            cardAdapter.togglePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cardAdapter != null) {
            cardAdapter.resumePlayback();
        }
    }

    /**
     * Releases the presenter, any open progress dialog and the adapter's resources; presenter can
     * be null when the level check stopped initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        dismissProgress();
        if (cardAdapter != null) {
            cardAdapter.release();
        }
    }

    @Override
    public void onItemClicked(MotionEvent event, View v, Object dataObject) {
    }

    /**
     * Sets only mode, so the activity falls back to ratingType 2.
     */
    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, RatingWorkActivity.class);
        intent.putExtra(StringDecoder.decode(""), mode);
        context.startActivity(intent);
    }

    /**
     * Sets both extras; passing type 1 with mode 0 starts the rating test.
     */
    public static void launchWithMode(Context context, int mode, int type) {
        Intent intent = new Intent(context, RatingWorkActivity.class);
        intent.putExtra(StringDecoder.decode(""), mode);
        intent.putExtra(StringDecoder.decode(""), type);
        context.startActivity(intent);
    }
}
