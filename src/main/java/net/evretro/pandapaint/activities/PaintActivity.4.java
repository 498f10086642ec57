package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import java.io.File;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.export.GifFrameIterator;
import net.evretro.pandapaint.paint.export.callback.ResultCallback;
import net.evretro.pandapaint.paint.export.task.BitmapExportTask;
import net.evretro.pandapaint.paint.export.task.BitmapSaveTask;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.utils.MemoryUsageUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PaletteView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.SelectPenView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener,
        PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener,
        ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {

    private int currentMode;
    private int brushState = 0;

    PaintView paintView;
    int currentUserId;

    private View toolbarView;
    private ImageView penChooseIcon, eraserIcon;

    private SelectPenView selectPenView;
    private PaintTextView paintTextView;

    private View bottomPanel, fillButton, eraserCheck, draftInfoButton, colorPalettePanel;
    private ImageView undoButton, redoButton;
    private LayerManagerView layerManagerView;
    private PaintChatView chatView;
    private GifMakeView gifMakeView;
    private ProgressDialog progressDialog2;
    boolean capturing = false;
    private PaintColorIndicatorView colorIndicatorView;
    private int drawableHeight;

    private View doudongCloseButton;
    private BrushFastSetttingView brushFastSettingView;

    public final String decodedText = StringDecoder.decode("HA4NBQ0=");

    /**
     * Callers may be on any thread. Off the main thread the refresh is posted, and visibility is
     * checked again when it runs on the UI thread. Nothing happens while the GIF view is null or
     * hidden.
     */
    private void notifyGifMakeChanged(boolean refreshGifList, boolean refreshCurrentLayer) {
        if (gifMakeView != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (gifMakeView.getVisibility() == View.VISIBLE) {
                    gifMakeView.notifyDataSetChanged(refreshCurrentLayer, refreshGifList);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gifMakeView.getVisibility() == View.VISIBLE) {
                            gifMakeView.notifyDataSetChanged(refreshCurrentLayer, refreshGifList);
                        }
                    }
                });
            }
        }
    }

    private void applyPaletteState(PaletteView paletteView) {
        brushState = paletteView.getCurrentPage();
    }

    /**
     * Same threading rule as the GIF refresh: the layer list is rebuilt on the UI thread and only
     * while it is visible.
     */
    private void refreshLayerManager() {
        if (layerManagerView != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (layerManagerView.getVisibility() == View.VISIBLE) {
                    layerManagerView.forceRefreshData();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (layerManagerView.getVisibility() == View.VISIBLE) {
                            layerManagerView.forceRefreshData();
                        }
                    }
                });
            }
        }
    }

    private void loadBrushes(int oldVersion, File brushFile) {
        this.showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.restoring_brushes));
        new Thread(new BrushPackageLoader(this, brushFile, oldVersion)).start();
    }

    private void saveCanvasImage(boolean isExport, boolean withWatermark, boolean isPublish, ResultCallback callback, String path) {
        // The frame delay is read before branching, so exports and saves both use the GIF's
        // current delay.
        int frameDelay = paintView.getGifMakeData().getFrameDelay();
        if (isExport) {
            BitmapExportTask.export(new GifFrameIterator(paintView, withWatermark, isPublish, false), frameDelay, callback, path);
        } else {
            // Saves pass true as the iterator's last flag and exports pass false. The
            // background-hidden state comes from the auto-save draw data.
            BitmapSaveTask.save(new GifFrameIterator(paintView, withWatermark, isPublish, true),
                    frameDelay, callback, path, ColorPaletteManager.getInstance().isFirstRun() ? 1 : 10,
                    paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgIsHide());
        }
    }

    /**
     * The dialog can be closed with back but not by touching outside.
     */
    private void showSaveDraftDialog(boolean isMy) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.save_draft_dialog_layout, null);
        final TextView optTypeTv = contentView.findViewById(R.id.opt_type_tv);
        final EditText name = contentView.findViewById(R.id.edit_text);
        name.setBackground(ThemeDrawables.createSolidRoundedDrawable(OooOo.OooO0O0(8.0F), 0xfff2f3f5));
        name.setText(isMy ? R.string.mp_bei_fen : R.string.bei_fen);
        // The cursor goes to the end of the prefilled default name.
        name.setSelection(name.getText().length());
        optTypeTv.setText(isMy ? R.string.save_self_draft : R.string.save_as_draft);
        name.setHint(R.string.draft_name);
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCustomView(contentView);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);
        builder.setDefaultMargins(false);
        builder.setExtraStyle(OooOo.OooO0O0(20.0F));
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = name.getText().toString();
                // An emptied name falls back to the same default text that was prefilled.
                if (TextUtils.isEmpty(text)) {
                    text = isMy ? getString(R.string.mp_bei_fen) : getString(R.string.bei_fen);
                }

                paintView.saveAsDraft(text, isMy);
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }


    /**
     * Posted to the UI thread because it shows dialogs. A null path shows nothing. Type 2 only
     * hands the path to the share callback. Types 0 and 1 show the saved-path dialog. Any other
     * type does nothing.
     */
    final void showExportResult(final ExportPictureView.ShareCallback callback1, final Platform platform, final String path, final int type, final int key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    return;
                }
                if (type == 2) {
                    if (callback1 != null) {
                        callback1.onResult(platform, path, key);
                    }
                } else if (type == 0 || type == 1) {
                    if (type == 0) {//更新媒体资源库
                        // Only type 0 with key 3 or 4 triggers a media scan before the dialog.
                        if (key == 3 || key == 4) {
                            MediaImageLoader.scanMediaFile(path);
                        }
                    }

                    CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                    View tv = LayoutInflater.from(PaintActivity.this).inflate(R.layout.export_pic_success, null);
                    TextView pathView = (TextView) tv.findViewById(R.id.save_pos);
                    pathView.setText(String.format(ResourceHelper.getString(R.string.save_pic_to_pos), path));
                    builder.setCustomView(tv);
                    builder.setConfirmButton(R.string.sure, null);
                    builder.setCanceledOnTouchOutside(false);
                    builder.setMessageGravity(Gravity.CENTER);
                    builder.setCancelable(false);
                    builder.build().show();
                }
            }
        });
    }

    final void publishPicture(final boolean isJpeg, final int style, final int type, final ExportPictureView.ShareCallback callback, final Platform platform, boolean withWatermark) {
        // The capturing flag blocks a second publish while one is running. Only finishRunnable
        // clears it, so every path must end by running it.
        if (capturing) {
            return;
        }
        capturing = true;
        // The progress dialog is created only when none exists. finishRunnable dismisses it
        // together with resetting the capturing flag.
        if (progressDialog2 == null) {
            DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
            options.setMessage(ResourceHelper.getString(R.string.pre_publish_hint));
            options.setCancelable(false);
            options.setCanceledOnTouchOutside(false);
            progressDialog2 = DialogUtils.createProgressDialog(this, options);
            progressDialog2.show();
        }
        final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                capturing = false;
                dismissProgressDialog();
            }
        };
        // Types 0 to 2 capture a bitmap through the paint view, with type 0 passed as its own
        // flag. Every other type is written to a file, and type 3 takes the export path instead of
        // the save path.
        if (type == 0 || type == 1 || type == 2) {
            int maxSize;
            if (isJpeg) {
                // JPEG captures get the full canvas budget at 4 bytes per pixel, with no memory
                // check.
                maxSize = paintView.getmWidth() * paintView.getmHeight() * 4;
            } else {
                //求内存
                long memorySize = MemoryUsageUtils.getAvailableMemory();
                int w = paintView.getmWidth();
                int h = paintView.getmHeight();
                // scale the capture so it fits in the available memory
                float scale = (float) Math.sqrt(memorySize / ((w * h + w * 500) * 4 * 1.5F));
                // A scale above 1 is never used as is. It drops to sqrt(0.5), which halves the
                // pixel count, so the capture never exceeds the canvas size even with plenty of
                // memory.
                if (scale > 1) {
                    scale = (float) Math.sqrt(0.5);
                }
                // This is a byte budget at 4 bytes per pixel. For 2000x1000 at 0.707 it is 1414 *
                // 707 * 4 = 3,998,792.
                maxSize = (int) (w * scale) * (int) (h * scale) * 4;
            }

            paintView.captureBitmap(maxSize, type == 0, false, new ExportCallback(this, type, style, finishRunnable, callback, platform, isJpeg, withWatermark));
        } else {
            final String path = FileHelper.getExportPath(style, type);
            // This callback shows a result only on success. onFinish still runs finishRunnable on
            // the UI thread, so the flag and dialog are released after an error too.
            saveCanvasImage(type == 3, false, withWatermark, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The arguments shift here: style becomes showExportResult's type and this
                    // type becomes its key.
                    showExportResult(callback, platform, path, style, type);
                }

                @Override
                public void onError(Object result) {
                    ToastHelper.showToast(R.string.save_album_failed, ToastHelper.ToastType.ERROR);
                }

                @Override
                public void onProgress(final Object progress) {

                }


                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    runOnUiThread(finishRunnable);
                }
            }, path);
        }
    }


    /**
     * The paint pot switches into paint-pot mode and skips the line-type apply and selection steps
     * that other types go through.
     */
    private void changeLineType(DrawModel.DrawLine.LineType lineType) {
        paintView.setLineType(lineType, paintView.MINE_KEY);
        if (lineType == DrawModel.DrawLine.LineType.PAINT_POT) {
            setPaintPotMode(true);
        } else {
            applyLineType(lineType);
            setLineTypeSelection(lineType);
        }
    }


    private void onBrushSelected(int i) {
        brushFastSettingView.setValues(true);
        loadBrushIcons(i);
        selectPenView = null;
    }


    private void updateChatViewMargin() {
        if (chatView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The default is a negative top margin of ten times the 1dp value. A visible color
            // palette replaces it with a positive margin of the palette height plus two 8dp gaps
            // minus 10dp.
            int margin = -1 * OooOo.OooO0O0(1.0F) * 10;
            if (colorPalettePanel != null && colorPalettePanel.getVisibility() == View.VISIBLE) {
                int cutWidth = Math.round(ResourceHelper.getDimension(R.dimen.paint_top_color_palette) + ResourceHelper.getDimension(R.dimen.dp_8) * 2 - OooOo.OooO0O0(10.0F));
                margin = cutWidth;
            }

            layoutParams.setMargins(0, margin, 0, 0);
            chatView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The indicator sits 75dp left of the touch point. It sits 120dp above the point when pressure
     * is on and 75dp otherwise. The color is applied to the brush without being added to recent
     * colors.
     */
    private void showColorIndicator2(float x, float y, int color) {
        colorIndicatorView.setColor(color);
        if (ColorPaletteManager.getInstance().isPressureEnabled()) {
            int newX = (int) (x - AndroidUtils.dpToPx(75));
            int newY = (int) (y - AndroidUtils.dpToPx(120));
            colorIndicatorView.setX(newX);
            colorIndicatorView.setY(newY);
        } else {
            int newX = (int) (x - AndroidUtils.dpToPx(75));
            int newY = (int) (y - AndroidUtils.dpToPx(75));
            colorIndicatorView.setX(newX);
            colorIndicatorView.setY(newY);
        }
        applyColor(color, false, 1);
    }

    /**
     * While the GIF panel is visible, touches on its list, add button or delete button are passed
     * through. Every other touch is consumed, and the layer manager hides on ACTION_UP.
     */
    private void bindGifTouchListener() {
        View clickView = layerManagerView.getClickview();
        clickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
                    //检查Gif界面的坐标
                    View rootView = findViewById(R.id.activity_paint_layout);
                    Rect gifListRect = getRelativeRect(gifMakeView.getGif_rv(), rootView);
                    Rect addBtnRect = getRelativeRect(gifMakeView.getAdd_btn(), rootView);
                    Rect deleteBtnRect = getRelativeRect(gifMakeView.getDelete_btn(), rootView);
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (gifListRect.contains(x, y) || addBtnRect.contains(x, y) || deleteBtnRect.contains(x, y)) {
                        //点击区域在Gif界面内了，不拦截
                        return false;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layerManagerView.hideOrShow(View.GONE);
                }
                return true;
            }
        });
    }

    /**
     * Outside a room the layer manager gets room id -1, owner 0, and null members and controls.
     */
    private void updateLayerManagerData() {
        WebSocketDataEntity.RoomInitData roomInitData = paintView.getRoomData();
        boolean notInRoom = roomInitData == null;
        SparseArray<Layer> bottomLayers = paintView.getBottomLayers();
        layerManagerView.setData(paintView.getLayerManager(), paintView, paintView.getDrawInfo(), bottomLayers, notInRoom ? -1 : roomInitData.getRoom().getId(), notInRoom ? null : roomInitData.getMembers(), notInRoom ? 0 : roomInitData.getRoom().getCurrOwnerId(), notInRoom ? null : roomInitData.getControls());
    }


    /**
     * Index 1 reloads the pen icon, 2 the eraser icon, and 3 both. Glide failures are only logged,
     * so the old icon stays.
     */
    private void loadBrushIcons(int index) {
        if (index == 1 || index == 3) {
            String secondaryBrush = PrefsHelper.getSecondaryString();
            BrushModel.Brush.Builder brush = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, secondaryBrush);
            String path = SelectPenView.getBrushIconPath(AppState.selectedBrushPackage, brush);
            try {
                com.bumptech.glide.request.OooOO0O options = new com.bumptech.glide.request.OooOO0O().o000oOoO(currentMode, drawableHeight).OooO0oo(com.bumptech.glide.load.engine.OooOOO0.OooO00o).OooOO0o();
                GlideUtil.getGlideFromFragmentActivity(this).OooO0o().o00000(path)
                        .OooO00o(options).o0OO00O(penChooseIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }

        if (index == 2 || index == 3) {
            String tertiaryBrush = PrefsHelper.getTertiaryString();
            BrushModel.Brush.Builder brush = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, tertiaryBrush);
            String path = SelectPenView.getBrushIconPath(AppState.selectedBrushPackage, brush);
            try {
                com.bumptech.glide.request.OooOO0O options = new com.bumptech.glide.request.OooOO0O().o000oOoO(currentMode, drawableHeight).OooO0oo(com.bumptech.glide.load.engine.OooOOO0.OooO00o).OooOO0o();
                GlideUtil.getGlideFromFragmentActivity(this).OooO0o().o00000(path)
                        .OooO00o(options).o0OO00O(eraserIcon);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
        // In default mode 1 the fill button replaces the eraser check. Exactly one of the two is
        // shown.
        if (PrefsHelper.getDefaultMode() == 1) {
            eraserCheck.setVisibility(View.GONE);
            fillButton.setVisibility(View.VISIBLE);
        } else {
            eraserCheck.setVisibility(View.VISIBLE);
            fillButton.setVisibility(View.GONE);

        }
    }


    /**
     * State 1 sets the brush color, state 2 the text color, and state 3 queues a background change
     * for the current GIF frame. Every state is saved to prefs, and clearAllRedoLines only decides
     * whether the color is also added to recent colors.
     */
    private void applyColor(final int color, boolean clearAllRedoLines, final int state) {

        switch (state) {
            case 1:
                AppState.defaultColor = color;
                AppState.brushCache.get(paintView.MINE_KEY).setColor(color);
                break;
            case 2:
                AppState.currentColor = color;
                paintTextView.setTextColor(color);
                break;
            case 3:
                paintView.queueEvent(() -> paintView.changeBgColor(paintView.MINE_KEY, currentUserId, paintView.getGifMakeData().getCurrentFrameIndex(), color, true, true));
                break;
        }
        PrefsHelper.setModeValue(color, state);
        if (clearAllRedoLines) {
            saveRecentColor(color, state);
        }
    }


    /**
     * Undo and redo state is read on the paint view's queue, then applied to the buttons on the UI
     * thread. Each button is enabled and tinted from the same value.
     */
    private void updateUndoRedoButtons() {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                final boolean canRedo = paintView.canRedo(paintView.MINE_KEY);
                final boolean canUndo = paintView.canUndo(paintView.MINE_KEY);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redoButton.setEnabled(canRedo);
                        undoButton.setEnabled(canUndo);
                        ThemeUtils.tintImageView(redoButton, ThemeUtils.resolveAttrFromContext(PaintActivity.this, canRedo ? R.attr.paint_icon_tink : R.attr.all_line_gray).data);
                        ThemeUtils.tintImageView(undoButton, ThemeUtils.resolveAttrFromContext(PaintActivity.this, !canUndo ? R.attr.all_line_gray : R.attr.paint_icon_tink).data);
                    }
                });
            }
        });
    }
}
