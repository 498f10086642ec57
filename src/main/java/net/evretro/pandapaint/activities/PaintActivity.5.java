package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.sharesdk.onekeyshare.OooO0OO_2;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.lang.ref.WeakReference;
import java.util.Locale;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.MultiRoomShareData;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.GifFrameManager;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.socket.listener.SocketStatusListener;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DateUtils;
import net.evretro.pandapaint.utils.AppPrefs;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.SelectPenView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback,
        ExportPictureView.ShareCallback {

    private static final String keyDefault = StringDecoder.decode("");
    // 弹窗的fragment tag
    private static final String referPicDialogTag;
    private static final String canvasRateDialogTag;
    private static final String selectPenDialogTag;

    public final String pageTag = StringDecoder.decode("");

    private Handler countdownHandler;
    private long lastActionTime; // 房间剩余秒数的计时起点
    private boolean isDrawingLocked = false;

    private CanvasRateView canvasRateView;//画布大小缩放弹窗
    private SelectPenView selectPenView;//画笔选择弹窗

    private LayerManagerView layerManagerView;//图层操作界面
    private GifMakeView gifMakeView; //gif制作操作界面

    private int drawableHeight;

    private View bottomBar;

    private DrawIdea drawIdea; // 默认为 null
    private int activeId = -1; // 活动id
    private String currentCanvasName;

    private int drawIndex = -1; // 参考图片选中的item id

    private PaintParentView paintParentView;
    private PaintColorIndicatorView colorIndicatorView;
    PaintView paintView;
    private PaintVariables paintVariables;

    int currentUserId;

    private int currentMode;

    private TextView countdownView;
    private TextView memberCountText;

    private View toolbarView;
    private View brushPanel;
    private View inviteButton;
    private View sidePanel;

    private View brushToolButton;

    private View gifPreviewView;
    private View colorPalettePanel;

    private ImageView orientationToggleView;
    private PaintTextView paintTextView;

    private ImageView fourthImageView;
    private ImageView opacityIcon;
    private ImageView mergeIcon;
    private ImageView clearButton;

    private void refreshAfterResume() {
        if (isInRoom() && countdownHandler == null) {
            countdownHandler = new Handler();
            /**
             * 关闭房间倒计时，每秒刷新一次
             */
            Runnable countdownRunnable = new Runnable() {

                @Override
                public void run() {

                    if (paintView.getRoomData() == null) {
                        return;
                    }

                    WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
                    int usedTime = (int) ((System.currentTimeMillis() - lastActionTime) / 1000);
                    int leftTime = room.getLastSecond() - usedTime;
                    countdownView.setText(DateUtils.formatDuration(leftTime));

                    countdownHandler.postDelayed(this, 1000);
                    if (leftTime == 300 && !isDrawingLocked) {

                        isDrawingLocked = true;

                        // 在画布上播放关闭动画
                        RelativeLayout layout = findViewById(R.id.activity_paint_layout);
                        ImageView imageView = new ImageView(PaintActivity.this);
                        imageView.setBackgroundResource(R.drawable.room_end_anim);

                        //获取AnimationDrawable
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                        //获取动画的宽度
                        int w = animationDrawable.getIntrinsicWidth();
                        //获取动画的高度
                        int h = animationDrawable.getIntrinsicHeight();
                        //根据图片的比例计算最终的宽度
                        int showHeight = OooOo.OooO0O0(100.0F);
                        float rate = 1.0f * showHeight / h;
                        int showWidth = (int) (w * rate);
                        // 添加imageView对象
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(showWidth, showHeight);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageView.setLayoutParams(params);
                        // 开始播放
                        animationDrawable.start();
                        Handler handler = new Handler();
                        layout.addView(imageView);
                        int dur = getResources().getInteger(R.integer.end_room_frame_dur);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.removeView(imageView);
                            }
                        }, dur * (animationDrawable.getNumberOfFrames() + 1));
                    }
                }
            };
            countdownHandler.post(countdownRunnable);
        }
    }

    private void updateSelectionUndoRedoButtons() {
        fourthImageView.setEnabled(paintView.canSelRedo());//重做

        boolean canUndo = paintView.canSelUndo();
        opacityIcon.setEnabled(canUndo);
        mergeIcon.setEnabled(canUndo);
        clearButton.setEnabled(canUndo);

        ImageView ivRedo = fourthImageView;
        int tint = paintView.canSelRedo() ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(ivRedo, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(opacityIcon, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(mergeIcon, ThemeUtils.resolveAttrFromContext(this, tint).data);

        tint = canUndo ? R.attr.paint_icon_tink : R.attr.all_line_gray;
        ThemeUtils.tintImageView(clearButton, ThemeUtils.resolveAttrFromContext(this, tint).data);
    }

    private void refreshTextOrientation() {
        boolean orientation = AppPrefs.getBoolean(StringDecoder.decode(""), true);
        paintTextView.setTextOritation(orientation);
        orientationToggleView.setSelected(orientation);
    }

    /**
     * 显示参考图弹窗
     */
    private void showReferPicDialog() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), referPicDialogTag);

        ReferPicDialog dialog = new ReferPicDialog();
        dialog.setCallback(this);
        dialog.setSelectedId(drawIndex);
        dialog.setFixedPos(paintParentView.ismFixedImitateViewPos());
        dialog.show(getSupportFragmentManager(), referPicDialogTag);
    }

    private void connectRoomSocket() {
        if (isInRoom()) {
            int groupId = paintVariables.getRoomNum();
            String wsAddr = paintVariables.getWsAddr();
            if (TextUtils.isEmpty(wsAddr)) {//云画无服务器地址,
                finish();// 退出云画
                return;
            }
            String wsUrl = StringDecoder.decode("") + wsAddr + StringDecoder.decode("") + groupId + StringDecoder.decode("") + currentUserId;
            showLoadingView();
            connectSocket(wsUrl, new SocketStatusListener() {
                @Override
                public void onClosed(int code, String reason) {
                    super.onClosed(code, reason);
                    showRoomState();
                }

                @Override
                public void onClosing(int code, String reason) {
                    super.onClosing(code, reason);
                }

                @Override
                public void onFailure(Throwable t, Response response) {
                    super.onFailure(t, response);
                }

                @Override
                public void onOpen(Response response) {
                    super.onOpen(response);
                    hideLoadingView();
                }

                @Override
                public void onReconnecting() {
                    super.onReconnecting();
                    showRoomState();
                }

                @Override
                public void onConnecting(int currentCount, int maxCount) {
                    super.onConnecting(currentCount, maxCount);
                    showLoadingView();
                }
            });
        } else {
            brushToolButton.setVisibility(View.GONE);
        }
    }

    /**
     * 控制权请求结果提示
     */
    private void showControlResultToast(WebSocketDataEntity.ControlRet controlRet, boolean enableColor, boolean isMeOpen) {
        if (isMeOpen) {
            String nick = null;
            if (controlRet.getAnswerUser() != null) {
                nick = controlRet.getAnswerUser().getNick();
            }
            String toast = String.format(getString(enableColor ? R.string.agree_control : R.string.refuse_control),
                    nick == null ? "" : nick);
            ToastHelper.show(toast);
        }
    }

    private void showCantPublishDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setMessage(ResourceHelper.getString(R.string.cant_publish_tips));
        builder.setNeutralButton(R.string.got_it, v -> showCanvasRateDialog());
        builder.setCheckBox(R.string.no_more_hint, new Runnable() {
            @Override
            public void run() {
                AppPrefs.setShowCantPublishTips(false);
            }
        });
        builder.build().show();
    }

    private void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showCanvasRateDialog() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), canvasRateDialogTag);

        canvasRateView = new CanvasRateView();
        Bundle bundle = new Bundle();
        canvasRateView.setArguments(bundle);
        canvasRateView.setListener(this);
        canvasRateView.setSavedWidth(paintView.getmWidth() == 0 ? paintView.getWindowWidth() : paintView.getmWidth());
        canvasRateView.setSavedHeight(paintView.getmHeight() == 0 ? paintView.getWindowHeight() : paintView.getmHeight());
        canvasRateView.setScreenWidth(paintView.getWindowWidth());
        canvasRateView.setScreenHeight(paintView.getWindowHeight());
        canvasRateView.setMaxPixels(Math.min(paintView.getmMaxTextureSize(), 6000));
        canvasRateView.setMinPixels(200);
        canvasRateView.setCanceledOnTouchOutside(false);
        canvasRateView.setDismissCallback(new CanvasRateCallback(new WeakReference<>(this)));
        canvasRateView.show(getSupportFragmentManager(), canvasRateDialogTag);

        // 活动或精选,不能修改画布大小
        boolean isVip = drawIdea == null && activeId < 0;

        canvasRateView.setVip(isVip);
    }


    /**
     * 选择画笔的弹出面板
     */
    final void showSelectPenDialog(int item) {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), selectPenDialogTag);

        selectPenView = new SelectPenView();
        selectPenView.setBrushType(item);
        selectPenView.setIconSize(currentMode, drawableHeight);
        selectPenView.setPaintView(paintView);
        selectPenView.setDismissCallback(new DialogCallbackWithPosition(new WeakReference<>(this), item));
        selectPenView.show(getSupportFragmentManager(), selectPenDialogTag);
    }

    static class CanvasRateCallback implements BaseDialogFragment.DismissCallback {

        private WeakReference<PaintActivity> activityRef;

        public CanvasRateCallback(WeakReference<PaintActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() == null) return;
            activityRef.get().releaseCanvasRateView();
        }
    }

    static class DialogCallbackWithPosition implements BaseDialogFragment.DismissCallback {

        private WeakReference<PaintActivity> activityRef;
        private int position;

        public DialogCallbackWithPosition(WeakReference<PaintActivity> activityRef, int position) {
            this.activityRef = activityRef;
            this.position = position;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() == null) return;
            activityRef.get().onBrushSelected(position);
        }
    }

    private void showLayerManager() {
        if (layerManagerView != null) {
            layerManagerView.setLayerManagerEventListener(this);
            updateLayerManagerData();
            layerManagerView.hideOrShow(0);
        }
    }

    private void showGifMaker() {
        if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isLongImage(paintView.getmWidth(), paintView.getmHeight())) {
            showVideoRateDialog();
            return;
        }

        if (gifMakeView == null) {
            ViewStub gifViewStub = findViewById(R.id.gif_stub);
            gifViewStub.setLayoutResource(R.layout.gif_make_view);
            gifMakeView = (GifMakeView) gifViewStub.inflate();
        }

        DrawModel.DrawData.Builder mDraw = paintView.getDrawInfo().getAutoSaveDrawDataBuilder();
        final GifFrameManager gifFrameManager = paintView.getGifMakeData();
        gifFrameManager.setListener(new GifFrameManager.GifFrameListener() {

            @Override
            public void onFrameRemoved() {
                final GifFrameManager frameManager = gifFrameManager;
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.layerToFrames(paintView.MINE_KEY, frameManager.getSelectedFrameId(), null, true);
                        notifyGifMakeChanged(true, false);
                    }
                });
            }

            @Override
            public void onFrameSwapped(final int i, final int i2) {
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.swapGifFrame(paintView.MINE_KEY, i, i2, true, true);
                    }
                });

            }

            @Override
            public void onFrameUpdated() {
                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        paintView.autoSaveDraft();//frameUpdate
                    }
                });

            }

            @Override
            public void onFrameAdded(final DrawModel.GifFrameData.Builder builder) {
                final GifFrameManager frameManager = gifFrameManager;

                paintView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        frameManager.setSelectedFrameId(builder.getId());
                        paintView.refreshGifFrameThumbs();
                        paintView.setLayersInfoByGifFrameData(builder);
                    }
                });

                refreshLayerManager();
            }

            @Override
            public void onFrameRateChanged() {
                paintView.stopPreviewGif();
                gifPreviewView.setVisibility(View.GONE);
            }

            @Override
            public void onPlayStart() {
                addGifFrame();
            }

            @Override
            public void onPlayStop() {
                notifyGifMakeChanged(true, false);
            }

            @Override
            public void onFrameListChanged() {
                paintView.startPreviewGif();
            }

            @Override
            public void onReset() {
                notifyGifMakeChanged(true, false);
            }

            @Override
            public void onFrameSelected(int selectedId) {
                notifyGifMakeChanged(true, false);
            }

            @Override
            public void onPlayingChanged() {
                gifMakeView.setVisibility(View.GONE);
                paintView.setGifMakeOpen(false);
            }

            @Override
            public void onLayersChanged() {
                deleteGifFrames();
            }
        });
        gifFrameManager.onFrameChanged(mDraw.getBgColor());

        gifMakeView.setData(paintView, gifFrameManager);
        gifMakeView.setVisibility(View.VISIBLE);
        paintView.setGifMakeOpen(true);
        if (gifFrameManager.getFrameBuilders().isEmpty()) {
            addGifFrame();
        }
        gifMakeView.notifyDataSetChanged(true);
        paintView.refreshGifFrameThumbs();
    }

    private void setGifPanelVisible(boolean visible) {
        if (visible) {
            if (colorPalettePanel == null) {
                initColorPalette();
            } else {
                colorPalettePanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (colorPalettePanel != null) {
                colorPalettePanel.setVisibility(View.GONE);
            }
        }

        updateChatViewMargin();
    }

    final void showShareDialog() {

        if (paintView.getRoomData() == null) return;

        OooO0OO_2 oneKeyShare = new OooO0OO_2();
        oneKeyShare.OooO00o();

        String shareTitle = StringDecoder.decode("");
        String contentSuffix = StringDecoder.decode("");
        oneKeyShare.OooOO0o(shareTitle);
        String formatUrl = StringConstants.baseUrl + StringDecoder.decode("");

        WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
        String url = String.format(Locale.getDefault(), formatUrl,
                Uri.encode(AppState.CurrentUser.getAvatar()),
                Uri.encode(AppState.CurrentUser.getNick()),
                room.getId(),
                currentCanvasName,
                room.getPaintVersion(),
                Uri.encode(paintVariables.getGroupId()));
        oneKeyShare.OooOOO0(url);
        oneKeyShare.OooOO0O(contentSuffix);
        String title = StringDecoder.decode("");
        oneKeyShare.OooO0oo(title);

        oneKeyShare.OooOOO(url);

        oneKeyShare.OooO(shareTitle);
        oneKeyShare.OooOO0(url);
        oneKeyShare.OooO0Oo(WorkDetailActivity.drawableToBitmap(this, R.mipmap.copy_link_url), StringDecoder.decode(""), v -> copyToClipboard(url));
        oneKeyShare.OooO0o0(WorkDetailActivity.drawableToBitmap(this, R.drawable.ic_work_share), StringDecoder.decode(""), true, v -> {
            if (LoginGuard.needsLogin(this)) {
                return;
            }
            Intent shareIntent = new Intent(PaintActivity.this, MemberSelectActivity.class);
            MultiRoomShareData shareData = new MultiRoomShareData();
            shareData.setNick(AppState.CurrentUser.getNick());
            shareData.setImGroupId(paintVariables.getGroupId());
            shareData.setPaintVer(room.getPaintVersion());
            shareData.setPwd(currentCanvasName);
            shareData.setRoomId(room.getId());
            shareIntent.putExtra(StringDecoder.decode(""), shareData);
            PaintActivity.this.startActivity(shareIntent);
        });
        oneKeyShare.OooOOOo(this, true, false);
    }
}
