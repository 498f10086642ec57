package net.evretro.pandapaint.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.LinkedHashMap;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.ScaleIndicator;
import net.evretro.pandapaint.paint.manager.ActionManager;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Drawing activity with layers and brushes.
 *
 * <p>Supports both solo (local) and multi-player modes.</p>
 */
public class PaintActivity extends BaseSocketActivity implements
        View.OnClickListener,
        LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener,
        CanvasRateView.SizeSelectListener,
        PlacePhotoView.PlacePhotoListener,
        PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks,
        ExportPictureView.ExportListener,
        ReferPicDialog.ReferPicCallback,
        ExportPictureView.ShareCallback {

    /** Draw info handed to the next opened canvas; cleared once applied in {@link #initData}. */
    public static DrawInfo currentDrawInfo;

    // ========== VIEWS ==========
    private PaintParentView paintParentView;
    private PaintColorIndicatorView colorIndicatorView;
    PaintView paintView;
    private View backButton;
    private View toolbarView;
    private View inviteButton;
    private View layerButton;
    private View bottomBarView2;
    private View bottomPanel;
    private View drawToolButton;
    private View brushButton;
    private View localModeButton;
    private View colorPickerButton;
    private View contentView;
    private View colorPanel;
    private View fourthToolView;
    private TextView hintTextView;
    private View backButton2;
    private View exportButton;
    private View brushPanel;
    private ImageView undoButton;
    private ImageView redoButton;
    private View eclipseView;
    private View lineStyleButtonA;
    private View lineStyleButtonB;
    private View exportButton2;
    private View addLayerButton;
    private View flipButton;
    private View closeView;
    private View cropButton;
    private View cursorImage;
    private View gridButton;
    private ImageView eighthToolView;
    private ImageView orientationToggleView;
    private EditText wordsEditText;
    private BrushSettingView brushSettingView;
    private PaintTextView paintTextView;
    private View fontSizeLayout;
    private View addLocalFontButton;
    private View colorPanel2;
    private View fillPanel;
    private View draftInfoButton;
    private View inputPanelView;
    private ImageView blendModeIcon;
    private int currentMode;
    private View overlayView;
    PlacePhotoView placePhotoView;
    private ScaleIndicator scaleIndicator;
    private BrushFastSetttingView brushFastSettingView;
    private LinkedHashMap<String, Integer> colorCacheMap;
    private LinkedHashMap<String, Integer> otherPaletteColors;
    private int drawableHeight;
    private View controlView;
    private PaintChatView chatView;
    private Handler countdownHandler;
    int currentUserId;
    private View loadingView;
    private PaintVariables paintVariables;
    private View ideaPanel;
    private ImageView opacityIcon;
    private ImageView fourthImageView;
    private View groupButton;
    private View colorPaletteButton;
    private CustomSeekbar opacitySeekbar;
    private TextView doudongValueTv;
    private ImageView clearButton;
    private View paintPotCloseButton;
    private View doudongCloseButton;
    private ImageView mergeIcon;
    private int initialMode = 1;
    private int drawIndex = -1;
    private boolean baseColorTop = false;
    private boolean finishedFlag = false;

    // ========== LAYER MANAGER EVENT LISTENER ==========

    @Override
    public void onDismiss() {
        if (colorIndicatorView.getVisibility() == View.VISIBLE
                && ColorPaletteManager.getInstance().isShowOfficial()) {
            saveRecentColor(AppState.defaultColor, 1);
        }
        colorIndicatorView.setVisibility(View.GONE);
        switchMode(initialMode);
    }

    @Override
    public void onFlipHorizontal(final Layer layer) {
        paintView.queueEvent(() -> paintView.flipCanvas(
                paintView.MINE_KEY, currentUserId,
                paintView.getGifMakeData().getFrames(), true,
                layer.getId(), true));
    }

    @Override
    public void onLockAlphaChanged(final Layer layer, final boolean locked) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.lockLayerAlpha(
                        paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getFrames(),
                        layer, locked, true, true);
            }
        });
    }

    @Override
    public void onRename(final Layer layer, final String newName) {
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.modifyLayerName(
                        paintView.MINE_KEY, currentUserId,
                        layer.getId(), newName, true);
            }
        });
    }

    @Override
    public void hideCanvasOverlay() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClear(final Layer layer) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.clearLayer(paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getFrames(),
                        layer, true, true);
            }
        });
    }

    // ========== SOCKET CALLBACK ==========

    @Override
    public void onRoomInitialized(final int loadMode,
                                   final WebSocketDataEntity.RoomInitData initData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPhotoHint();
                loadHistoryPaint(initData, loadMode);
            }
        });
    }

    @Override
    public void onLayerSwapped(final int fromIndex, final int toIndex) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.swapLayer(paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getFrames(),
                        null, null, false,
                        fromIndex, toIndex, false, true, true);
            }
        });
    }

    // ========== LAYER SETTING LISTENER ==========

    @Override
    public void onBlendModeChanged(final Layer layer,
                                    final DrawModel.LayerInfo.BlendMode blendMode) {
        StatisticsData.event(StringDecoder.decode(""));
        paintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                paintView.changeLayerBlendMode(
                        paintView.MINE_KEY, currentUserId,
                        paintView.getGifMakeData().getFrames(),
                        layer, blendMode, true, true);
            }
        });
    }

    // ========== INTERFACE IMPLEMENTATIONS ==========

    @Override
    public void bindListener() {
        if (!isInRoom()) {
            backButton.setOnClickListener(this);
            localModeButton.setOnClickListener(this);
            inviteButton.setOnClickListener(this);
        } else {
            controlView.setOnClickListener(this);
        }

        toolbarView.setOnClickListener(this);
        placePhotoView.setOnPhotoSelectedListener(this);

        paintView.setPaintEventListener(this);

        paintView.getActionManager().setCallback(
                new ActionManager.ActionCallback() {
            @Override
            public void onUndoStateChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUndoRedoButtons2();
                    }
                });
            }

            @Override
            public void onRedoStateChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUndoRedoButtons();
                    }
                });
            }
        });

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        bottomBarView2.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        layerButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        drawToolButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);
        lineStyleButtonA.setOnClickListener(this);
        lineStyleButtonB.setOnClickListener(this);
        exportButton2.setOnClickListener(this);
        fourthToolView.setOnClickListener(this);
        eclipseView.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        gridButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        addLayerButton.setOnClickListener(this);
        eighthToolView.setOnClickListener(this);
        orientationToggleView.setOnClickListener(this);
        cursorImage.setOnClickListener(this);
        ideaPanel.setOnClickListener(this);
        blendModeIcon.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        mergeIcon.setOnClickListener(this);
        opacityIcon.setOnClickListener(this);
        fourthImageView.setOnClickListener(this);

        paintView.setScaleListener(new ScaleIndicator.ScaleChangeListener() {
            @Override
            public void onScaleStart(float scaleX, float scaleY) {
                if (scaleIndicator.getVisibility() != View.VISIBLE) {
                    scaleIndicator.setVisibility(View.VISIBLE);
                }
                scaleIndicator.updateIndicator(scaleX, scaleY);
            }

            @Override
            public void onScaleChanged(float scaleX, float scaleY) {
                scaleIndicator.setVisibility(View.VISIBLE);
                scaleIndicator.updateIndicator(scaleX, scaleY);
            }

            @Override
            public void onScaleEnd(float scaleX, float scaleY) {
                scaleIndicator.setVisibility(View.GONE);
            }
        });

        overlayView.setOnClickListener(this);

        wordsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                paintTextView.setText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        colorPaletteButton.setOnClickListener(this);
        groupButton.setOnClickListener(this);
        paintPotCloseButton.setOnClickListener(this);
        doudongCloseButton.setOnClickListener(this);

        opacitySeekbar.setOnSeekBarChangeListener(
                new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar,
                                          int progress, boolean fromUser) {
                doudongValueTv.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                ColorPaletteManager.getInstance()
                        .setRecentLimit(seekBar.getProgress());
            }
        });

        colorPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (socketClient != null) {
                    socketClient.disconnect();
                    contentView.setVisibility(View.GONE);
                    hintTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDraftDialog(true);
            }
        });

        brushPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastHelper.show(R.string.not_open_yet, ToastHelper.ToastType.NORMAL);
            }
        });

        fillPanel.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        paintView.dispose(false);
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        if (isInRoom() && chatView != null) {
            chatView.quitGroup();
        }
        finishedFlag = true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Drawable layerDrawable = getResources().getDrawable(R.mipmap.layer);
        currentMode = layerDrawable.getIntrinsicWidth();
        drawableHeight = layerDrawable.getIntrinsicHeight();

        paintView.setDrawInfo(currentDrawInfo);
        paintView.setPaintVariables(paintVariables);

        if (paintVariables.getLoadMode() == 1
                || paintVariables.getLoadMode() == 5
                || paintVariables.isMultiPlayer()) {
            showPhotoHint();
        } else {
            hideCanvasOverlay();
        }

        currentDrawInfo = null;
        colorCacheMap = PrefsHelper.getHistoryMap(1);
        otherPaletteColors = PrefsHelper.getHistoryMap(2);
        AppState.currentColor = PrefsHelper.getColorForType(2);

        brushFastSettingView.setValues(true);
        loadBrushIcons(3);
        refreshTextOrientation();
        setupBrushSizeSetting();

        connectRoomSocket();

        baseColorTop = PrefsHelper.isFeatureEnabled();
        if (baseColorTop) {
            setGifPanelVisible(true);
        } else {
            setGifPanelVisible(false);
        }
    }

}
