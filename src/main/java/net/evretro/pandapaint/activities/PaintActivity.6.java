package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OooO0O0_2;
import cn.sharesdk.onekeyshare.OooO0OO_2;
import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.Oooo0;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.ShareDrawProgressInfoData;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener,
        CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback,
        ExportPictureView.ShareCallback {
    private static final String DECODED_KEY = StringDecoder.decode("");
    public final String placeholderText = StringDecoder.decode("");
    private PaintVariables paintVariables;
    private DrawIdea drawIdea;
    private int activeId = -1;
    PaintView paintView;
    private View bottomBar;
    private View bottomPanel;
    private View firstPanelView;
    private View brushButton;
    private View draftInfoButton;
    private View toolbarView;
    private GifMakeView gifMakeView;
    int currentUserId;
    private View doudongCloseButton;
    private View eraserCheck;
    private TextView controlLabel;
    private boolean hasSavedDraft = false;

    private void showShareDialog(boolean isEasyUser) {
        OooO0OO_2 shareDialog = new OooO0OO_2();
        shareDialog.OooO00o();
        shareDialog.OooO0o0(WorkDetailActivity.decodeDrawableBitmap(this, R.drawable.ic_work_share), StringDecoder.decode(""), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginGuard.checkNeedLogin(PaintActivity.this.mActivity)) {
                    return;
                }
                if (isEasyUser) {
                    Intent intent = new Intent(PaintActivity.this.mActivity, MemberSelectActivity.class);
                    ShareDrawProgressInfoData shareInfo = new ShareDrawProgressInfoData();
                    shareInfo.setPicPath(FileHelper.getShareImagePath());
                    intent.putExtra(StringDecoder.decode(""), shareInfo);
                    startActivity(intent);
                } else {
                    PaintActivity.this.showShareForbiddenDialog();
                }
            }
        });
        shareDialog.OooO0o0(loadBitmapFromDrawable(this, R.drawable.save_to_photo),
                StringDecoder.decode(""), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.requestSavePermission(PaintActivity.this.mActivity, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDenied(String[] perms) {
                                EasyPermissions.requestPermissions(PaintActivity.this.mActivity, StringDecoder.decode(""), 2, perms);
                            }

                            @Override
                            public void onGranted() {
                                MediaImageLoader.saveTempImageToAlbum();
                            }
                        });
                    }
                });

        shareDialog.OooO0oO(FileHelper.getShareImagePath());
        shareDialog.OooO0OO(isEasyUser, new OooO0O0_2() {
            @Override
            public void OooO00o(boolean isEasyUser) {
                if (!isEasyUser) {
                    showShareForbiddenDialog();
                }
            }
        });
        shareDialog.OooOOOo(this, true, false);
    }

    private void showSyncFailDialog() {
        CommonDialog.Builder dialog = new
                CommonDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.hint);
        dialog.setMessage(R.string.mp_sync_data_fail);
        dialog.setConfirmButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.build().show();
    }

    private void showRoomMenu() {
        if (firstPanelView.getVisibility() == View.VISIBLE) {
            return;
        }
        firstPanelView.setVisibility(View.VISIBLE);
        firstPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstPanelView.setVisibility(View.GONE);
            }
        });
        View ll_close_room = firstPanelView.findViewById(R.id.close_room);
        View ll_share_room = firstPanelView.findViewById(R.id.share_room);
        View ll_exit_room = firstPanelView.findViewById(R.id.exit_room);
        View ll_room_info = firstPanelView.findViewById(R.id.info_room);
        View ll_extend_time = firstPanelView.findViewById(R.id.extend_time);
        View ll_change_canvas_size = firstPanelView.findViewById(R.id.pop_canvas_size);
        View ll_change_image_size = firstPanelView.findViewById(R.id.pop_image_size);
        View ll_self_draft = firstPanelView.findViewById(R.id.pop_save_draft);
        View ll_save_draft_data = firstPanelView.findViewById(R.id.save_self_draft);
        View ll_fetch_others_draft = firstPanelView.findViewById(R.id.save_as_draft);
        View ll_share_to_weihu = firstPanelView.findViewById(R.id.pop_share);
        View ll_fix_draft = firstPanelView.findViewById(R.id.fixdraft);
        View ll_save_to_gallery = firstPanelView.findViewById(R.id.saveToGallery);
        View ll_save_changes = firstPanelView.findViewById(R.id.finish_edit);
        View ll_share_animation = firstPanelView.findViewById(R.id.pop_share_anim);
        View gp_multi = firstPanelView.findViewById(R.id.multi_opt);
        View gp_change_size = firstPanelView.findViewById(R.id.changesize_opt);
        View gp_commit_data = firstPanelView.findViewById(R.id.draft_opt);
        View divide_1 = firstPanelView.findViewById(R.id.divider_1);
        View divide_2 = firstPanelView.findViewById(R.id.divider_2);
        View divide_3 = firstPanelView.findViewById(R.id.divider_3);
        if (paintVariables.getLoadMode() == 5) {
            gp_multi.setVisibility(View.GONE);
            divide_1.setVisibility(View.GONE);
            gp_commit_data.setVisibility(View.GONE);
            divide_3.setVisibility(View.GONE);
            ll_share_to_weihu.setVisibility(View.GONE);
            ll_save_to_gallery.setVisibility(View.GONE);
            ll_share_animation.setVisibility(View.GONE);
        } else {
            ll_save_changes.setVisibility(View.GONE);
            WebSocketDataEntity.RoomInitData roomData = paintView.getRoomData();
            boolean isHost = roomData != null && roomData.getRoom().getCurrOwnerId() == currentUserId;
            if (paintVariables.isMultiPlayer()) {
                gp_change_size.setVisibility(View.GONE);
                divide_2.setVisibility(View.GONE);
                ll_fetch_others_draft.setVisibility(View.GONE);
                ll_self_draft.setVisibility(View.GONE);
                ll_extend_time.setVisibility(isHost ? View.VISIBLE : View.GONE);
                // 如果不是房主，把关闭选项隐藏掉
                if (paintView.getRoomData() != null && currentUserId != paintView.getRoomData().getRoom().getCurrOwnerId()) {
                    ll_close_room.setVisibility(View.GONE);
                }
                ll_share_animation.setVisibility(View.GONE);
            } else {
                gp_multi.setVisibility(View.GONE);
                divide_1.setVisibility(View.GONE);
                ll_save_draft_data.setVisibility(View.GONE);
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    ll_share_animation.setVisibility(View.VISIBLE);
                } else {
                    ll_share_animation.setVisibility(View.GONE);
                }
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Oooo0.OooO0OO(500))
                    return;
                switch (v.getId()) {
                    case R.id.pop_canvas_size:
                    case R.id.pop_image_size:
                        if (paintVariables.isMultiPlayer()) {
                            ToastHelper.showToast(R.string.mp_opt_not_support, ToastHelper.ToastType.WARNING);
                        } else {
                            showBaseLoadingDialog();
                            int targetLength = paintView.getWindowWidth() / 2 * (paintView.getWindowHeight() / 2) * 4;
                            paintView.captureBitmap(targetLength, false, false, new PaintView.CaptureCallback() {
                                @Override
                                public void onCaptureReady(Bitmap screenBitmap) {
                                    CavansSizeChangeActivity.CanvasSizeChangeParams parms = new CavansSizeChangeActivity.CanvasSizeChangeParams();
                                    parms.sourceBitmap = screenBitmap;
                                    parms.startX = paintView.getWindowWidth();
                                    parms.startY = paintView.getWindowHeight();
                                    parms.oldWidth = paintView.getmWidth();
                                    parms.oldHeight = paintView.getmHeight();
                                    parms.maxSize = Math.min(paintView.getmMaxTextureSize(), 6000);
                                    parms.minSize = 200;
                                    parms.layerLimit = paintView.getLayerManager().getLayerLimit();
                                    int page = v.getId() == R.id.pop_canvas_size ? 0 : 1;
                                    CavansSizeChangeActivity.launch(PaintActivity.this, parms, 103, page);
                                }

                                @Override
                                public void onCaptureError(String msg) {

                                }

                                @Override
                                public void onCaptureFinished(Bitmap screenBitmap, int width, int height) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissBaseLoadingDialog();
                                        }
                                    });
                                }
                            }, false);
                        }
                        break;
                    case R.id.pop_save_draft:
                        TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                        if (paintView.checkShouldSave()) {
                            paintView.beginSaveDraft(false);
                            StatisticsData.event(StringDecoder.decode(""));
                        } else {
                            ToastHelper.showTextToast(ResourceHelper.getString(R.string.no_need_save_data), ToastHelper.ToastType.INFO);
                        }
                        break;
                    case R.id.pop_share:
                        if (Dictionary.Store.getCurrentUser() == null) {
                            TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                            publishWork(1);
                        } else {
                            CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                            builder.setMessage(ResourceHelper.getString(R.string.weihu_cant_publish_work));
                            builder.setDefaultMargins(true);
                            builder.setMessageGravity(Gravity.CENTER);
                            builder.setConfirmButton(R.string.sure, null);
                            builder.build().show();
                        }
                        break;
                    case R.id.pop_share_anim:
                        TCAgent.onEvent(PaintActivity.this, StringDecoder.decode(""));
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(PaintActivity.this);
                            dialogBuilder.setMessage(getString(R.string.android_ver_low));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setCanceledOnTouchOutside(false);
                            dialogBuilder.setMessageGravity(Gravity.CENTER);
                            dialogBuilder.setConfirmButton(R.string.got_it, null);
                            dialogBuilder.build().show();
                            return;
                        }
                        if (!isLongImage(paintView.getmWidth(), paintView.getmHeight())) {
                            showVideoRateDialog();
                            return;
                        }
                        if (!paintView.getGifMakeData().isDurationValid()) {
                            CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(PaintActivity.this);
                            dialogBuilder.setMessage(getString(R.string.video_duration_intro, 1));
                            dialogBuilder.setCancelable(true);
                            dialogBuilder.setCanceledOnTouchOutside(false);
                            dialogBuilder.setMessageGravity(Gravity.CENTER);
                            dialogBuilder.setConfirmButton(R.string.got_it, null);
                            dialogBuilder.build().show();
                            return;
                        }
                        publishWork(2);
                        break;
                    case R.id.fixdraft:
                        if (paintView.canFixDraft()) {
                            CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                            dialog.setTitle(R.string.careful_read);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setConfirmButton(R.string.begin_fix_draft, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                                        paintView.stopPreviewGif();
                                        gifMakeView.setVisibility(View.GONE);
                                    }
                                    paintView.fixDraft();
                                }
                            });
                            dialog.setCancelButton(R.string.cancel, null);
                            dialog.setMessage(R.string.fix_draft_hint);
                            dialog.build().show();
                        }
                        break;
                    case R.id.saveToGallery:
                        PermissionUtils.requestSavePermission(PaintActivity.this, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onDenied(String[] perms) {
                                EasyPermissions.requestPermissions(PaintActivity.this, ResourceHelper.getString(R.string.save_to_album_permission_rational), 2, perms);
                            }

                            @Override
                            public void onGranted() {
                                showExportPictureDialog();
                            }
                        });
                        break;
                    case R.id.close_room:
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(R.string.close_room_hint);
                        builder.setConfirmButton(R.string.close_room, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeRoom();
                            }
                        });
                        builder.setCancelButton(R.string.cancel, null);
                        builder.setCancelable(true);
                        builder.build().show();
                        break;
                    case R.id.finish_edit:
                        publishPicture(true, 2, 1, new ExportPictureView.ShareCallback() {
                            @Override
                            public void onResult(Platform platform, String path, int subChannel) {
                                if (path != null) {
                                    Intent intent = new Intent();
                                    PaintActivity.this.setResult(RESULT_OK, intent);
                                    intent.putExtra(StringDecoder.decode(""), path);
                                }
                                finish();
                            }
                        }, null, false);
                        break;
                    case R.id.exit_room:
                        confirmExit();
                        break;
                    case R.id.save_self_draft:
                        showSaveDraftDialog(true);
                        break;
                    case R.id.save_as_draft:
                        showSaveDraftDialog(false);
                        break;
                    case R.id.info_room:
                        MPRoomInfoActivity.start(mActivity, paintView.getRoomData());
                        break;
                    case R.id.share_room:
                        showRoomShareDialog();
                        break;
                    case R.id.extend_time:
                        CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                        dialog.setMessage(R.string.sure_extend_time);
                        dialog.setConfirmButton(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                extendRoomTime();
                            }
                        });
                        dialog.setCancelButton(R.string.cancel, null);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMessageGravity(Gravity.CENTER);
                        dialog.build().show();
                        break;
                }
                firstPanelView.setVisibility(View.GONE);
            }
        };
        ll_change_canvas_size.setOnClickListener(onClickListener);
        ll_change_image_size.setOnClickListener(onClickListener);
        ll_self_draft.setOnClickListener(onClickListener);
        ll_fetch_others_draft.setOnClickListener(onClickListener);
        ll_share_to_weihu.setOnClickListener(onClickListener);
        ll_share_animation.setOnClickListener(onClickListener);
        ll_fix_draft.setOnClickListener(onClickListener);
        ll_save_to_gallery.setOnClickListener(onClickListener);
        ll_room_info.setOnClickListener(onClickListener);
        ll_exit_room.setOnClickListener(onClickListener);
        ll_save_draft_data.setOnClickListener(onClickListener);
        ll_extend_time.setOnClickListener(onClickListener);
        ll_close_room.setOnClickListener(onClickListener);
        ll_save_changes.setOnClickListener(onClickListener);
        ll_share_room.setOnClickListener(onClickListener);
        if (((drawIdea != null) || activeId >= 0) && AppState.CurrentUser.hasLogin()) {
        } else {
            ll_share_to_weihu.setVisibility(View.GONE);
            ll_share_animation.setVisibility(View.GONE);
        }
    }

}
