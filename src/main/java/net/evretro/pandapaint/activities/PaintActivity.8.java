package net.evretro.pandapaint.activities;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.util.List;
import java.util.Map;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.LoginUser;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.GifFrameManager;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener,
        PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks,
        ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {

    PaintView paintView;
    private GifMakeView gifMakeView;

    private View toolbarView;
    private View bottomBarView2;
    private View bottomBar;
    private View brushButton;
    private View bottomPanel;
    private DrawIdea drawIdea;
    private PaintColorIndicatorView colorIndicatorView;
    private View inviteButton;
    private View colorPalettePanel;
    private PaintVariables paintVariables;
    private BrushFastSetttingView brushFastSettingView;
    private View loadingView;
    public final String placeholderText = StringDecoder.decode("");
    private ImageView penChooseIcon;
    private int activeId = -1;
    boolean isCanvasLoaded = false;
    private View dialogView;
    ProgressDialog progressDialog;
    private boolean hasSavedDraft = false;
    private PaintParentView paintParentView;
    int currentUserId;

    private void showToolMenu() {
        if (paintView.getDrawInfo() == null) {
            return;
        }
        if (dialogView.getVisibility() == View.VISIBLE) {
            return;
        }
        dialogView.setVisibility(View.VISIBLE);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.setVisibility(View.GONE);
            }
        });
        View toolLayout = dialogView.findViewById(R.id.layout_tool);
        View fontBtn = dialogView.findViewById(R.id.fontbtn);
        View picBtn = dialogView.findViewById(R.id.picbtn);
        TextView addpic_left_count = (TextView) dialogView.findViewById(R.id.addpic_left_count);
        View pic_disable = dialogView.findViewById(R.id.pic_disable);
        View hFlipBtn = dialogView.findViewById(R.id.hflipbtn);
        View layerMoveBtn = dialogView.findViewById(R.id.layerMoveBtn);
        View makeAnimButton = dialogView.findViewById(R.id.makeAnimBtn);
        View layerSelectionBtn = dialogView.findViewById(R.id.layerSelection);
        View paintPotBtn = dialogView.findViewById(R.id.paint_pot);
        View doudongxiuzheng_iv = dialogView.findViewById(R.id.doudongxiuzheng_iv);
        TextView doudongxiuzheng_value_tv = (TextView) dialogView.findViewById(R.id.doudongxiuzheng_value_tv);
        View addReferPicBtn = dialogView.findViewById(R.id.add_refer_pic);
        if (paintVariables.isMultiPlayer()) {
            fontBtn.setVisibility(View.GONE);
            picBtn.setVisibility(View.GONE);
            makeAnimButton.setVisibility(View.GONE);
        }

        toolLayout.measure(0, 0);
        if (isInRoom()) {
            toolLayout.setX(AppState.canvasWidth - toolLayout.getMeasuredWidth() * 1.0f / 10 * 11);
        } else {
            toolLayout.setX(AppState.canvasWidth / 2.0f - toolLayout.getMeasuredWidth() / 2.0f * 3 / 3);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolLayout.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        params.setMargins(0, OooOo.OooO0O0(40 + (colorPalettePanel != null && colorPalettePanel.getVisibility() == View.VISIBLE ? 40 : 0)), 0, 0);
        toolLayout.setLayoutParams(params);

        if (activeId > 0) {
            if (LoginHelper.getLoginRequest().checkVipAccess(this, LoginHelper.RESIDENT_OPT.PERSON_INFO, null, AppState.loginUser.getVipId(), false)) {
                pic_disable.setVisibility(View.GONE);
            } else {
                pic_disable.setVisibility(View.VISIBLE);
            }
        }

        int max;
        max = VipUtils.getMultiPicLimit();
        addpic_left_count.setVisibility(View.VISIBLE);
        // Without an idea or an activity there is no picture limit
        if (drawIdea == null && activeId < 0) {
            addpic_left_count.setVisibility(View.GONE);
            max = Integer.MAX_VALUE;
        }
        int picCount = paintView.getPicCount();
        if (picCount < 0) {
            picCount = 0;
        }
        int remaining = max - picCount;
        addpic_left_count.setText(String.valueOf(Math.max(remaining, 0)));

        fontBtn.setBackground(createStateBackground(this));
        picBtn.setBackground(createStateBackground(this));
        hFlipBtn.setBackground(createStateBackground(this));
        layerMoveBtn.setBackground(createStateBackground(this));
        makeAnimButton.setBackground(createStateBackground(this));
        layerSelectionBtn.setBackground(createStateBackground(this));
        paintPotBtn.setBackground(createStateBackground(this));
        doudongxiuzheng_iv.setBackground(createStateBackground(this));
        addReferPicBtn.setBackground(createStateBackground(this));
        View.OnClickListener onClickListener = new PaintToolClickListener(this, picBtn, pic_disable, remaining, picCount, max);
        fontBtn.setOnClickListener(onClickListener);
        picBtn.setOnClickListener(onClickListener);
        hFlipBtn.setOnClickListener(onClickListener);
        layerMoveBtn.setOnClickListener(onClickListener);
        makeAnimButton.setOnClickListener(onClickListener);
        layerSelectionBtn.setOnClickListener(onClickListener);
        paintPotBtn.setOnClickListener(onClickListener);
        doudongxiuzheng_iv.setOnClickListener(onClickListener);
        addReferPicBtn.setOnClickListener(onClickListener);
    }

    private void copyToClipboard(String data) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(StringDecoder.decode(""));
        cmb.setPrimaryClip(ClipData.newPlainText(StringDecoder.decode(""), data));
        ToastHelper.showToast(getString(R.string.copy_to_clipboard), ToastHelper.ToastType.INFO);
    }

    private void publishWork(int saveType) {
        if (activeId > 0) {
            LoginUser user = AppState.loginUser;
            if (user != null && user.getStatus() == 1) {
                int picCount = paintView.getPicCount();
                if (picCount < 0) {
                    picCount = 0;
                }
                int max = VipUtils.getMultiPicLimit();
                if (picCount > max) {
                    if (AppState.loginUser.getVipId() >= 1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.most_add_pic_count), max, picCount));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.sure, null);
                        builder.build().show();
                    } else {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.not_vip_most_add_pic_count), max, picCount));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.sure, null);
                        builder.build().show();
                    }
                    return;
                }
            } else if (!LoginHelper.getLoginRequest().loadPersonInfo(PaintActivity.this, LoginHelper.RESIDENT_OPT.PERSON_INFO, new LoginHelper.LoginCallback2() {
                @Override
                public void onFailure(String msg) {
                    ToastHelper.showToast(R.string.get_person_info_failed, ToastHelper
                            .ToastType.ERROR);
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    ToastHelper.showToast(R.string.get_person_info_success, ToastHelper
                            .ToastType.INFO);
                }

                @Override
                public void onCancel() {

                }
            }, AppState.loginUser.getVipId())) {
                return;
            }
        }
        if (isCanvasLoaded) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            return;
        }

        if (!paintView.checkShouldPublish()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(R.string.canvas_bg_invisible_publish_hint);
            builder.setConfirmButton(R.string.ok, null);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessageGravity(Gravity.CENTER);
            builder.build().show();
            return;
        }

        isCanvasLoaded = true;
        Runnable dismissProgressDialogRunnable = () -> runOnUiThread(new DismissProgressRunnable(this));
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCancelable(false);
        options.setCanceledOnTouchOutside(false);
        options.setMessage(getString(R.string.pre_publish_hint));
        progressDialog = DialogUtils.createProgressDialog(this, options);
        if (saveType == 1) {
            PaintView.CaptureCallback captureCallback = new PaintView.CaptureCallback() {
                @Override
                public void onProgress(Bitmap bitmap, int totalTime, int lastTime) {

                }

                @Override
                public void onCaptured(Bitmap bitmap) {
                    new Thread(() -> {
                        if (!FileHelper.saveBitmap(FileHelper.getSaveDir(), bitmap, false, 72, 95)) {
                            dismissProgressDialogRunnable.run();
                            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        } else {
                            if (isInRoom() && paintView.getRoomData() != null && paintView.getRoomData().getRoom().getPaintVersion() >= 2) {
                                importPhotos(true, "");
                                dismissProgressDialogRunnable.run();
                            } else {
                                paintView.saveDraft(new PaintSaveCallback(this, dismissProgressDialogRunnable));
                            }
                        }
                    }).start();
                }

                @Override
                public void onError(String message) {
                    dismissProgressDialogRunnable.run();
                    ToastHelper.showToast(message + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
            };
            paintView.captureBitmap(25000000, false, false, captureCallback);
        } else if (saveType == 2) {
            String draftFilePath = FileHelper.generateFilePath(2, 3);
            saveCanvasImage(true, true, false, new DraftSaveListener(this, draftFilePath, dismissProgressDialogRunnable), draftFilePath);
        }
    }

    final void changeOwner(int newOwnerId) {
        if (hasSavedDraft) {
            ToastHelper.showToast(R.string.changing_owner);
            return;
        }
        hasSavedDraft = true;
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .changeOwner(paintVariables.getRoomNum(), currentUserId, newOwnerId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.change_owner_fail), ""), ToastHelper.ToastType.ERROR);
                        hasSavedDraft = false;
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase == null || resultBase.getStatus() != 0) {
                            ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.change_owner_fail), resultBase == null ? "" : (!TextUtils.isEmpty(resultBase.getMsg()) ? resultBase.getMsg() : "")), ToastHelper.ToastType.ERROR);
                        } else {
                            ToastHelper.showToast(R.string.change_owner_success, ToastHelper.ToastType.SUCCESS);
                        }
                        hasSavedDraft = false;
                    }
                });

    }

    @Override
    public void onMerge(Layer btmLayer) {
        paintView.queueEvent(() -> paintView.mergeLayerDown(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getSelectedFrameId(), null,
                false, btmLayer, null, 1, true, true, true));
    }

    @Override
    public void onMpLayerShown(int id) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.changeMineKey(id);
                applyRoomInit(paintView.getRoomData());
            }
        });
    }

    @Override
    public void onVisLayersUpdated(int currentUserId, Map<String, DrawModel.VisLayerInfo> visLayers) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    gifMakeView.notifyDataSetChanged(true);
                }
            }
        });
    }

    @Override
    public void onLayerVisibilityChanged(Layer layer, boolean isVisible, boolean isMpSub) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (isMpSub) {
                    paintView.mpGroupHideShow(layer, isVisible);
                } else {
                    paintView.layerHideShow(paintView.MINE_KEY, currentUserId, layer, isVisible, true, paintView.getGifMakeData().getSelectedFrameId(), true);
                }
            }
        });
    }

    @Override
    public void OooOO0(int requestCode, List<String> perms) {
        String hint = null;
        if (requestCode == 1) {
            hint = ResourceHelper.getString(R.string.sd_write_permission_rational);
        } else if (requestCode == 11002) {
            hint = ResourceHelper.getString(R.string.send_voice_permission_rational);
        }

        if (!TextUtils.isEmpty(hint)) {
            DialogUtils.checkPermissions(this, perms, hint);
        }
    }

    @Override
    public void hidePreviousView() {
        brushFastSettingView.hidePrevView();
    }

    @Override
    public void showPhotoHint() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshLayersData() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                applyRoomInit(paintView.getRoomData());
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLayerManagerData();
            }
        });
    }

    @Override
    public void onShare(int shareType, int saveType, Platform platform, boolean shareFiles) {
        publishPicture(true, shareType, saveType, this, platform, shareFiles);
    }

    @Override
    public void onFinished() {
        Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        startActivityForResult(intent, 105);
    }

    @Override
    public void redoPhotoDeformation() {
        paintView.photoDeformationRedo();
    }

    @Override
    public void resetPhotoMatrix() {
        paintView.resetPhotoMatrix();
    }

    @Override
    public void onPictureTemplateSelected() {
        Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
        intent.putExtra(StringDecoder.decode(""), 2);
        startActivityForResult(intent, 104);
    }

    @Override
    public void onGifDataChanged(boolean isNew) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GifFrameManager gifFrameManager = paintView.getGifMakeData();
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    if (gifFrameManager.setSelectedFrameBgVisible(isNew)) {
                        gifMakeView.notifyDataSetChanged(true);
                    }
                }
            }
        });
    }
}
