package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.vondear.rxtools.OooOo00;
import java.lang.ref.WeakReference;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.FontHolder;
import net.evretro.pandapaint.adapters.TopPaletteViewAdapter;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.BaseColorModel;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.paint.BottomMenuView;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.ScaleIndicator;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.manager.CacheManager;
import net.evretro.pandapaint.paint.manager.KeyManager;
import net.evretro.pandapaint.paint.model.KeyFuncs;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaletteView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {


    private BottomMenuView bottomMenuView;

    private RecyclerView fontRecyclerView;
    ProgressDialog progressDialog;
    private View colorPalettePanel;
    private TopPaletteViewAdapter topPaletteAdapter;
    private View bottomPanel;

    PaintView paintView;
    private LayerManagerView layerManagerView;
    private BrushFastSetttingView brushFastSettingView;
    int currentUserId;

    private View gifPreviewView;

    private PaintColorIndicatorView colorIndicatorView;

    private ImageView undoButton;
    private View bottomBar;
    private View colorPickerButton;
    private View brushButton;
    private View emptyStatePanel;
    private ScaleIndicator scaleIndicator;

    public final String placeholderText = StringDecoder.decode("");
    private boolean hasUnsavedChanges;
    final android.os.Handler handler2 = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                    if (layerManagerView != null) {
                        layerManagerView.refreshData();
                    }
            }
            return false;
        }
    });
    private boolean handlerStopped = false;

    private Runnable hideIndicatorTask = new Runnable() {
        @Override
        public void run() {
            if (scaleIndicator != null) {
                scaleIndicator.setVisibility(View.GONE);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultBaseColorChanged(BaseColorModel model) {
        if (colorPalettePanel == null) {
            return;
        }
        if (topPaletteAdapter != null) {
            topPaletteAdapter.applyPalette(model);
            topPaletteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        paintView.dispose(false);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFontSelect(final FontsResult.FontResult font) {
        switch (font.getDownloadState()) {
            case 0:
            case 3:
                int networkType = OooOo00.OooO0O0(this, false);
                if (networkType != -1 && networkType != 1) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(StringDecoder.decode("") + font.getFileSize() + StringDecoder.decode(""));
                    builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadFont(font);
                        }
                    });
                    builder.setCancelButton(R.string.cancel, null);
                    builder.build().show();
                } else {
                    downloadFont(font);
                }
                break;
            case 1:
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                break;
            case 2:
                applyFont(font);
                break;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        KeyManager keyManager = KeyManager.getInstance();
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    keyManager.mouseX = event.getX();
                    keyManager.mouseY = event.getY();
                    return true;
                case MotionEvent.ACTION_SCROLL:
                    float mouseScrollOffset = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    paintView.deviceScaleCanvas(keyManager, 1, mouseScrollOffset);
                    handler2.removeCallbacks(hideIndicatorTask);
                    handler2.postDelayed(hideIndicatorTask, 250);
                    return true;
                case MotionEvent.ACTION_HOVER_ENTER:
                    keyManager.mouseX = event.getX();
                    keyManager.mouseY = event.getY();
                    return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isMouse = (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0;
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMouse) {
            return super.onKeyDown(keyCode, event);
        }
        KeyManager keyManager = KeyManager.getInstance();
        if (!keyManager.isMappedKey(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        keyManager.onKeyPressed(keyCode);
        if (keyManager.getCurrentFuncId() == KeyManager.KeyFuncID.NONE) {
            keyManager.resolveFunc(keyCode);
        }
        KeyManager.KeyFuncID keyFuncID = keyManager.getCurrentFuncId();
        if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_DECREASE) {
            if (brushFastSettingView.getVisibility() == View.VISIBLE) {
                brushFastSettingView.changePenWidthByDevice(2, 0);
            }
        } else if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_INCREASE) {
            if (brushFastSettingView.getVisibility() == View.VISIBLE) {
                brushFastSettingView.changePenWidthByDevice(1, 0);
            }
        } else if (keyFuncID == KeyManager.KeyFuncID.ZOOM_OUT) {
            paintView.deviceScaleCanvas(keyManager, 2, -1);
        } else if (keyFuncID == KeyManager.KeyFuncID.ZOOM_IN) {
            paintView.deviceScaleCanvas(keyManager, 2, 1);
        }

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isMouse = (event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0;
        if (keyCode == KeyEvent.KEYCODE_BACK && !isMouse) {
            if (layerManagerView != null && layerManagerView.getVisibility() == View.VISIBLE) {
                layerManagerView.hideOrShow(View.GONE);
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        KeyManager keyManager = KeyManager.getInstance();
        if (!keyManager.isMappedKey(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        keyManager.onKeyReleased(keyCode);
        KeyManager.KeyFuncID keyFuncID = keyManager.getCurrentFuncId();
        if (keyFuncID == KeyManager.KeyFuncID.NONE) {
            return true;
        }
        boolean isValid = false;
        for (KeyFuncs.Key key : keyManager.getKeyFunc(keyFuncID).getKey()) {
            if (key.getKeyCode() == keyCode) {
                isValid = true;
                break;
            }
        }
        if (isValid) {
            if (keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_DECREASE || keyFuncID == KeyManager.KeyFuncID.BRUSH_SIZE_INCREASE) {
                //保存刷子设置
                PaintLocalDao.getInstance().saveBrush(AppState.brushCache.get(paintView.MINE_KEY), 2);
                brushFastSettingView.hidePrevView();
            } else if (keyFuncID == KeyManager.KeyFuncID.SCALE_CANVAS || keyFuncID == KeyManager.KeyFuncID.ZOOM_OUT || keyFuncID == KeyManager.KeyFuncID.ZOOM_IN) {
                scaleIndicator.setVisibility(View.GONE);
            } else if (keyFuncID == KeyManager.KeyFuncID.UNDO) {
                paintView.undo(paintView.MINE_KEY, true, false);
                paintView.undoSelection();
            } else if (keyFuncID == KeyManager.KeyFuncID.REDO) {
                paintView.redo(paintView.MINE_KEY, true, false);
                paintView.redoSelection();
            }
            keyManager.resetState();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paintView.onPause();
        stopPendingHandler();
        paintView.stopPreviewGif();
        gifPreviewView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasUnsavedChanges != ColorPaletteManager.getInstance().isLocked()) {
            hasUnsavedChanges = ColorPaletteManager.getInstance().isLocked();
            bottomMenuView.setRedoUndoPos(hasUnsavedChanges);
        }
        paintView.onResume();
        CacheManager.refreshCacheSize(paintView.getActionManager(), new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PaintActivity.this);
                        builder.setMessage(R.string.storage_low);
                        builder.setConfirmButton(R.string.ok, null);
                        builder.setCanceledOnTouchOutside(false);
                        builder.build().show();
                    }
                });
            }
        });
        if (handlerStopped) {
            refreshAfterResume();
            handlerStopped = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFontState(FontHolder holder) {

        if (fontRecyclerView != null) {
            WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
            if (adapter != null) {
                adapter.updateFont(holder.font);
            }
        }
    }

    @Override
    protected void onWinHeightChanged() {
        super.onWinHeightChanged();
        if (layerManagerView != null) {
            layerManagerView.changeSize();
        }
    }

    @Override
    protected boolean getFullScreen() {
        return true;
    }

    @Override
    public void onPlacePhotoDismiss() {
        notifyGifMakeChanged(false, false);
    }

    @Override
    protected boolean isKeyboardStateListen() {
        return true;
    }

    @Override
    protected void setActiContentView() {
        currentUserId = AppState.CurrentUser.getId();
        EventBus.getDefault().register(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_paint, null);
        if (AppState.isEditing) {
            view.setFitsSystemWindows(true);
        }
        setContentView(view);
    }

    @Override
    protected void systemUiVisibilityChange() {
        super.systemUiVisibilityChange();

    }

    private void checkKeyboardHeight() {

    }

    static class ControlTag {
        public int controlType;
        public String label;
        public int colorIndex;
        public int blendMode;
        public int opacity;
        public boolean visible;
        public boolean locked;
        public boolean enabled;
    }

    @Override
    public void onLayerChanged(Layer currentLayer) {

    }

    static class DialogCallbackWithPalette implements BaseDialogFragment.DismissCallback {
        private WeakReference<PaintActivity> activityRef;
        private WeakReference<PaletteView> paletteViewRef;

        public DialogCallbackWithPalette(WeakReference<PaintActivity> activityRef, WeakReference<PaletteView> paletteViewRef) {
            this.activityRef = activityRef;
            this.paletteViewRef = paletteViewRef;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() != null) {
                PaintActivity activity = activityRef.get();
                if (paletteViewRef.get() != null) {
                    activity.applyPaletteState(paletteViewRef.get());
                }
            }
        }

    }

    static class DialogCallbackWithPosition implements BaseDialogFragment.DismissCallback {
        private WeakReference<PaintActivity> activityRef;
        private int pos;

        public DialogCallbackWithPosition(WeakReference<PaintActivity> activityRef, int pos) {
            this.activityRef = activityRef;
            this.pos = pos;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() != null) {
                activityRef.get().onBrushSelected(pos);
            }
        }
    }

    static class CanvasRateCallback implements BaseDialogFragment.DismissCallback {
        private WeakReference<PaintActivity> activityRef;

        public CanvasRateCallback(WeakReference<PaintActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() != null) {
                activityRef.get().releaseCanvasRateView();
            }
        }
    }

    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int rightMargin;

        public MyItemDecoration(int rightMargin) {
            this.rightMargin = rightMargin;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = rightMargin;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
