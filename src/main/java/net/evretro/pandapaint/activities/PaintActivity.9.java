package net.evretro.pandapaint.activities;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.paint.FilterSettingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import net.evretro.pandapaint.view.paint.ExportPictureView2;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {
    private PaintParentView paintParentView;

    private View bottomBarView;

    PaintView paintView;

    private View eclipseView;

    private View bottomBar;

    private View colorPanel;

    private View brushPanel;

    private View drawToolButton;

    private View brushButton;

    private View eraserCheck;

    private View gridButton;

    private View exportButton;

    private View flipButton;

    private ImageView cursorImage;

    private View addLayerButton;

    private View gifPreviewView;

    private GifMakeView gifMakeView;

    private View colorPanel2;

    private ImageView orientationToggleView;

    private FilterSettingView filterSettingView;

    private int drawIndex = -1;
    int currentUserId;

    @Override
    public void onFilterSelected(final Layer selectedLayer, final LayerAction.FilterAction.FilterType type, String title)
    {
        this.filterSettingView.removeSettingViews();
        this.filterSettingView.setTitle(title);
        this.filterSettingView.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.GONE);
        this.bottomBarView.setVisibility(View.GONE);
        setGifPanelVisible(false);
        this.filterSettingView.setListener(new FilterSettingView.ActionListener() {
            @Override
            public void onConfirm() {
                PaintActivity.this.applyFilter(type, true);
            }

            @Override
            public void onCancel() {
                PaintActivity.this.applyFilter(type, false);
            }
        });
        // Cases follow the filter type's ordinal.
        switch (type.ordinal())
        {
            case 7:
                final LayerAction.FilterAction.SharpenParams.Builder sharpenBuilder = LayerAction.FilterAction.SharpenParams.newBuilder();
                FilterSettingView.SeekbarParams sharpnessParams = new FilterSettingView.SeekbarParams(0, 0, 3, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, sharpenBuilder.setSharpness(value));
                    }
                });
                this.filterSettingView.addSeekbarView(sharpnessParams);
                this.paintView.beginSettingFilter(selectedLayer, type, sharpenBuilder.setSharpness((int) sharpnessParams.value));
                return;
            case 6:
                this.paintView.beginSettingFilter(selectedLayer, type, LayerAction.FilterAction.NoneParams.newBuilder());
                return;
            case 8:
                this.paintView.beginSettingFilter(selectedLayer, type, LayerAction.FilterAction.NoneParams.newBuilder());
                return;
            case 5:
                final LayerAction.FilterAction.MosaicParams.Builder mosaicBuilder = LayerAction.FilterAction.MosaicParams.newBuilder();
                FilterSettingView.SeekbarParams mosaicSizeParams = new FilterSettingView.SeekbarParams(0.0f, 0, 60, 1, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, mosaicBuilder.setSize(Math.round(value)));
                    }
                });
                this.filterSettingView.addSeekbarView(mosaicSizeParams);
                this.paintView.beginSettingFilter(selectedLayer, type, mosaicBuilder.setSize((int) mosaicSizeParams.value));
                return;
            case 4:
                final LayerAction.FilterAction.BloomParams.Builder bloomBuilder = LayerAction.FilterAction.BloomParams.newBuilder();
                FilterSettingView.SeekbarParams lightenParams = new FilterSettingView.SeekbarParams(0.6f, 0, 1, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setLighten(value));
                    }
                });
                FilterSettingView.SeekbarParams spreadParams = new FilterSettingView.SeekbarParams(5.0f, 0, 20, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setSpreadten(Math.round(value)));
                    }
                });
                this.filterSettingView.addSeekbarView(lightenParams);
                this.filterSettingView.addSeekbarView(spreadParams);
                this.paintView.beginSettingFilter(selectedLayer, type, bloomBuilder.setLighten(lightenParams.value).setSpreadten((int) spreadParams.value));
                return;
            case 3:
                final LayerAction.FilterAction.GrainParams.Builder grainBuilder = LayerAction.FilterAction.GrainParams.newBuilder();
                FilterSettingView.SeekbarParams grainStrengthParams = new FilterSettingView.SeekbarParams(15.0f, 0, 60, 100.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, grainBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(grainStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, grainBuilder.setStrength(grainStrengthParams.value));
                return;
            case 2:
                final LayerAction.FilterAction.GridParams.Builder gridBuilder = LayerAction.FilterAction.GridParams.newBuilder();
                FilterSettingView.CheckBoxParams lineCheckParams = new FilterSettingView.CheckBoxParams(false, StringDecoder.decode(""), new FilterSettingView.CheckBoxListener() {
                    @Override
                    public void onCheckedChanged(boolean check) {
                        PaintActivity.this.filterSettingView.setVisibilityByParamsTag(StringDecoder.decode(""), !check);
                        PaintActivity.this.filterSettingView.setVisibilityByParamsTag(StringDecoder.decode(""), !check);
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGetLine(check));
                    }
                });
                FilterSettingView.SeekbarParams edgeWidthParams = new FilterSettingView.SeekbarParams(1.0f, 0.1f, 3, 100, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setEdgeW(value));
                    }
                });
                FilterSettingView.SeekbarParams gridDistParams = new FilterSettingView.SeekbarParams(10.0f, 5, 100, 100, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGridDist(value));
                    }
                });
                gridDistParams.setTag(StringDecoder.decode(""));
                FilterSettingView.CheckBoxParams colorGridCheckParams = new FilterSettingView.CheckBoxParams(false, StringDecoder.decode(""), new FilterSettingView.CheckBoxListener() {
                    @Override
                    public void onCheckedChanged(boolean check) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setColorGrid(!check));
                    }
                });
                colorGridCheckParams.setTag(StringDecoder.decode(""));
                this.filterSettingView.addCheckBoxView(lineCheckParams, colorGridCheckParams);
                this.filterSettingView.addSeekbarView(edgeWidthParams);
                this.filterSettingView.addSeekbarView(gridDistParams);
                this.paintView.beginSettingFilter(selectedLayer, type, gridBuilder.setGetLine(lineCheckParams.checked).setEdgeW(edgeWidthParams.value).setGridDist(gridDistParams.value).setColorGrid(!colorGridCheckParams.checked));
                return;
            case 1:
                final LayerAction.FilterAction.GaussianBlurParams.Builder blurBuilder = LayerAction.FilterAction.GaussianBlurParams.newBuilder();
                FilterSettingView.SeekbarParams blurStepParams = new FilterSettingView.SeekbarParams(0.0f, 0.0f, 15.0f, 1.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, blurBuilder.setBlurStep(Math.round(value)).setBlurSize(1));
                    }
                });
                this.filterSettingView.addSeekbarView(blurStepParams);
                this.paintView.beginSettingFilter(selectedLayer, type, blurBuilder.setBlurStep((int) blurStepParams.value).setBlurSize(1));
                return;
            case 0:
                final LayerAction.FilterAction.ColorElementsParams.Builder colorBuilder = LayerAction.FilterAction.ColorElementsParams.newBuilder();
                FilterSettingView.SeekbarParams hueParams = new FilterSettingView.SeekbarParams(0.0f, 0.0f, 6.2831855f, 628, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setHue(value));
                    }
                });
                FilterSettingView.SeekbarParams brightnessParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setBrightness(value - 1.0f));
                    }
                });
                FilterSettingView.SeekbarParams saturationParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setSaturation(value));
                    }
                });
                FilterSettingView.SeekbarParams contrastParams = new FilterSettingView.SeekbarParams(1.0f, 0, 2, 200, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setContrast(value));
                    }
                });
                this.filterSettingView.addSeekbarView(hueParams);
                this.filterSettingView.addSeekbarView(brightnessParams);
                this.filterSettingView.addSeekbarView(saturationParams);
                this.filterSettingView.addSeekbarView(contrastParams);
                this.paintView.beginSettingFilter(selectedLayer, type, colorBuilder.setHue(hueParams.value).setBrightness(brightnessParams.value - 1.0f).setSaturation(saturationParams.value).setContrast(contrastParams.value));
                return;
            case 10:
                final LayerAction.FilterAction.SimpleParams.Builder simpleBuilder = LayerAction.FilterAction.SimpleParams.newBuilder();
                FilterSettingView.SeekbarParams simpleStrengthParams = new FilterSettingView.SeekbarParams(2.5f, 0, 10, 10.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, simpleBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(simpleStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, simpleBuilder.setStrength(simpleStrengthParams.value));
                return;
            case 11:
                final LayerAction.FilterAction.SimpleParams.Builder weakSimpleBuilder = LayerAction.FilterAction.SimpleParams.newBuilder();
                FilterSettingView.SeekbarParams weakStrengthParams = new FilterSettingView.SeekbarParams(2.0f, 0, 5, 10.0f, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, weakSimpleBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(weakStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, weakSimpleBuilder.setStrength(weakStrengthParams.value));
                return;
            case 9:
                final LayerAction.FilterAction.DispersionParams.Builder dispersionBuilder = LayerAction.FilterAction.DispersionParams.newBuilder();
                FilterSettingView.SeekbarParams dispersionStrengthParams = new FilterSettingView.SeekbarParams(5.0f, 0, 20, 10, StringDecoder.decode(""), new FilterSettingView.SeekbarListener() {
                    @Override
                    public void onValueChanged(float value) {
                        PaintActivity.this.paintView.beginSettingFilter(selectedLayer, type, dispersionBuilder.setStrength(value));
                    }
                });
                this.filterSettingView.addSeekbarView(dispersionStrengthParams);
                this.paintView.beginSettingFilter(selectedLayer, type, dispersionBuilder.setStrength(dispersionStrengthParams.value).setCenterx(0.5f).setCentery(0.5f));
                return;
            default:
        }
    }


    @Override
    public void onSizeConfirmed(final int width, final int height, final int dpi)
    {
        // Unsaved work: ask whether to save it before the new canvas is created
        if (this.paintView.checkShouldSave()) {
            CommonDialog.Builder builder2 = new CommonDialog.Builder(this);
            builder2.setTitle(R.string.hint);
            builder2.setConfirmButton(R.string.save, new SaveDraftClickListener(this, width, height, dpi));
            builder2.setCancelButton(StringDecoder.decode(""), new ExitClickListener(this, width, height, dpi));
            builder2.setNeutralButton(R.string.cancel, null);
            builder2.setMessage(R.string.create_draft_if_save);
            builder2.setCancelable(false);
            builder2.build().show();
            return;
        }
        newCanvas(width, height, dpi);
    }

    @Override
    public void onOpacityRestored(final Layer layer, final float oldOpacity)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.saveLayerOpacity(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getCurrentFrameIndex(), layer, oldOpacity, true);
            }
        });
    }

    @Override
    public void onGlReadyChanged(boolean ready)
    {
        if (ready) {
            this.paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (PaintActivity.this.paintView.checkGLContextValid()) {
                        PaintActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PaintActivity.this.showGifMaker();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onLockChanged(final Layer layer, final boolean lock)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                layer.setLock(lock);
            }
        });
    }

    @Override
    public void onFlipPhotoSelected(boolean apply)
    {
        this.paintView.flipPhotoSelected(apply);
    }

    @Override
    public void onClipMaskChanged(final Layer layer, final boolean set)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.layerClipMask(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getCurrentFrameIndex(), null, null, false, layer, set, true, true);
            }
        });
    }

    @Override
    public void onPlacePhotoDone(boolean apply, Bitmap bitmap)
    {
        this.paintView.endPlacePhoto(apply);
        updateToolbarState(false, 0);
    }

    @Override
    public void onOpacityChanged(final Layer layer, final float opacity)
    {
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.changeLayerOpacity(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, layer, opacity, false, PaintActivity.this.paintView.getGifMakeData().getCurrentFrameIndex(), true, false);
            }
        });
    }

    @Override
    public void onCancelled()
    {
        hideCanvasOverlay();
        finish();
    }

    @Override
    public void showPlayTouchOverlay() {
        this.gifPreviewView.setVisibility(View.VISIBLE);
        // Swallow touches everywhere except on the play button
        this.gifPreviewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (PaintActivity.this.gifMakeView != null) {
                    return !PaintActivity.this.getRelativeRect(PaintActivity.this.gifMakeView.getPlay_btn(), PaintActivity.this.findViewById(R.id.activity_paint_layout)).contains((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void onAddLayer()
    {
        StatisticsData.event(StringDecoder.decode(""));
        this.paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PaintActivity.this.paintView.addLayer(PaintActivity.this.paintView.MINE_KEY, PaintActivity.this.currentUserId, PaintActivity.this.paintView.getGifMakeData().getCurrentFrameIndex(), null, true);
            }
        });
    }

    @Override
    public void onFormatSelected(int type)
    {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));
        ExportPictureView2 exportPictureView = new ExportPictureView2();
        exportPictureView.setShareType(type);
        exportPictureView.setExportListener(this);
        exportPictureView.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    @Override
    public void onPicSelected(String path, int index)
    {
        if (index != this.drawIndex) {
            this.drawIndex = index;
            this.paintParentView.getmImitateView().setVisibility(View.VISIBLE);
            loadPreviewImage(path);
        }
    }
}
