package net.evretro.pandapaint.activities;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import androidx.exifinterface.media.ExifInterface;
import com.jpeng.jptabbar.DensityUtils;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.paint.FilterSettingView;
import net.evretro.pandapaint.paint.GifFrameManager;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.network.ProgressResponseBody;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {
    private TextView hintTextView;
    private View contentView;
    private PaintParentView paintParentView;
    PaintView paintView;
    private View bottomBarView;
    private View loadingView;
    private View bottomBar;
    private View bottomPanel;
    private View colorPanel;
    private View brushButton;
    private View brushToolButton;
    private CanvasRateView canvasRateView;
    private LayerManagerView layerManagerView;
    private FilterSettingView filterSettingView;
    private PaintColorIndicatorView colorIndicatorView;
    private ProgressDialog progressDialog2;
    private PaintVariables paintVariables;
    int currentUserId;
    // message 1 refreshes the layer list
    final Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1 && layerManagerView != null) {
                layerManagerView.refreshData();
            }
            return false;
        }
    });
    private void confirmExit(){
        if(paintView!=null&&paintView.getDrawInfo()!=null){
            ExportDraftInfoModel.ExportDraftInfo.Builder bu=paintView.getDrawInfo().getExportDraftInfo();
            if(bu!=null){
                bu.setActiveId(this.activeId).setActiveName(this.activeLayerName);
            }
        }
        final boolean z = this.paintView.checkShouldSave();
        if(paintVariables.isMultiPlayer()){
            String who = null;
            boolean iso = false;
            String tip;
            if(paintView.getRoomData()!=null&&currentUserId==paintView.getRoomData().getRoom().getCurrOwnerId()){
                iso=true;
            }
            if(iso){
                who = getString(R.string.sure_exit_room2);
            }else{
                who = getString(R.string.sure_exit_room1);
            }

            tip = who;
            final Runnable quitRoom = new Runnable() {
                @Override
                public void run() {
                    if(paintView.getRoomData()!=null){
                        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                                .quitRoom(paintView.getRoomData().getRoom().getId(),currentUserId)
                                .enqueue(new Callback<ResultBase>() {
                                    @Override
                                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                                    }

                                    @Override
                                    public void onFailure(Call<ResultBase> call, Throwable t) {

                                    }
                                });
                    }
                    PaintActivity.this.finish();
                }
            };
            CommonDialog.Builder builder=new CommonDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setCancelable(true);
            builder.setMessage(tip);
            builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    if (z) {
                        PaintActivity.this.paintView.beginSaveDraft(new PaintView.PaintViewSaveListener() {
                            @Override
                            public void onSaveProgress(int i) {
                            }

                            @Override
                            public void onSaveFailed() {
                            }
                            @Override
                            public void onSaveSuccess() {
                                quitRoom.run();
                            }
                        },true);
                        return;
                    }
                    quitRoom.run();
                }
            });
            builder.setCancelButton(R.string.cancel,null);
            builder.build().show();
        }else if(z){
            CommonDialog.Builder builder=new CommonDialog.Builder(this);
            builder.setTitle(R.string.hint);
            builder.setCancelable(true);
            builder.setMessage(net.evretro.pandapaint.StringDecoder.decode(""));

            builder.setConfirmButton(R.string.save, new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    PaintActivity.this.paintView.beginSaveDraft(false);
                }
            });
            builder.setCancelButtonText(net.evretro.pandapaint.StringDecoder.decode(""), new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    if (paintView.getDrawLineCount(true) > 100) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setTitle((int) R.string.hint);
                        builder.setMessage(String.format(getString(R.string.quite_draft_confirm), 100));
                        builder.setConfirmButton((int) R.string.sure, new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View view2) {
                                paintView.giveUpDraft();
                                finish();
                            }
                        });
                        builder.setCancelButton((int) R.string.cancel, null);
                        builder.build().show();
                        return;
                    }
                    paintView.giveUpDraft();
                    finish();
                }
            });
            builder.build().show();
        }else {
            finish();
        }

    }
    private void onPickAction(int i) {
        boolean z = Dictionary.DictionaryStore.get() == null;
        if(i==1){
            if(z){
                PublishLauncher.openPublishType3(mActivity, FileHelper.getDraftDirectory());
            }else{
                showShareForbiddenDialog();
            }
        }else if(i==2){
            showShareDialog(z);
        }
    }

    private void showLoadingView() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.hintTextView.setVisibility(View.VISIBLE);
        this.contentView.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        this.loadingView.setVisibility(View.GONE);
    }

    private void refreshLayerManagerIfVisible() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerManagerView.getVisibility() == View.VISIBLE) {
                    updateLayerManagerData();
                }
            }
        });
    }

    final void newCanvas(int i, int i2, int i3) {
        queueCanvasLoad(i, i2, i3, null);
    }

    private void importPicture(final String path) {
        if (path != null) {
            int[] imageSize = ImageUtils.getImageSize(path);
            boolean sizeOk = false;
            int width = imageSize[0];
            int height = imageSize[1];
            try {
                int orientation = new ExifInterface(path).getAttributeInt(net.evretro.pandapaint.StringDecoder.decode(""), 1);
                // rotated by 90 or 270 degrees: width and height swap
                if (orientation == 6 || orientation == 8) {
                    width = imageSize[1];
                    height = imageSize[0];
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            int minSize = PaintView.CANVAS_MIN_SIZE;
            int maxSize = Math.min(paintView.getmMaxTextureSize(), PaintView.CANVAS_MAX_SIZE);
            if (width > 0 && height > 0) {
                if (width >= minSize && height >= minSize) {
                    if (width > maxSize || height > maxSize) {
                        if (width >= height) {
                            height = (int) (height * (maxSize * 1.0f / width));
                            width = maxSize;
                        } else {
                            width = (int) (width * (maxSize * 1.0f / height));
                            height = maxSize;
                        }
                        if (width >= minSize && height >= minSize) {
                            sizeOk = true;
                        }
                    } else {
                        sizeOk = true;
                    }
                } else {
                    if (width <= height) {
                        height = (int) (height * (minSize * 1.0f / width));
                        width = minSize;
                    } else {
                        width = (int) (width * (minSize * 1.0f / height));
                        height = minSize;
                    }
                    if (width <= maxSize && height <= maxSize) {
                        sizeOk = true;
                    }
                }
                if (sizeOk) {
                    int pixels = width * height;
                    // scale down to at most 6250000 pixels, but keep the short side at least the minimum size
                    if (pixels > 6250000) {
                        double sqrt = Math.sqrt(6250000 * 1.0 / pixels);
                        double scale = Math.max(minSize * 1.0 / Math.min(width, height), sqrt);
                        width = (int) (width * scale);
                        height = (int) (height * scale);
                    }
                    final int finalWidth = width;
                    final int finalHeight = height;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (canvasRateView != null) {
                                canvasRateView.dismiss();
                            }
                            queueCanvasLoad(finalWidth, finalHeight, 300, path);
                        }
                    });
                } else {
                    ToastHelper.showToastRes(R.string.pic_size_exceed, ToastHelper.ToastType.ERROR);
                }
            } else {
                ToastHelper.showToastRes(R.string.pic_can_not_find, ToastHelper.ToastType.ERROR);
            }
        } else {
            ToastHelper.showToastRes(R.string.pic_can_not_find, ToastHelper.ToastType.ERROR);
        }
    }

    private void queueCanvasLoad(final int i, final int i2, final int i3, final String str) {
        if (str == null) {
            hideCanvasOverlay();
        }
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.setClipLayerId(-1);
                if (!paintVariables.isMultiPlayer()) {
                    paintView.getHistoryHandler().setAutoSave(true);
                }
                paintView.loadCanvas(i, i2, i3, str);
            }
        });
    }
    private String activeLayerName = "";
    private int activeId = -1;

    private Drawable getTopBarBackground(){
        return ThemeDrawables.createSolidStrokeDrawable(OooOo.OooO0O0(8.0f),
                ThemeUtils.resolveAttrFromContext(this,R.attr.bg_draw_top).data, 1,
                ThemeUtils.resolveAttrFromContext(this,R.attr.all_line_gray).data);
    }
    private StateListDrawable createStateBackground(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable selBg = new GradientDrawable();
        selBg.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top_sel).data);
        selBg.setStroke(1, ThemeUtils.resolveAttrFromContext(context,R.attr.all_line_gray).data);
        selBg.setCornerRadius((float) DensityUtils.dp2px(context, 4.0f));
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(ThemeUtils.resolveAttrFromContext(context, R.attr.bg_draw_top).data);
        normalBg.setStroke(1, ThemeUtils.resolveAttrFromContext(context, R.attr.all_line_gray).data);
        normalBg.setCornerRadius((float) DensityUtils.dp2px(context, 4.0f));
        stateListDrawable.addState(new int[]{16842919}, selBg);
        stateListDrawable.addState(new int[]{16842913}, selBg);
        stateListDrawable.addState(new int[0], normalBg);
        return stateListDrawable;
    }
    ArrayList<String> pendingMessages=new ArrayList<>();
    private boolean hasPhotos=false;
    final void importPhotos(boolean finishSend, final String email) {
        final ArrayList<String> imageList = new ArrayList<>();
        pendingMessages.clear();
        paintView.getPhotosPath(imageList, pendingMessages);
        hasPhotos = imageList.size() > 0;
        if (!exportWorkFiles(imageList, pendingMessages, finishSend, email)) {
            ToastHelper.showToast(net.evretro.pandapaint.StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    final void replyControlRequest(final WebSocketDataEntity.ReqControlNotice reqControlNotice, final int i) {
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .dealApply(reqControlNotice.getRoomId(), reqControlNotice.getApplyId(),AppState.loginUser.getId(),i)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        if(response.body()!=null){
                            response.body().getStatus();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {

                    }
                });
    }

    final void dismissProgressDialog() {
        ProgressDialog progressDialog = this.progressDialog2;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog2 = null;
        }
    }

    private boolean baseColorTop = false;
    private void deleteGifFrames() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GifFrameManager gifFrameManager = paintView.getGifMakeData();
                if (gifFrameManager.getFrameBuilders().size() > 0 && gifFrameManager.getSelectedFrameId() > 0) {
                    boolean isEnable = !paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgIsHide();
                    paintView.deleteGifFrame(paintView.MINE_KEY, gifFrameManager.getSelectedFrameId(), isEnable, true);
                    notifyGifMakeChanged(false, false);
                }
            }
        });
    }

    private void downloadFont(final FontsResult.FontResult fontResult) {
        fontResult.setDownloadProgress(0.0f);
        final ProgressResponseBody.ProgressListener progressListener = (bytesRead, contentLength, done) -> runOnUiThread(() -> {
            if ((int) (((1.0f * bytesRead) / contentLength) * 100.0f) != ((int) (fontResult.getDownloadProgress() * 100.0f))) {
                runOnUiThread(new DownloadProgressRunnable(this, fontResult, bytesRead, contentLength));
            }
        });
        final String filePath = FileHelper.getLocalFontPath(fontResult.getName());
        fontResult.setLocalPath(filePath);
        fontResult.setDownloadState(1);
        postFontSelected(fontResult, true);
        BackgroundExecutor.execute(() -> {
            try {
                Call<ResponseBody> call = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(progressListener)).fetchUrl(fontResult.getFilePath());
                runOnUiThread(new FontCallRegistrar(this, fontResult, call));
                if (FileHelper.writeResponseToFile(call.execute().body(), filePath)) {
                    runOnUiThread(new FontDownloadRunnable(this, fontResult));
                    return;
                }
                runOnUiThread(new FontFailureRunnable(this, fontResult));
            } catch (SocketException e) {
                e.printStackTrace();
                runOnUiThread(new FontErrorRunnable(this, fontResult));
            } catch (Exception e2) {
                e2.printStackTrace();
                runOnUiThread(new FontCancelRunnable(this, fontResult));
            } finally {
                runOnUiThread(new FontCompleteRunnable(this, fontResult));
            }
        });
    }

	private void applyFilter(LayerAction.FilterAction.FilterType filterType,boolean flag){
        filterSettingView.setVisibility(View.GONE);
        filterSettingView.setListener(null);
        filterSettingView.removeSettingViews();
        bottomBar.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.VISIBLE);
        setGifPanelVisible(baseColorTop);
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.endSettingFilter(flag, filterType,flag);
            }
        });
    }
}
