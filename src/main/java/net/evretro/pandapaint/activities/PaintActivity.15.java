package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.util.List;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.api.PhotoRequests;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener,
        LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback,
        ExportPictureView.ShareCallback {
    private static final String keyDefault = StringDecoder.decode("");
    PaintView paintView;
    private View bottomBar;
    private View bottomBarView;
    int currentUserId;
    private View inputPanelView;
    private EditText wordsEditText;
    private PaintTextView paintTextView;
    private RecyclerView fontRecyclerView;
    private View brushPanelView;
    private View colorPanel2;
    // 字体大小设置
    private View fontSizeLayout;
    private View toolbarSeparator;
    private PaintColorIndicatorView colorIndicatorView;
    private ImageView orientationToggleView;
    private ImageView cursorImage;
    private View colorPaletteButton;
    private View groupButton;
    private boolean baseColorTop = false;
    private View gridOverlay;
    private View lineStyleButtonA;
    PlacePhotoView placePhotoView;
    private ImageView penChooseIcon;
    private ImageView eraserIcon;
    private View brushButton;
    private View eraserCheck;
    private View fillButton;
    private ImageView redoButton;
    private View emptyStatePanel;
    private View fillPanel;
    private View selectionMenuView;
    private View multiLayerButton;
    private View singleLayerButton;
    private BrushFastSetttingView brushFastSettingView;
    private Bitmap previewBitmap;
    public final String placeholderText = StringDecoder.decode("");
    private View toolbarView;
    private PaintParentView paintParentView;
    private PaintVariables paintVariables;

    @Override
    public void onClick(final View v) {
        // 不是页面返回键，页面没加载不能处理点击
        if (v.getId() != R.id.back && !paintView.isHasInitCanvas()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.undo) {
            paintView.undo(paintView.MINE_KEY, true, false);
        } else if (i == R.id.redo) {
            paintView.redo(paintView.MINE_KEY, true, false);
        } else if (i == R.id.imageView_mixColor) {
            changeLineType(DrawModel.DrawLine.LineType.MIX_COLOR);
        } else if (i == R.id.penchoose_btn) {
            if (PrefsHelper.getDefaultMode() == 1) {
                checkAndRunExport(1);
            } else {
                PrefsHelper.setIntValue(1);
                String StoragePanelId = PrefsHelper.getPenBrushId();
                BrushModel.Brush.Builder pen = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, StoragePanelId);
                AppState.brushCache.put(paintView.MINE_KEY, pen);
                pen.setColor(AppState.defaultColor);
                fillButton.setVisibility(View.VISIBLE);
                fillPanel.setVisibility(View.GONE);
                brushFastSettingView.setValues(true);
            }
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.eraser_btn) {
            if (PrefsHelper.getDefaultMode() == 2) {
                checkAndRunExport(2);
            } else {
                PrefsHelper.setIntValue(2);
                String StoragePanelId = PrefsHelper.getEraserBrushId();
                BrushModel.Brush.Builder eraser = BrushManager.getInstance().findUserBrush(AppState.selectedBrushPackage, StoragePanelId);
                AppState.brushCache.put(paintView.MINE_KEY, eraser);
                eraser.setColor(AppState.defaultColor);
                fillButton.setVisibility(View.GONE);
                fillPanel.setVisibility(View.VISIBLE);
                brushFastSettingView.setValues(true);
            }
        } else if (i == R.id.picbtn) {
            if (paintVariables.isMultiPlayer()) {
                ToastHelper.showTyped(R.string.mp_opt_not_support, ToastHelper.ToastType.INFO);
            } else {
                if (!paintView.getLayerManager().getLayer(paintView.MINE_KEY).isVisible()) {
                    ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                    return;
                }
                Intent intent = new Intent(PaintActivity.this, LocalImageActivity.class);
                intent.putExtra(StringDecoder.decode(""), 2);
                startActivityForResult(intent, 100);
                StatisticsData.event(StringDecoder.decode(""));
            }
        } else if (i == R.id.paint_pot) {
            if (paintView.getLayerManager().getLayer(paintView.MINE_KEY).isVisible()) {
                changeLineType(DrawModel.DrawLine.LineType.PAINT_POT);
            } else {
                ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
            }
        } else if (i == R.id.paint_pot_close) {
            setPaintPotMode(false);
        } else if (i == R.id.paint_pot_multi_layer) {
            ToastHelper.showTypedText(getString(R.string.sample_for_all_layer), ToastHelper.ToastType.INFO);
            PrefsHelper.setBoolean(keyDefault, true);
            singleLayerButton.setSelected(false);
            multiLayerButton.setSelected(true);
            paintView.setmSampleForAll(true);
        } else if (i == R.id.paint_pot_single_layer) {
            ToastHelper.showTypedText(getString(R.string.sample_for_one_layer), ToastHelper.ToastType.INFO);
            PrefsHelper.setBoolean(keyDefault, false);
            singleLayerButton.setSelected(true);
            multiLayerButton.setSelected(false);
            paintView.setmSampleForAll(false);
        } else if (i == R.id.color_pick_relat) {
            paintView.showPickColor();
        } else if (i == R.id.fontbtn) {
            if (paintVariables.isMultiPlayer()) {
                ToastHelper.showTyped(R.string.mp_opt_not_support, ToastHelper.ToastType.INFO);
            } else {
                if (!paintView.getLayerManager().getLayer(paintView.MINE_KEY).isVisible()) {
                    ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                    return;
                }
                paintTextView.setVisibility(View.VISIBLE);
                toolbarSeparator.setVisibility(View.VISIBLE);
                paintTextView.setTextColor(AppState.currentColor);
                brushPanelView.setVisibility(View.VISIBLE);
                colorPanel2.setVisibility(View.GONE);
                fontSizeLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomBarView.setVisibility(View.GONE);
                setGifPanelVisible(false);
                showTextInput();
                String fontId = PrefsHelper.getStringOrEmpty();
                FontsResult.FontResult loadFont = PaintLocalDao.getInstance().loadFont(fontId);
                if (loadFont != null) {
                    applyFont(loadFont);
                }
            }
        } else if (i == R.id.paintSetting) {
            // 设置
            Intent taintSettingIntent = new Intent(PaintActivity.this, PaintSettingActivity.class);
            startActivity(taintSettingIntent);
        } else if (i == R.id.makeAnimBtn) {
            // 制作动画
            showGifMaker();
        } else if (i == R.id.layer) {
            // 图层
            showLayerManager();
        } else if (i == R.id.shapebtn) {
            // 形状
            if (gridOverlay.getVisibility() == View.VISIBLE) {
                gridOverlay.setVisibility(View.GONE);
                if (emptyStatePanel.getVisibility() != View.VISIBLE) {
                    paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
                }
            } else {
                emptyStatePanel.setVisibility(View.GONE);
                gridOverlay.setVisibility(View.VISIBLE);
                DrawModel.DrawLine.LineType lastLineType = PrefsHelper.getLineType();
                paintView.setLineType(lastLineType, paintView.MINE_KEY);
                setLineTypeSelection(lastLineType);
            }
        } else if (i == R.id.imageView_line) {
            changeLineType(DrawModel.DrawLine.LineType.LINE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_rectangle) {
            changeLineType(DrawModel.DrawLine.LineType.RECTANGLE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_eclipse) {
            changeLineType(DrawModel.DrawLine.LineType.ELLIPSE);
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.imageView_salixleaf) {
            changeLineType(DrawModel.DrawLine.LineType.SALIXLEAF);
        } else if (i == R.id.imageView_salixleaf_solid) {
            changeLineType(DrawModel.DrawLine.LineType.SALIXLEAF_SOLID);
        } else if (i == R.id.layerMoveBtn) {
            // 移动
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        if (paintView.getLayerManager().getLayer(paintView.MINE_KEY).isVisible()) {
                            paintView.beginMoveAndScaleLayer(placePhotoView, new PaintView.MoveLayerCallback() {
                                @Override
                                public void onLayerEmpty() {
                                    paintView.endPlacePhoto(false);
                                    ToastHelper.show(R.string.layer_empty);
                                }

                                @Override
                                public void onMoveBegin() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateToolbarState(true, 2);
                                        }
                                    });
                                }
                            });
                        } else {
                            ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                        }
                    }
                }
            });
        } else if (i == R.id.layerSelection) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        if (!paintView.getLayerManager().getLayer(paintView.MINE_KEY).isVisible()) {
                            ToastHelper.showTyped(R.string.cur_layer_not_visible, ToastHelper.ToastType.WARNING);
                            return;
                        }
                        paintView.beginLayerSelection(paintView.MINE_KEY);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateToolbarState(true, 3);
                            }
                        });
                    }
                }
            });
        } else if (i == R.id.selection_undo) {
            paintView.undoSelection();
        } else if (i == R.id.selection_redo) {
            paintView.redoSelection();
        } else if (i == R.id.selection_copy) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginLayerSelectionMove(0, placePhotoView);
                }
            });

            selectionMenuView.setVisibility(View.GONE);
            updateToolbarState(true, 1);
        } else if (i == R.id.selection_cut) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginLayerSelectionMove(1, placePhotoView);
                }
            });

            selectionMenuView.setVisibility(View.GONE);
            updateToolbarState(true, 1);
        } else if (i == R.id.selection_cancle) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.endLayerSelection(true, true, paintView.MINE_KEY);
                }
            });

            updateToolbarState(false, 3);
        } else if (i == R.id.hflipbtn) {
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (paintView.inMyControl()) {
                        paintView.flipCanvas(paintView.MINE_KEY, currentUserId,
                                paintView.getGifMakeData().getCurrentFrameIndex(), true, "", true);
                    }
                }
            });
        } else if (i == R.id.drawTool) {
            setPaintPotMode(false);
            setBottomBarVisible(false);
            showToolMenu();
            StatisticsData.event(StringDecoder.decode(""));
        } else if (i == R.id.choose_color) {    // 调色盘
            showPaletteDialog(1);
        } else if (i == R.id.add_local_font) {  // 添加字体
            showFontMenu();
        } else if (i == R.id.add_refer_pic) {   // 添加参考图
            showReferPicDialog();
        } else if (i == R.id.draftInfo) {
            showDraftInfoDialog();
        } else if (i == R.id.imageView_close) {
            gridOverlay.setVisibility(View.INVISIBLE);
            paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
        } else if (i == R.id.back) {    // 返回
            confirmExit();
        } else if (i == R.id.words_input) {
            colorPanel2.setVisibility(View.GONE);
            fontSizeLayout.setVisibility(View.GONE);
            if (inputPanelView.getVisibility() == View.VISIBLE) {
                hideFontInput();
            } else {
                showTextInput();
            }
        } else if (i == R.id.words_cancel) {    // 取消
            wordsEditText.setText("");
            brushPanelView.setVisibility(View.GONE);
            paintTextView.setText("");
            paintTextView.setVisibility(View.INVISIBLE);
            toolbarSeparator.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
            hideFontInput();
        } else if (i == R.id.words_size) {
            if (fontSizeLayout.getVisibility() == View.VISIBLE) {
                fontSizeLayout.setVisibility(View.GONE);
            } else {
                fontSizeLayout.setVisibility(View.VISIBLE);
            }
            colorPanel2.setVisibility(View.GONE);
            hideFontInput();
        } else if (i == R.id.words_font) {
            if (colorPanel2.getVisibility() == View.VISIBLE) {
                colorPanel2.setVisibility(View.GONE);
            } else {
                colorPanel2.setVisibility(View.VISIBLE);
            }
            fontSizeLayout.setVisibility(View.GONE);
            hideFontInput();
            // 加载字体列表
            PaintLocalDao paintLocalDao = PaintLocalDao.getInstance();
            List<FontsResult.FontResult> fonts = paintLocalDao.loadFonts();
            for (FontsResult.FontResult font : fonts) {
                if (font.getDownloadState() == 2) {
                    if (!font.getId().equals(StringDecoder.decode("")) && !new File(font.getLocalPath()).exists()) {
                        font.setDownloadState(0);
                        paintLocalDao.saveFont(font, false);
                    }
                } else if (font.getDownloadState() == 1) {
                    Call<ResponseBody> call = (Call<ResponseBody>) AppState.pendingRequests.get(font.getId());
                    if (call == null) {
                        font.setDownloadState(0);
                        paintLocalDao.saveFont(font, false);
                    }
                }
            }
            WordsFontAdapter wordsAdapter = new WordsFontAdapter(PaintActivity.this, fonts, PrefsHelper.getStringOrEmpty());
            fontRecyclerView.setAdapter(wordsAdapter);
        } else if (i == R.id.words_color) {
            showPaletteDialog(2);
        } else if (i == R.id.words_rotate) {
            if (colorPanel2.getVisibility() == View.VISIBLE) {
                colorPanel2.setVisibility(View.GONE);
            }
            fontSizeLayout.setVisibility(View.GONE);
            hideFontInput();
            boolean horizontal = !paintTextView.isIsHorizontal();
            paintTextView.setTextOritation(horizontal);
            cursorImage.setSelected(horizontal);
            PrefsHelper.setBoolean(StringDecoder.decode(""), horizontal);
        } else if (i == R.id.more) { // 功能列表
            showRoomMenu();
        } else if (i == R.id.doudongxiuzheng_iv) {  // 抖动修正
            setBottomBarVisible(true);
        } else if (i == R.id.paint_doudongxiuz_close) { // 修正关闭
            setBottomBarVisible(false);
        } else if (i == R.id.words_confirm) {   // 文字确认
            if (TextUtils.isEmpty(wordsEditText.getText())) {
                ToastHelper.showTypedText(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                return;
            }
            paintTextView.destroyDrawingCache();
            paintTextView.setDrawingCacheEnabled(true);
            final Bitmap drawingBitmap = paintTextView.getDrawingCache();
            paintView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    paintView.beginPlacePhoto(drawingBitmap, 1, placePhotoView, false, null);
                }
            });


            updateToolbarState(true, 1);
            wordsEditText.setText("");
            brushPanelView.setVisibility(View.GONE);
            paintTextView.setText("");
            paintTextView.setVisibility(View.INVISIBLE);
            toolbarSeparator.setVisibility(View.GONE);
            hideFontInput();
        } else if (i == R.id.control_view) {
            final ControlTag controlTag = (ControlTag) v.getTag();
            if (controlTag != null) {
                String str;
                int type = 0;
                switch (controlTag.opacity) {
                    case 0: {
                        str = getString(R.string.control_tip0);
                        break;
                    }
                    case 1: {
                        str = getString(R.string.control_tip1);
                        type = 1;
                        break;
                    }
                    case 2: {
                        str = getString(R.string.control_tip2);
                        type = 2;
                        break;
                    }
                    case 3: {
                        str = getString(R.string.control_tip3);
                        break;
                    }
                    default: {
                        str = getString(R.string.control_tip4);
                        type = 1;
                        break;
                    }
                }
                CharSequence message;
                final String str1 = str;
                int flag = str1.indexOf(StringDecoder.decode(""));
                if (flag != -1) {
                    SpannableString ss = new SpannableString(String.format(str1, controlTag.label));
                    int color = ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data;
                    ss.setSpan(new ForegroundColorSpan(color), flag,
                            flag + controlTag.label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    message = ss;
                } else {
                    message = str1;
                }
                CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                dialog.setTitle(R.string.hint);
                if (type == 0) {
                    dialog.setConfirmButton(R.string.got_it, null);
                } else if (type == 1) {
                    dialog.setConfirmButton(R.string.close_control, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paintView.getRoomData() != null) {
                                PhotoRequests.submitPhotoTypeB(controlTag.blendMode, controlTag.controlType, AppState.loginUser.getId());
                            }
                        }
                    });
                    dialog.setCancelButton(R.string.cancel, null);
                } else {
                    dialog.setConfirmButton(R.string.apply_control, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (paintView.getRoomData() != null) {
                                PhotoRequests.submitPhotoTypeA(controlTag.blendMode, controlTag.controlType, AppState.loginUser.getId());
                            }
                        }
                    });
                    dialog.setCancelButton(R.string.cancel, null);
                }
                if (controlTag.opacity == 0) {
                    dialog.setMessageGravity(Gravity.CENTER);
                }
                dialog.setMessage(message);
                dialog.build().show();
            }
        }
    }

    static class ControlTag {

        public int controlType;
        public int opacity;
        public boolean enabled;
        public int blendMode;
        public int colorIndex;
        public boolean locked;
        public boolean visible;
        public String label;
    }
}
