package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bravinex.filepicker.filepicker.OooO0o;
import com.bravinex.filepicker.filepicker.model.FileEntity;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.io.File;
import java.util.ArrayList;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.CanvasRotateSettingEvent;
import net.evretro.pandapaint.model.BaseColorTopModel;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.model.result.WaterMarkResult;
import net.evretro.pandapaint.paint.FilterSettingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.LocalShareUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.SelectPenView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {
    private View bottomBarView;
    private View bottomBar;
    private PaintParentView paintParentView;
    PaintView paintView;
    private View colorPickerButton;
    private View brushToolButton;
    private ImageView previewImageView;
    private View moreButton;
    private View penTypeButton;
    private SelectPenView selectPenView;
    private GifMakeView gifMakeView;
    int currentUserId;
    private View loadingView;
    private View firstPanelView;
    private View dialogView;
    private FilterSettingView filterSettingView;
    private TextView drawLineTv;
    private View referPicView;

    public final String MINE_KEY = StringDecoder.decode("");

    private int colorState = 1;

    private int drawIndex = -1;

    private boolean baseColorTop = false;

    final Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (layerManagerView != null)
                        layerManagerView.refreshData();
            }
            return false;
        }
    });

    public void loadPreviewImage(String url) {
        try {
            int width = AppState.canvasWidth / 3 * 2;
            int height = AppState.canvasHeight / 3 * 2;

            RequestOptions options = new RequestOptions();
            options.format(DecodeFormat.PREFER_ARGB_8888).OooOO0o().override(width, height).OooooOo(true).diskCacheStrategy(DiskCacheStrategy.OooO00o);
            GlideUtil.getGlideFromFragmentActivity(this).asBitmap().load(url).apply(options).o0O0O00(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    ToastHelper.showToastRes(R.string.load_pic_fail, ToastHelper.ToastType.ERROR);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // 白底并加浅灰描边
                    Bitmap frameBitmap = Bitmap.createBitmap(resource.getWidth(), resource.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(frameBitmap);
                    canvas.drawColor(Color.WHITE);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(0xFFf0f0f0);
                    paint.setStrokeWidth(OooOo.OooO0O0(2));
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawBitmap(resource, 0, 0, null);
                    canvas.drawRect(0, 0, resource.getWidth(), resource.getHeight(), paint);
                    paintParentView.getmImitateView().getmImageView().setImageBitmap(frameBitmap);
                }
            });
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    public void switchMode(int mode) {
        if (mode == 1) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
            colorState = 1;
        } else if (mode == 2) {
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
            colorState = 2;
        } else if (mode == 3) {
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseColorTopChanged(BaseColorTopModel model) {
        baseColorTop = model.isTop();
        setGifPanelVisible(model.isTop());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanvasRotateSettingChanged(CanvasRotateSettingEvent event) {
        boolean enabled = event.enabled;
    }

    @Override
    public boolean handleRawBytes(byte[] data) {
        return super.sendBytes(data);
    }

    private boolean isRoomExpired = false;

    @Override
    public void onPanelOpened() {
        notifyGifMakeChanged(true, false);
    }

    @Override
    public void onPicCleared() {
        drawIndex = -1;
        paintParentView.getmImitateView().setVisibility(View.GONE);
    }

    @Override
    public void onLayerAction() {
        refreshLayerManager();
    }

    @Override
    public void onPhotoTargetChanged(boolean isBackground, PlacePhotoView.PhotoTarget target) {
        paintView.photoTargetChange(paintView.MINE_KEY, isBackground, target);
    }

    @Override
    public void onResult(Platform platform, String messageId, int errorCode) {
        if (platform == null || messageId == null || !new File(messageId).exists()) return;
        if (errorCode == 0 || errorCode == 1) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.setImagePath(messageId);
            sp.setShareType(Platform.SHARE_IMAGE);
            platform.share(sp);
        } else {
            LocalShareUtil.ShareType shareType = LocalShareUtil.ShareType.DEFAULT;
            if (platform.getName().equals(Wechat.NAME)) {
                shareType = LocalShareUtil.ShareType.WECHAT;
            }
            LocalShareUtil.shareImage(this, messageId, shareType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (selectPenView != null) {
            selectPenView.onActivityResult(requestCode, resultCode, data);
        }
        paintView.showPaintLoadingView(true);
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                paintView.showPaintLoadingView(false);
                if (resultCode == RESULT_OK) {
                    if (requestCode == 100) {
                        String picPath = data.getStringExtra(StringDecoder.decode(""));
                        loadScaledImage(picPath, false);
                    } else if (requestCode == 105) {// 保存为水印图片
                        String picPath = data.getStringExtra(StringDecoder.decode(""));
                        String waterMarkPath = FileHelper.getWaterMarkFilePath();
                        WaterMarkResult waterMarkResult = JsonUtils.readObject(waterMarkPath, WaterMarkResult.class);
                        if (waterMarkResult == null) {
                            waterMarkResult = new WaterMarkResult();
                        }
                        if (waterMarkResult.getData() == null) {
                            waterMarkResult.setData(new ArrayList<WaterMarkResult.WaterMarkItem>());
                        }
                        WaterMarkResult.WaterMarkItem waterMarkItem = new WaterMarkResult.WaterMarkItem();
                        waterMarkItem.setCreateTime(System.currentTimeMillis() + "");
                        waterMarkItem.setFileUrl(picPath);
                        waterMarkItem.setHeight(OooOo.OooO0O0(45));
                        waterMarkItem.setWidth(OooOo.OooO0O0(45));
                        int id = 0;
                        for (WaterMarkResult.WaterMarkItem item : waterMarkResult.getData()) {
                            if (item.getId() > id) {
                                id = item.getId();
                            }
                        }
                        waterMarkItem.setId(id + 1);
                        waterMarkItem.setUserId(currentUserId);
                        waterMarkResult.getData().add(waterMarkItem);
                        JsonUtils.writeObject(waterMarkPath, waterMarkResult);
                        PaintActivity.this.onPicSelected(picPath, waterMarkItem.getId());
                    } else if (requestCode == 103) {// 改变画布大小
                        final CanvasSizeChangeRet sizeChangeRet = (CanvasSizeChangeRet) data.getSerializableExtra(StringDecoder.decode(""));
                        final boolean recordVideo = gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE;
                        if (recordVideo && !isLongImage(sizeChangeRet.width, sizeChangeRet.height)) {
                            // 显示视频倍率选择dialog
                            showVideoRateDialog();
                        } else {
                            loadingView.setVisibility(View.VISIBLE);
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.changeCanvasSize(paintView.MINE_KEY, currentUserId, sizeChangeRet, true, new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingView.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }, true);
                                }
                            });
                        }
                    } else if (requestCode == 104) {// 导入图片
                        String absolutePath = data.getStringExtra(StringDecoder.decode(""));
                        importPicture(absolutePath);
                    } else if (requestCode == 10001) {
                        finish();
                    } else if (requestCode == 106) {
                        // 自定义字体文件
                        boolean success = false;
                        ArrayList<FileEntity> pickFiles = OooO0o.OooO0OO().OooO0O0;
                        if (pickFiles.size() > 0) {
                            String filePath = pickFiles.get(0).OooO0Oo();
                            if (filePath != null) {
                                importFont(filePath);
                                success = true;
                            }
                        }
                        if (!success) {
                            ToastHelper.showToast(ResourceHelper.getString(R.string.file_path_error), ToastHelper.ToastType.ERROR);
                        }
                        OooO0o.OooO0OO().OooO0O0.clear();
                    }
                }
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        if (isRoomExpired && brushToolButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (firstPanelView.getVisibility() == View.VISIBLE) {
            firstPanelView.setVisibility(View.GONE);
            return;
        }

        if (dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.GONE);
            return;
        }
        confirmExit();
    }
}
