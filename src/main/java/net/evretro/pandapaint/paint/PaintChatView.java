/*
 * A collapsible group-chat panel for the paint screen. It holds a pull-to-refresh message list, a
 * text input with a send button, and a hold-to-talk voice recorder. onFinishInflate finds the
 * child views, builds the adapter, starts the panel folded and wires listeners through
 * bindListener. init then binds the panel to one group conversation, whose presenter calls back
 * into the two showMessage overloads for live and historical messages. Tapping the up arrow runs
 * playFoldAnim, which animates the content height between 48dp and the last measured full height,
 * while init and onDetachedFromWindow pair up observer and EventBus registration.
 */
package net.evretro.pandapaint.paint;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.vondear.rxtools.RxFileTool;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.chat.conversation.ChatConversation;
import net.evretro.pandapaint.chat.listener.ChatView;
import net.evretro.pandapaint.event.GroupTipsHolder;
import net.evretro.pandapaint.im.support.VoiceRecorder;
import net.evretro.pandapaint.imhelper.GroupManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.im.model.CustomMessage;
import net.evretro.pandapaint.im.model.GroupTipsMessage;
import net.evretro.pandapaint.im.model.MessageFactory;
import net.evretro.pandapaint.im.model.VoiceMessage;
import net.evretro.pandapaint.im.model.TextMessageItem;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.ui.ChatActivity;
import net.evretro.pandapaint.im.view.VoiceSendingView;
import net.evretro.pandapaint.im.view.face.Emoji;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintChatView extends LinearLayout implements View.OnClickListener, ChatView {

    /**
     * Wraps the message list. Its height is switched between minHeight and 171dp by the fold
     * layout step.
     */
    private SmartRefreshLayout mRrefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * One recorder is reused for every voice message. Its file path and duration are read after
     * stop() in endSendVoice and cancelSendVoice.
     */
    private VoiceRecorder recorder = new VoiceRecorder();

    private PaintChatAdapter mAdapter;
    private ChatConversation mChatPresenter;

    private EditText mEditText;
    private View mBtnSend;
    private ImageView mBtnVoice;
    private View mImgUp;
    private View voicePanel;
    private View shadow_bottom;
    private View content_layout;
    private View recordMic;

    private View voiceSendingLayout;
    private VoiceSendingView voiceSendingView;
    /**
     * Raw screen Y at ACTION_DOWN on the mic. It is compared on each MOVE to detect an upward
     * swipe that cancels the recording.
     */
    private float touchY;

    /**
     * Set once the finger has moved more than 60dp upward during a hold. Stays true until the next
     * DOWN, so the rest of the gesture is ignored.
     */
    private boolean isCancleVoice;
    /**
     * True between ACTION_DOWN and ACTION_UP on the mic. updateVoiceView reads it together with
     * isCancleVoice to pick start, end or cancel.
     */
    private boolean isHoldVoiceBtn;

    /**
     * One flag per fold animation (arrow and height). While either is true, playFoldAnim returns
     * at once, so a second tap cannot start overlapping animations.
     */
    private boolean isPlayFoldAnim1 = false;
    private boolean isPlayFoldAnim2 = false;

    private boolean isSendVisible;

    private boolean isFold = false;
    /**
     * Expanded height of content_layout. It is recaptured every time folding starts, so unfolding
     * returns to the height the panel had before.
     */
    private int lastFullHeight;
    /**
     * Collapsed height shared by content_layout and the refresh layout.
     */
    private int minHeight = SmartUtil.dp2px(48);

    private String mGroupId = null;
    /**
     * Makes init take effect only on its first call for this instance.
     */
    private boolean mInit = false;

    public PaintChatView(Context context) {
        super(context);
    }

    public PaintChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintChatView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PaintChatView(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called once from onFinishInflate, after every view field has been found, because each
     * listener below dereferences those fields.
     */
    private void bindListener() {
        //下拉刷新消息
        mRrefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 聊天信息加载
                mChatPresenter.loadHistory(mAdapter.getItemCount() > 0 ? mAdapter.getMessage(0).getMessage() : null, new ChatActivity.RefreshCallback() {
                    @Override
                    public void onFinished() {
                        if (mRrefreshLayout != null)
                            mRrefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFailed() {
                        if (mRrefreshLayout != null)
                            mRrefreshLayout.finishRefresh();
                    }
                });
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Second half of moveToPosition. Once scrollToPosition has brought the target on
                // screen, this single pass aligns it, and isMove is cleared so it runs once per
                // request. Example: mIndex 10 with first visible 7 gives child 3; scrolling by
                // that child's top moves it to the list top, adding mTop unless move-to-top mode
                // was chosen.
                if (isMove) {
                    isMove = false;
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                    int n = mIndex - manager.findFirstVisibleItemPosition();
                    if (0 <= n && n < recyclerView.getChildCount()) {
                        //获取要置顶的项顶部离RecyclerView顶部的距离
                        int top = recyclerView.getChildAt(n).getTop();
                        if (mMoveToTop) {
                            recyclerView.scrollBy(0, top);
                            mMoveToTop = false;
                        } else {
                            recyclerView.scrollBy(0, top + mTop);
                            mTop = 0;
                        }
                    }
                }
            }

        });

        recordMic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // DOWN starts recording, MOVE past 60dp upward cancels, and UP sends. Returning
                // true consumes the gesture, so the later MOVE and UP events reach this listener.
                int i = arg1.getAction();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        isHoldVoiceBtn = true;
                        isCancleVoice = false;
                        touchY = arg1.getRawY();
                        updateVoiceView();
                        break;
                    case MotionEvent.ACTION_UP:
                        isHoldVoiceBtn = false;
                        // After a cancel on MOVE, cancelSendVoice has already stopped the
                        // recorder, so UP does nothing more.
                        if (!isCancleVoice) {
                            updateVoiceView();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isCancleVoice && (touchY - arg1.getRawY()) > SmartUtil.dp2px(60)) {
                            isCancleVoice = true;
                            updateVoiceView();
                        }
                        break;
                }
                return true;
            }
        });

        mBtnSend.setOnClickListener(this);
        mBtnVoice.setOnClickListener(this);
        mImgUp.setOnClickListener(this);
    }


    /**
     * Runs the arrow animation and the height animation in parallel, 200ms each. It is ignored
     * while either flag from a previous run is still set.
     */
    private void playFoldAnim(final boolean fold) {

        if (isPlayFoldAnim1 || isPlayFoldAnim2) return;
        isFold = fold;

        // Folding hides the soft keyboard first, when the host is a BaseActivity.
        if (fold) {
            Context context = getContext();
            if (context instanceof BaseActivity)
                ((BaseActivity) context).hideSoftInput();
        }

        // Applies the refresh-layout height and bottom shadow for the target state. The height
        // listener runs it at the start of an unfold, so the list has room while the content
        // grows, and at the end of a fold, so the list shrinks only after the content has
        // collapsed.
        final Runnable updateLayout = new Runnable() {
            @Override
            public void run() {

                ViewGroup.LayoutParams lp = mRrefreshLayout.getLayoutParams();
                if (fold) {
                    lp.height = minHeight;
                    shadow_bottom.setVisibility(View.VISIBLE);
                } else {
                    lp.height = SmartUtil.dp2px(171);
                    shadow_bottom.setVisibility(View.GONE);
                }

            }};

        {// 箭头动画
            isPlayFoldAnim1 = true;
            float start, end;
            // The start and end values swap with the fold direction: folding animates -180 to 0
            // and unfolding 0 to -180. This matches the setRotation(0) applied for the initial
            // folded state in onFinishInflate.
            start = fold ? -180 : 0;
            end = fold ? 0 : -180;
            ObjectAnimator imgUpAnim = ObjectAnimator.ofFloat(mImgUp, StringDecoder.decode(""), start, end);
            imgUpAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isPlayFoldAnim1 = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isPlayFoldAnim1 = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            imgUpAnim.setDuration(200);
            imgUpAnim.start();
        }

        {// 高度动画
            isPlayFoldAnim2 = true;
            int start, end;

            if (fold) {
                // The current expanded height is captured before collapsing. Example: a measured
                // 400px folds from 400 down to 48dp, and the next unfold animates from 48dp back
                // to 400.
                lastFullHeight = content_layout.getMeasuredHeight();
                start = lastFullHeight;
                end = minHeight;
            } else {
                start = minHeight;
                end = lastFullHeight;
            }

            ValueAnimator heightAnim = ValueAnimator.ofInt(start, end);
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the interpolated height into the layout params and
                    // requests a new layout pass.
                    content_layout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    content_layout.requestLayout();
                }
            });
            heightAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (!fold)
                        updateLayout.run();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isPlayFoldAnim2 = false;
                    if (fold)
                        updateLayout.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancel is handled like an end, so the guard flag clears and the folded
                    // layout is still applied.
                    isPlayFoldAnim2 = false;
                    if (fold)
                        updateLayout.run();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            heightAnim.setDuration(200);
            heightAnim.start();
        }


    }
    /**
     * State shared between moveToPosition, which sets it, and the scroll listener, which consumes
     * it on the next onScrolled.
     */
    private boolean isMove = false;
    // 目标项
    private int mIndex = 0;
    // 需要跳转的位置
    private int mTop = 0;
    // 是否要置顶
    private boolean mMoveToTop = false;

    /**
     * Target at or above the first visible item: scrollToPosition, then onScrolled aligns it with
     * mTop. Target visible: it is scrolled to the top directly by its child's top. Target below
     * the screen: scrollToPosition brings it in at the bottom, and mMoveToTop makes onScrolled
     * lift it to the top.
     */
    private void moveToPosition(int n, int top) {
        mIndex = n;
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        //获取第一个可见view的位置
        int firstItem = manager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = manager.findLastVisibleItemPosition();

        if (n <= firstItem){
            isMove = true;
            mTop = top;
            mMoveToTop = false;
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            isMove = true;
            mTop = top;
            mMoveToTop = false;
            // Converts the adapter position to a child index among the visible views. Example: n 5
            // with firstItem 3 gives child 2.
            int movePosition = n - firstItem;
            View child = mRecyclerView.getChildAt(movePosition);
            int topp = child.getTop();
            mRecyclerView.scrollBy(0, topp);
        }else{
            isMove = true;
            mTop = top;
            mMoveToTop = true;
            mRecyclerView.scrollToPosition(n);
        }
    }

    public void sendVideo(String videoPath) {
    }



    /**
     * The mic is shown only once the permission group is granted. Otherwise EasyPermissions asks
     * again with a rationale string and request code 11002.
     */
    private void readyToSendAudio(Activity activity) {
        PermissionUtils.checkPermissions(activity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                showVoiceRecordView();
            }

            @Override
            public void onDenied(String[] permissions) {
                EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.send_voice_permission_rational), 11002, permissions);
            }
        }, PermissionUtils.permissionGroup3);
    }

    /**
     * Cancel takes priority, then a held button starts recording, and a release ends it.
     */
    private void updateVoiceView() {
        if (isCancleVoice) {
            cancelSendVoice();
        } else if (isHoldVoiceBtn) {
            startSendVoice();
        } else {
            endSendVoice();
        }
    }

    public void hideVoiceRecordView() {
        recordMic.setVisibility(View.INVISIBLE);
    }

    @Override
    public void cancelSendVoice() {
        voiceSendingView.release();
        voiceSendingLayout.setVisibility(View.GONE);
        recorder.stop();
        // A cancelled recording's file is deleted, so nothing from it is sent.
        RxFileTool.deleteFileOrDir(recorder.getFilePath());
        ToastHelper.showWithType(ResourceHelper.getString(R.string.cancel_send_msg),
                ToastHelper.ToastType.INFO);
    }

    @Override
    public void endSendVoice() {
        voiceSendingView.release();
        voiceSendingLayout.setVisibility(View.GONE);
        recorder.stop();
        // Only recordings of 1 to 60 seconds inclusive are sent. Example: 0 seconds warns too
        // short, 61 warns too long, and 30 becomes a VoiceMessage carrying the recorder's file
        // path.
        if (recorder.getDurationSeconds() < 1) {
            ToastHelper.showWithType(ResourceHelper.getString(R.string.chat_audio_too_short),
                    ToastHelper.ToastType.WARNING);
        } else if (recorder.getDurationSeconds() > 60) {
            ToastHelper.showWithType(ResourceHelper.getString(R.string.chat_audio_too_long),
                    ToastHelper.ToastType.WARNING);
        } else {
            VoiceMessage voiceMessage = new VoiceMessage(recorder.getDurationSeconds(), recorder.getFilePath());
            mChatPresenter.sendMessage(voiceMessage);
        }
    }

    @Override
    public void startSendVoice() {
        voiceSendingLayout.setVisibility(View.VISIBLE);
        voiceSendingView.showRecording();
        recorder.start();
    }

    public void showVoiceRecordView() {
        recordMic.setVisibility(View.VISIBLE);
    }

    public void onSendMessageSuccess(TIMMessage timMessage) {

    }

    @Override
    public void sendBrush() {

    }

    @Override
    public void sendCustomFace(Emoji emoji) {

    }

    @Override
    public void sendPhoto() {

    }

    @Override
    public void sendImage() {

    }

    @Override
    public void sendBonus() {

    }

    @Override
    public void onSendMessageFail(int i, String s, TIMMessage message) {

    }

    @Override
    public void sending() {

    }

    @Override
    public void showDraft(TIMMessageDraft draft) {

    }

    @Override
    public void sendDraft() {

    }

    @Override
    public void sendText() {
        // Empty input shows a toast and sends nothing. Otherwise the text goes to the presenter
        // and the field is cleared.
        if (TextUtils.isEmpty(mEditText.getText().toString())) {
            ToastHelper.show(StringDecoder.decode(""));
            return;
        }
        TextMessageItem textMessage = new TextMessageItem(mEditText.getText());
        mChatPresenter.sendMessage(textMessage);
        mEditText.setText("");
    }

    @Override
    public void showRevokeMessage(TIMMessageLocator timMessageLocator) {

    }

    public void showToast(String text) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendText();
                break;
            case R.id.btn_voice:
                // The voice button does nothing while recording. A visible mic is hidden;
                // otherwise the keyboard is hidden and the permission check decides whether the
                // mic appears.
                if (recorder.isRecording()) return;
                if (recordMic.getVisibility() == View.VISIBLE) {
                    recordMic.setVisibility(View.GONE);
                } else {
                    Context context = getContext();
                    if (context instanceof BaseActivity)
                        ((BaseActivity) context).hideSoftInput();
                    readyToSendAudio((Activity) getContext());
                }
                break;
            case R.id.img_up:
                playFoldAnim( !isFold);
                break;
        }
    }

    /**
     * Passes nickname entries to the adapter. This has no effect before onFinishInflate has
     * created the adapter.
     */
    public void setNickDic(ArrayList<NickEntry> dictionaries) {
        if (mAdapter != null){
            mAdapter.setRecords(dictionaries);
        }
    }


    /**
     * Pairs a nickname with a user id. The constructor takes the nickname as value first and the
     * id as key second.
     */
    public static class NickEntry {
        public String nickName;
        public String userId;

        public NickEntry(String value, String key) {
            this.nickName = value;
            this.userId = key;
        }
    }

    /**
     * Builds a group conversation presenter for groupID, starts its observers and registers for
     * EventBus group tips. Later calls are ignored, even with a different id.
     */
    public void init(String groupID) {
        if (!mInit) {
            mInit = true;
            mGroupId = groupID;
            if (mChatPresenter != null)
                mChatPresenter.unregisterObservers();
            mChatPresenter = new ChatConversation(getContext(), this, groupID, TIMConversationType.Group);
            mChatPresenter.registerObservers();
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void showMessage(Object message) {
        // A null message only refreshes the list without adding anything.
        if (message == null) {
            mAdapter.notifyDataSetChanged();
        } else {
            ChatMessageItem chatMessage = null;
            // Accepts a raw SDK message, converted by MessageFactory, or an already built item.
            // Any other type, or a null conversion result, adds nothing.
            if (message instanceof TIMMessage){
                chatMessage = MessageFactory.createMessage((TIMMessage) message);
            }else if (message instanceof ChatMessageItem){
                chatMessage = (ChatMessageItem) message;
            }

            if (chatMessage != null) {
                // Custom messages are never added to the list here, because both switch branches
                // do nothing.
                if (chatMessage instanceof CustomMessage) {
                    CustomMessage.Type type = ((CustomMessage) chatMessage).getType();
                    switch (type) {
                        case STATUS:
                            break;
                        default:
                            break;
                    }
                } else {

                    // Timestamp visibility is decided against the current last message, or against
                    // null when the list is empty.
                    if (mAdapter.getItemCount() == 0) {
                        chatMessage.updateTimestampVisibility(null);
                    } else {
                        chatMessage.updateTimestampVisibility(mAdapter.getMessage(mAdapter.getItemCount() - 1).getMessage());
                    }

                    mAdapter.addMessage(chatMessage);

                    // Scrolls to the item just appended. The count is at least 1 after addMessage,
                    // and the clamp keeps the position at zero or above.
                    int scrollPos = mAdapter.getItemCount() - 1 < 0 ? 0 : mAdapter.getItemCount() - 1;
                    moveToPosition(scrollPos, 0);

                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }
    /**
     * Delivered on the main thread by EventBus. The group-tips element is appended without
     * timestamp handling or scrolling, and only once the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivetimGroupEvent(GroupTipsHolder holder) {
        if (mAdapter != null) {
            GroupTipsMessage groupTipsMessage = new GroupTipsMessage(holder.elem);
            mAdapter.addMessage(groupTipsMessage);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the observer and EventBus registration made in init when the view leaves its
        // window.
        mChatPresenter.unregisterObservers();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        content_layout = findViewById(R.id.content_layout);
        // measure(0,0) passes UNSPECIFIED specs, so the content reports its natural height. That
        // value becomes lastFullHeight before any layout has happened.
        content_layout.measure(0,0);
        lastFullHeight = content_layout.getMeasuredHeight();
        shadow_bottom = findViewById(R.id.chat_shadow_bottom);

        mEditText = (EditText)findViewById(R.id.input);
        mEditText.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(5), 0xffefefef));

        mBtnSend = findViewById(R.id.btn_send);

        mBtnVoice = (ImageView)findViewById(R.id.btn_voice);
        mBtnVoice.setImageDrawable(ThemeDrawables.createTintedStateDrawable(getContext(), R.drawable.ic_voice));

        mImgUp = findViewById(R.id.img_up);
        voicePanel = findViewById(R.id.voicePanel);
        recordMic = findViewById(R.id.recordMic);

        voiceSendingLayout = findViewById(R.id.voice_sending_layout);
        voiceSendingView = (VoiceSendingView) findViewById(R.id.voice_sending);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mAdapter = new PaintChatAdapter(getContext());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // The decoration adds zero top and bottom offset to every item.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int topSpace = 0;
                int bottomSpace = 0;
                outRect.top = topSpace;
                outRect.bottom = bottomSpace;
            }
        });

        mRrefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mRrefreshLayout.setRefreshHeader(new WaterDropHeader(getContext()));
        mRrefreshLayout.setEnableHeaderTranslationContent(false);
        mRrefreshLayout.setDragRate(1.2f);
        mRrefreshLayout.setEnableLoadmore(false);
        // The panel starts folded, with both layouts at minHeight, the shadow visible and the
        // arrow at rotation 0. This is the same state playFoldAnim(true) leaves behind.
        mRrefreshLayout.getLayoutParams().height = minHeight;
        content_layout.getLayoutParams().height = minHeight;
        shadow_bottom.setVisibility(View.VISIBLE);
        isFold = true;
        mImgUp.setRotation(0);

        mAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a message row reads its item from the view tag, removes that item from
                // the list and sends it again through the presenter.
                ChatMessageItem item = (ChatMessageItem) view.getTag();
                if (item != null) {
                    mAdapter.removeMessage(item);
                    mChatPresenter.sendMessage(item);
                }
            }
        });

        bindListener();
    }

    public void clearAllMessage() {

    }

    /**
     * Passes the owner value to the adapter as its accent color.
     */
    public void setOwnerId(int owner) {
        mAdapter.setAccentColor(owner);
    }

    /**
     * Leaves the group bound by init and ignores both callback outcomes. Nothing happens before
     * init has stored a group id.
     */
    public void quitGroup() {
        //退群
        if (mGroupId != null) {
            GroupManager.quitGroup(mGroupId, new TIMCallBack() {
                @Override
                public void onError(int i, java.lang.String s) {

                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }


    /**
     * Each kept message is inserted at position 0, so later list elements end up higher. Example:
     * kept A, B, C shows as C, B, A above the older rows. Null conversions, deleted messages, and
     * STATUS or CONTROL custom messages are skipped and not counted in n.
     */
    @Override
    public void showMessage(List<TIMMessage> message) {
        //排序
        int i;
        int n = 0;
        for (i = 0; i < message.size(); i++) {
            ChatMessageItem chatMessage = MessageFactory.createMessage(message.get(i));
            if (chatMessage == null)
                continue;
            if (message.get(i).status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            if (chatMessage instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) chatMessage;
                if (customMessage.getType() == CustomMessage.Type.STATUS
                        || customMessage.getType() == CustomMessage.Type.CONTROL) continue;
            }

            n++;
            // Timestamp visibility is compared against the next list element, and the final
            // element compares against null.
            if (i != message.size() - 1) {
                //按时间排序上一条消息反在当前消息之前
                chatMessage.updateTimestampVisibility(message.get(i + 1));
                mAdapter.insertMessage(0, chatMessage);
            } else {
                chatMessage.updateTimestampVisibility(null);
                mAdapter.insertMessage(0, chatMessage);
            }
        }
        // n kept messages occupy positions 0 to n-1. Scrolling to n-1 keeps the boundary between
        // the new history and the rows already shown in view; with none kept it clamps to 0.
        int scrollPos = n - 1 < 0 ? 0 : n - 1;
        moveToPosition(scrollPos, 0);
        mAdapter.notifyDataSetChanged();
    }
}
