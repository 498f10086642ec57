/*
 * Lets the user pick a brush or an eraser from AppState.selectedBrushPackage and edit its settings
 * live inside a dialog. The brush being edited is the builder stored in AppState.brushCache under
 * paintView.MINE_KEY. Sliders and switches write straight into that builder through onValueChanged
 * and onCheckedChanged. applyBrushToUi copies a brush's values back into the controls while
 * suppressListeners is set, then redraws a sample stroke in basePaintView. onCreateView runs
 * bindViews, then initBrushList, then bindListeners, and bindViews hands paintView to
 * basePaintView, so setPaintView and setBrushType belong before the dialog is shown. On dismiss,
 * user brushes whose hash differs from the snapshot taken at open are saved, and image files
 * queued during the session are deleted unless some brush still names them.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinex.filepicker.filepicker.FilePickerActivity;
import com.bravinex.filepicker.filepicker.model.FileEntity;
import com.google.protobuf.BoolValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.VipCenterActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.paint.BasePaintView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.manager.BrushFileManager;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.BrushPackage;
import net.evretro.pandapaint.paint.BrushJsonUtils;
import net.evretro.pandapaint.theme.MaskImageSetter;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.paint.LayerImageView;

/**
 * The fragment itself is the single click, slider, switch and photo-picker listener for every
 * widget, so each handler picks its action from the id of the view that fired.
 */
public class SelectPenView extends BaseDialogFragment implements View.OnClickListener,
        BrushSettingView.BrushSettingListener, CompoundButton.OnCheckedChangeListener,
        PhotoPicker.PhotoPickerCallback {


    /**
     * Used both in the rename hint text and as the LengthFilter limit, so the rename field accepts
     * at most five characters.
     */
    private static final int MAX_BRUSH_NAME_LENGTH = 5;

    View backView;
    ImageView otherSettingButton;
    /**
     * huabiView and baseSettingView make up the basic panel, and huabiSettingView and
     * highLevelSettingView make up the advanced panel; onClick shows one pair and hides the other.
     */
    View huabiView;
    View huabiSettingView;
    View baseSettingView;
    View highLevelSettingView;
    /**
     * widthSetting and opacitySetting are the basic-panel sliders, while widthMax and opacityMax
     * edit the same brush fields in the advanced panel, so the sliders are re-synced whenever the
     * panel changes.
     */
    BrushSettingView widthSetting;
    BrushSettingView widthMin;
    BrushSettingView widthMax;
    BrushSettingView widthRandom;
    BrushSettingView opacitySetting;
    BrushSettingView opacityMin;
    BrushSettingView opacityMax;
    BrushSettingView opacityRandom;
    BrushSettingView flowMin;
    BrushSettingView flowMax;
    BrushSettingView flowRandom;
    BrushSettingView spacingSetting;
    BrushSettingView dynamicSpacing;
    BrushSettingView angleSetting;
    BrushSettingView dynamicAngle;
    BrushSettingView roundnessSetting;
    BrushSettingView hardnessSetting;
    BrushSettingView hollowSetting;
    BrushSettingView texScaleSetting;
    BrushSettingView texContrastSetting;
    BrushSettingView texDepthSetting;
    RecyclerView brushRecyclerView;
    BrushAdapter brushAdapter;
    SwitchCompat touchAngleSwitch;
    SwitchCompat useTexSwitch;
    SwitchCompat useTexOffsetSwitch;
    SwitchCompat reverseTexSwitch;
    SwitchCompat useShapeSwitch;
    SwitchCompat reverseShapeSwitch;
    SwitchCompat speedPressSwitch;
    SwitchCompat shapeColorSwitch;
    SwitchCompat shapeColorAlphaSwitch;
    SwitchCompat squareBrushSwitch;
    SwitchCompat commonPressSwitch;
    LayerImageView shapeTexView;
    ImageView brushTexView;
    Button exportButton;
    TextView penNameView;
    /**
     * Draws the sample stroke for the edited brush; redrawSample queues work on it, and pause and
     * resume are forwarded to it.
     */
    BasePaintView basePaintView;
    View moreButton;
    /**
     * Set in onAttach and used as the host for dialogs, the pickers and startActivityForResult.
     */
    Activity activity;
    private PaintView paintView;
    /**
     * 1 lists only non-eraser brushes, and any other value lists only erasers; it also decides
     * which preference key remembers the chosen id.
     */
    int brushType;
    /**
     * Height from the layout XML, read once in bindViews and used as the base for
     * onWindowModeChangedHook.
     */
    private int recyclerHeight;
    /**
     * Target size for Glide when loading grid icons; both stay 0 unless setIconSize is called.
     */
    private int iconWidth, iconHeight;
    private TextView openPressHint;
    /**
     * True only while applyBrushToUi fills the controls, so onCheckedChanged skips its own redraw;
     * because the field is static, it is shared by every instance.
     */
    public static boolean suppressListeners;

    /**
     * One picker serves both mask and icon picks; onPathReady tells them apart from the resulting
     * path.
     */
    private PhotoPicker imageSelector = new PhotoPicker();
    /**
     * Maps a brush id to the hashCode of its built message at open, creation or import time;
     * saveModifiedBrushes compares against it to find edited brushes.
     */
    private HashMap<String, Integer> brushHashCodes = new HashMap<>();

    /**
     * File names relative to the mask directory; markMaskForDeletion adds each name at most once,
     * and cleanupCachedFiles deletes them on dismiss.
     */
    private ArrayList<String> maskPathsToDelete = new ArrayList<>();
    /**
     * File names relative to the icon directory, queued by markIconForDeletion and handled the
     * same way as the mask list.
     */
    private ArrayList<String> iconPathsToDelete = new ArrayList<>();

    /**
     * Number of grid columns, shared with SpacesItemDecoration, which divides by it to find the
     * first row.
     */
    private static int spanCount = 5;

    /**
     * Intermediate slider values are ignored; only the final value reaches the brush, through
     * onValueChanged.
     */
    @Override
    public void onValueChanging(BrushSettingView brushSettingView, float v) {
    }

    @Override
    public void onTrackingStarted(BrushSettingView brushSettingView) {

    }

    @Override
    public void onTrackingStopped(BrushSettingView brushSettingView) {

    }

    /**
     * Has no body; picked images are handled in onPathReady instead.
     */
    @Override
    public void onFileReady(File file) {
    }

    /**
     * Resizes the grid only when it holds more than 10 brushes, which is more than two rows of
     * five. Outside multi-window mode the height becomes 1.5 times the XML height with integer
     * division first, so 200 gives 300 and 201 gives 100*3 = 300. In multi-window mode the XML
     * height is restored. Also called once from onCreateView.
     */
    @Override
    protected void onWindowModeChangedHook() {
        if (brushRecyclerView != null && brushAdapter != null && brushAdapter.getItemCount() > 10) {
            if (!inMultiWindowMode) {
                brushRecyclerView.getLayoutParams().height = recyclerHeight / 2 * 3;
            } else {
                brushRecyclerView.getLayoutParams().height = recyclerHeight;
            }
            brushRecyclerView.requestLayout();
        }
    }

    /**
     * Sets the size Glide scales icons to in onBindViewHolder; call it before the grid binds,
     * otherwise the override stays 0 by 0.
     */
    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    /**
     * Returns null unless the package is built in. For a built-in package, an icon path that
     * starts with a fixed prefix is resolved under the package folder; any other icon path is
     * resolved under FileHelper.getIconDir(). A decoded prefix is prepended in both cases.
     */
    public static String getBrushIconPath(BrushPackage brushPkg, BrushModel.Brush.Builder brush) {
        String iconPath = null;
        if (brushPkg.isBuildin()) {
            String pkgFolder = BrushManager.getInstance().getPackageDir(brushPkg);
            if (brush.getIconPath().startsWith(StringDecoder.decode(""))) {
                iconPath = StringDecoder.decode("") + pkgFolder + brush.getIconPath();
            } else {
                String iconDir = FileHelper.getIconDir();
                iconPath = StringDecoder.decode("") + iconDir + File.separator + brush.getIconPath();
            }
        }
        return iconPath;
    }

    public void setPaintView(PaintView paintView) {
        this.paintView = paintView;
    }

    /**
     * Uses the day text color when the default paint color is not similar to
     * BasePaintView.maskBgColor and the edited brush is not an eraser; otherwise uses the night
     * color. The same color is applied to both the name label and the settings button.
     */
    public void updateTextColorByTheme() {
        if (!AndroidUtils.isSimilarColor(AppState.defaultColor, BasePaintView.maskBgColor)
                && !AppState.brushCache.get(paintView.MINE_KEY).getEraser()) {
            int textColor = getResources().getColor(R.color.item_text_color);
            penNameView.setTextColor(textColor);
            ThemeUtils.tintImageView(otherSettingButton, textColor);
        } else {
            int textColor = getResources().getColor(R.color.item_text_color_night);
            penNameView.setTextColor(textColor);
            ThemeUtils.tintImageView(otherSettingButton, textColor);
        }
    }

    /**
     * Looks up every widget, so it must run before initBrushList and bindListeners, which both use
     * the fields it fills.
     */
    private void bindViews(View v) {
        penNameView = (TextView) v.findViewById(R.id.pen_name);
        basePaintView = (BasePaintView) v.findViewById(R.id.basePaintView);
        basePaintView.setPaintView(paintView);
        otherSettingButton = (ImageView) v.findViewById(R.id.brush_other_setting);
        backView = v.findViewById(R.id.back);
        moreButton = v.findViewById(R.id.more);
        huabiView = v.findViewById(R.id.huabi);
        huabiSettingView = v.findViewById(R.id.huabi_setting);
        baseSettingView = v.findViewById(R.id.base_setting);
        highLevelSettingView = v.findViewById(R.id.high_level_setting);

        widthSetting = (BrushSettingView) v.findViewById(R.id.width_setting);
        opacitySetting = (BrushSettingView) v.findViewById(R.id.opacity_setting);

        widthMin = v.findViewById(R.id.width_min);
        widthMax = v.findViewById(R.id.width_max);
        widthRandom = v.findViewById(R.id.width_random);
        opacityMin = (BrushSettingView) v.findViewById(R.id.opacity_min);
        opacityMax = (BrushSettingView) v.findViewById(R.id.opacity_max);
        opacityRandom = (BrushSettingView) v.findViewById(R.id.opacity_random);
        flowMin = (BrushSettingView) v.findViewById(R.id.liuliang_min);
        flowMax = (BrushSettingView) v.findViewById(R.id.liuliang_max);
        flowRandom = (BrushSettingView) v.findViewById(R.id.liuliang_random);
        spacingSetting = (BrushSettingView) v.findViewById(R.id.spacing);
        dynamicSpacing = (BrushSettingView) v.findViewById(R.id.dynamic_spacing);
        angleSetting = (BrushSettingView) v.findViewById(R.id.angle);
        dynamicAngle = (BrushSettingView) v.findViewById(R.id.dynamic_angle);
        roundnessSetting = v.findViewById(R.id.yuandu);
        hardnessSetting = v.findViewById(R.id.hardness);
        hollowSetting = v.findViewById(R.id.hollowVal);

        texScaleSetting = v.findViewById(R.id.tex_scale);
        texContrastSetting = v.findViewById(R.id.tex_contrast);
        texDepthSetting = v.findViewById(R.id.tex_depth);

        brushRecyclerView = (RecyclerView) v.findViewById(R.id.brush_recyclerView);
        // Read before onWindowModeChangedHook changes the height, so recyclerHeight keeps the XML
        // value.
        recyclerHeight = brushRecyclerView.getLayoutParams().height;
        // With no item animator, the frequent notifyDataSetChanged calls rebind items without
        // change animations.
        brushRecyclerView.setItemAnimator(null);
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        brushRecyclerView.setLayoutManager(manager);
        // Adds 5 dp spacing between grid items; see SpacesItemDecoration for the first-row top
        // spacing.
        brushRecyclerView.addItemDecoration(new SpacesItemDecoration(AndroidUtils.dpToPx(5.0F)));

        touchAngleSwitch = (SwitchCompat) v.findViewById(R.id.use_touch_angle);
        useTexSwitch = v.findViewById(R.id.useTexSwitch);
        useTexOffsetSwitch = v.findViewById(R.id.useTexOffsetSwitch);
        reverseTexSwitch = v.findViewById(R.id.reverseTexSwitch);
        useShapeSwitch = v.findViewById(R.id.useShapeSwitch);
        reverseShapeSwitch = v.findViewById(R.id.reverseShapeSwitch);
        shapeColorSwitch = v.findViewById(R.id.shapeColorSwitch);
        shapeColorAlphaSwitch = v.findViewById(R.id.shapeColorAlphaSwitch);
        squareBrushSwitch = v.findViewById(R.id.square_brush);
        commonPressSwitch = v.findViewById(R.id.commonPressSwitch);
        speedPressSwitch = v.findViewById(R.id.speedPressSwitch);

        shapeTexView = (LayerImageView) v.findViewById(R.id.shape_tex);
        shapeTexView.setShowBlock(true);
        brushTexView = (ImageView) v.findViewById(R.id.brush_tex);

        exportButton = v.findViewById(R.id.export_brushpkg);
        exportButton.setVisibility(View.GONE);

        // The theme mask is applied only when the host is a BaseActivity, because its theme ids
        // come from that class.
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;

            MaskImageView topLineView = v.findViewById(R.id.select_pen_mask);
            new MaskImageSetter(topLineView, R.attr.show_mask).applyTheme(baseActivity.getTheme(),
                    baseActivity.getThemeIdByUiMode(PrefsHelper.getUiMode()));
        }
        openPressHint = v.findViewById(R.id.tv_open_press_switch);
        // When isVibrate() is false, both pressure switches are disabled and the hint is shown,
        // but their checked state is still filled from the brush.
        if (!ColorPaletteManager.getInstance().isVibrate()) {
            openPressHint.setVisibility(View.VISIBLE);
            commonPressSwitch.setEnabled(false);
            speedPressSwitch.setEnabled(false);
        }
    }

    /**
     * Runs after initBrushList, so the setChecked calls made during the first applyBrushToUi do
     * not reach onCheckedChanged. Here only widthSetting and opacitySetting get an event listener;
     * the other sliders receive this through setupInfo, and brush icons get theirs in the view
     * holder.
     */
    private void bindListeners() {
        otherSettingButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        opacitySetting.setEventListner(this);
        widthSetting.setEventListner(this);
        touchAngleSwitch.setOnCheckedChangeListener(this);
        useTexSwitch.setOnCheckedChangeListener(this);
        useTexOffsetSwitch.setOnCheckedChangeListener(this);
        reverseTexSwitch.setOnCheckedChangeListener(this);
        useShapeSwitch.setOnCheckedChangeListener(this);
        reverseShapeSwitch.setOnCheckedChangeListener(this);
        shapeColorSwitch.setOnCheckedChangeListener(this);
        shapeColorAlphaSwitch.setOnCheckedChangeListener(this);
        squareBrushSwitch.setOnCheckedChangeListener(this);
        speedPressSwitch.setOnCheckedChangeListener(this);
        commonPressSwitch.setOnCheckedChangeListener(this);
        shapeTexView.setOnClickListener(this);

        moreButton.setOnClickListener(this);
    }

    /**
     * Builds the grid from the selected package's user brushes, keeping non-erasers when brushType
     * is 1 and erasers otherwise.
     */
    private void initBrushList() {
        ArrayList<BrushModel.Brush.Builder> brushes = AppState.selectedBrushPackage.getBrushesUser();
        ArrayList<BrushModel.Brush.Builder> filteredBrushes = new ArrayList<>();
        if (brushType == 1) {
            for (BrushModel.Brush.Builder brush : brushes) {
                if (!brush.getEraser()) {
                    filteredBrushes.add(brush);
                }
            }
        } else {
            for (BrushModel.Brush.Builder brush : brushes) {
                if (brush.getEraser()) {
                    filteredBrushes.add(brush);
                }
            }
        }
        brushAdapter = new BrushAdapter(filteredBrushes);
        // Stable ids come from getItemId, which returns the position.
        brushAdapter.setHasStableIds(true);
        this.brushRecyclerView.setAdapter(brushAdapter);
        BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        // Index of the edited brush in the filtered list; when the brush is not found, the index
        // ends equal to the list size.
        int indexCurBrush = 0;
        for (BrushModel.Brush.Builder brush : filteredBrushes) {
            if (selectedBrush.getId().equals(brush.getId())) {
                break;
            }
            indexCurBrush++;
        }
        final int lastPos = indexCurBrush;

        // Posted so the scroll runs after the first layout. It aims five items past the selection,
        // clamped to the last item: a selection at 12 of 30 scrolls to 17, and a miss in 8 items
        // gives min(13, 7) = 7.
        brushRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                brushRecyclerView.scrollToPosition(Math.min(lastPos + 5, brushAdapter.getItemCount() - 1));
            }
        });

        // Each slider gets a value range, a display type and a step. The width sliders start with
        // the brush's min and max width, and applyBrushToUi later replaces those per brush.
        // FRACTION sliders step by 0.01, while INTEGER and ANGLE sliders step by 1 unless a step
        // is given.
        widthSetting.setupInfo(null, ResourceHelper.getString(R.string.width_str1), selectedBrush.getMinWidth(), selectedBrush.getMaxWidth(), 0,
                BrushSettingView.SettingType.INTEGER, 1, this);
        opacitySetting.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        widthMin.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), selectedBrush.getMinWidth(), selectedBrush.getMaxWidth(), 0,
                BrushSettingView.SettingType.INTEGER, 1, this);
        widthMax.setupInfo(null, StringDecoder.decode(""), selectedBrush.getMinWidth(), selectedBrush.getMaxWidth(), 0,
                BrushSettingView.SettingType.INTEGER, 1, this);
        widthRandom.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        opacityMin.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        opacityMax.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        opacityRandom.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        flowMin.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        flowMax.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        flowRandom.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        // Spacing runs from 0.02 to 2.5, dynamic spacing from 0 to 2.5, angle from 0 to 360 and
        // dynamic angle from 0 to 180.
        spacingSetting.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0.02f, 2.5f, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        dynamicSpacing.setupInfo(null, StringDecoder.decode(""), 0, 2.5f, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        angleSetting.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0, 360, 0,
                BrushSettingView.SettingType.ANGLE, 1, this);
        dynamicAngle.setupInfo(null, StringDecoder.decode(""), 0, 180, 0,
                BrushSettingView.SettingType.ANGLE, 1, this);
        roundnessSetting.setupInfo(null, StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        hardnessSetting.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0, 1, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        // Hollow uses the INTEGER type over 0 to 0.5 with a 0.01 step. Texture contrast spans -100
        // to 100 and depth 0 to 100, and both are truncated to int in onValueChanged.
        hollowSetting.setupInfo(StringDecoder.decode(""),
                StringDecoder.decode(""), 0, 0.5f, 0,
                BrushSettingView.SettingType.INTEGER, 0.01f, this);
        texScaleSetting.setupInfo(null, StringDecoder.decode(""), 0, 10, 0,
                BrushSettingView.SettingType.FRACTION, 0.01f, this);
        texContrastSetting.setupInfo(null, StringDecoder.decode(""), -100, 100, 0,
                BrushSettingView.SettingType.INTEGER, 1, this);
        texDepthSetting.setupInfo(null, StringDecoder.decode(""), 0, 100, 0,
                BrushSettingView.SettingType.INTEGER, 1, this);
        // Visibility is chosen once, from the brush selected when the dialog opens, and is not
        // updated when another brush is picked.
        hollowSetting.setVisibility(selectedBrush.getEraser() ? View.GONE : View.VISIBLE);
        applyBrushToUi(selectedBrush);
        loadMaskPreview(selectedBrush);
        onBrushUpdated(selectedBrush);

        imageSelector.setCallback(this);
        // The snapshot is taken after applyBrushToUi, which only reads the brush, so it reflects
        // the brushes before any edit in this session.
        loadBrushHashes();
        updateTextColorByTheme();
    }

    /**
     * Drops from the pending-delete lists every path still named by a brush in the list, so files
     * in use survive cleanup. Icons are protected only when type is 0, which is how user brushes
     * are passed, so default brushes protect only their masks. After a removal, i is decremented
     * so the element that shifted into slot i is checked too.
     */
    private void removeCachedFiles(ArrayList<BrushModel.Brush.Builder> brushes, int type) {
        for (BrushModel.Brush.Builder brush : brushes) {
            String maskPath = brush.getMaskTexPath();
            for (int i = 0; i < maskPathsToDelete.size(); i++) {
                String path = maskPathsToDelete.get(i);
                if (path.equals(maskPath)) {
                    maskPathsToDelete.remove(i);
                    i--;
                }
            }
            if (type == 0) { //用户自定义笔刷
                String iconPath = brush.getIconPath();
                for (int i = 0; i < iconPathsToDelete.size(); i++) {
                    String path = iconPathsToDelete.get(i);
                    if (path.equals(iconPath)) {
                        iconPathsToDelete.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Runs on dismiss. For example, if a brush's mask went from a.png to b.png, a.png was queued;
     * it is deleted from the mask directory only if no user or default brush in any package still
     * names it.
     */
    private void cleanupCachedFiles() {
        if (maskPathsToDelete.isEmpty() && iconPathsToDelete.isEmpty())
            return;

        // keep the files that are still referenced by a brush
        ArrayList<BrushPackage> pkgs = BrushManager.getInstance().getBrushPackages();
        for (int i = 0; i < pkgs.size(); i++) {
            BrushPackage bp = pkgs.get(i);
            removeCachedFiles(bp.getBrushesUser(), 0);
            removeCachedFiles(bp.getBrushesDefault(), 1);
        }

        String maskDir = FileHelper.getMaskDir();
        for (String path : maskPathsToDelete) {
            com.vondear.rxtools.RxFileTool.deleteFileOrDir(maskDir + File.separator + path);
        }

        String iconDir = FileHelper.getIconDir();
        for (String path : iconPathsToDelete) {
            com.vondear.rxtools.RxFileTool.deleteFileOrDir(iconDir + File.separator + path);
        }
    }

    /**
     * Collects every user brush whose built message now hashes differently from its snapshot.
     * Brushes with no snapshot entry are skipped. The set is then handed to PaintLocalDao. For
     * each package it also writes the non-built-in brushes to the brush package file, or deletes
     * that file when there is nothing to write.
     */
    private void saveModifiedBrushes() {
        ArrayList<BrushModel.Brush.Builder> modifiedBrush = new ArrayList<>();
        ArrayList<BrushPackage> packages = BrushManager.getInstance().getBrushPackages();
        for (int i = 0; i < packages.size(); i++) {
            BrushPackage bp = packages.get(i);
            ArrayList<BrushModel.Brush.Builder> brushes = bp.getBrushesUser();
            for (BrushModel.Brush.Builder brush : brushes) {
                Integer hash = brushHashCodes.get(brush.getId());
                if (hash != null) {
                    // Protobuf messages hash by field values, so editing any field normally
                    // changes the hash, and restoring the old value makes it equal again.
                    if (!(brush.build().hashCode() == hash)) {
                        modifiedBrush.add(brush);
                    }
                }
            }
            if (brushes.size() > 0) {
                BrushModel.BrushPkg.Builder allBrushes = BrushModel.BrushPkg.newBuilder()
                        .setId(bp.getId()).setName(bp.getName()).setVer(bp.getVersion());

                ArrayList<BrushModel.Brush.Builder> user = bp.getBrushesUser();
                for (BrushModel.Brush.Builder brush : user) {
                    // exportable copy by ignoring buildin brush objects
                    if (!brush.getBuildIn())
                        allBrushes.addBrushesUser(brush.build());
                }

                ArrayList<BrushModel.Brush.Builder> def = bp.getBrushesDefault();
                for (BrushModel.Brush.Builder brush : def) {
                    if (!brush.getBuildIn())
                        allBrushes.addBrushesDefault(brush.build());
                }

                // The file is written only when at least one non-built-in user brush exists;
                // non-built-in default brushes alone do not keep it.
                if (allBrushes.getBrushesUserCount() > 0) {
                    FileHelper.saveBrushPackageJson(FileHelper.getBrushPackageFile(), allBrushes.build());
                } else
                    com.vondear.rxtools.RxFileTool.deleteFileOrDir(FileHelper.getBrushPackageFile());
            } else {
                com.vondear.rxtools.RxFileTool.deleteFileOrDir(FileHelper.getBrushPackageFile());
            }
        }
        PaintLocalDao.getInstance().saveBrushes(modifiedBrush, 2);
    }

    /**
     * Writes the final slider value into the field its view id maps to on the edited brush. Unlike
     * onCheckedChanged, this method does not call redrawSample.
     */
    @Override
    public void onValueChanged(BrushSettingView settingView, float value) {
        BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        switch (settingView.getId()) {
            case R.id.width_setting:
                // When the max width is not 25, moving the main width drags the small width by the
                // same relative amount. With width 10, min width 1, small width 4 and a new value
                // of 14: rate = 4/10 = 0.4, so the small width becomes 4 + 0.4*4 = 5.6. The result
                // is then clamped to the brush's min and max width.
                if (selectedBrush.getMaxWidth() != 25) {
                    float rate = (value - selectedBrush.getWidth()) / (selectedBrush.getWidth() - selectedBrush.getMinWidth() + 1);
                    float minWidth = selectedBrush.getSmallWidth() + rate * (selectedBrush.getSmallWidth() - selectedBrush.getMinWidth() + 1);
                    // keep the minimum width within the brush's range
                    if (minWidth <= selectedBrush.getMinWidth())
                        minWidth = selectedBrush.getMinWidth();
                    else if (minWidth >= selectedBrush.getMaxWidth())
                        minWidth = selectedBrush.getMaxWidth();
                    selectedBrush.setSmallWidth(minWidth);
                    // Keeps the advanced-panel min slider in step with the value just computed.
                    widthMin.setProgressFromBrushValue(minWidth);
                }
                selectedBrush.setWidth(value);
                break;
            case R.id.width_min:
                selectedBrush.setSmallWidth(value);
                break;
            // width_max and width_setting both set width, and opacity_max and opacity_setting both
            // set alpha, which is why onClick re-syncs them on panel change.
            case R.id.width_max:
                selectedBrush.setWidth(value);
                break;
            case R.id.width_random:
                selectedBrush.setDynamicWidth(value);
                break;
            case R.id.opacity_min:
                selectedBrush.setSmallAlpha(value);
                break;
            case R.id.opacity_max:
                selectedBrush.setAlpha(value);
                break;
            case R.id.opacity_random:
                selectedBrush.setDynamicAlpha(value);
                break;
            case R.id.liuliang_min:
                selectedBrush.setSmallBrushFlow(value);
                break;
            case R.id.liuliang_max:
                selectedBrush.setBrushFlow(value);
                break;
            case R.id.liuliang_random:
                selectedBrush.setDynamicBrushFlow(value);
                break;
            case R.id.spacing:
                selectedBrush.setSpacing(value);
                break;
            case R.id.dynamic_spacing:
                selectedBrush.setDynamicSpa(value);
                break;
            case R.id.angle:
                selectedBrush.setRotation(value);
                break;
            case R.id.dynamic_angle:
                selectedBrush.setDynamicRot(value);
                break;
            case R.id.yuandu:
                selectedBrush.setRoundness(value);
                break;
            case R.id.hardness:
                selectedBrush.setHardness(value);
                break;
            case R.id.opacity_setting:
                selectedBrush.setAlpha(value);
                break;
            case R.id.hollowVal:
                selectedBrush.setHollowVal(value);
                break;
            case R.id.tex_scale:
                selectedBrush.setTexScale(value);
                break;
            case R.id.tex_contrast:
                // Fractions are dropped, so 37.8 is stored as 37.
                selectedBrush.setContrast((int) value);
                break;
            case R.id.tex_depth:
                selectedBrush.setDepth((int) value);
                break;
        }
    }

    /**
     * Built-in brushes are never deleted. The brush's mask and icon are queued for cleanup, and
     * the brush is removed from BrushManager, the grid and the hash snapshot, so
     * saveModifiedBrushes no longer sees it.
     */
    private void deleteBrush(BrushModel.Brush.Builder brush) {
        if (brush.getBuildIn())
            return;
        // mark the affected files for removal
        markMaskForDeletion(brush);
        markIconForDeletion(brush);

        BrushManager.getInstance().removeBrush(brush);
        brushAdapter.removeBrush(brush);
        brushHashCodes.remove(brush.getId());
        //选择第一个笔刷
        AppState.brushCache.put(paintView.MINE_KEY,
                brushAdapter.getBrushes().get(0));

        //如果删除的是橡皮,记录第一个橡皮id，否则记录第一个笔刷id

        if (AppState.brushCache.get(paintView.MINE_KEY).getEraser()) {
            // Erasers are remembered with setStringD and brushes with setStringC, the same keys
            // onClick uses for brushType.
            PrefsHelper.setStringD(AppState.brushCache.get(paintView.MINE_KEY).getId());
        } else {
            PrefsHelper.setStringC(AppState.brushCache.get(paintView.MINE_KEY).getId());
        }

        // Refreshes the controls, the mask preview and the label color for the newly selected
        // brush.
        applyBrushToUi(AppState.brushCache.get(paintView.MINE_KEY));
        loadMaskPreview(AppState.brushCache.get(paintView.MINE_KEY));
        onBrushUpdated(AppState.brushCache.get(paintView.MINE_KEY));
        ToastHelper.showToast(R.string.delete_brush_success, ToastHelper.ToastType.SUCCESS);
        updateTextColorByTheme();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity, which the dialogs and pickers below require.
        this.activity = getActivity();
    }

    /**
     * Writes a switch's new state into the edited brush. Toggling use-shape or shape-color also
     * re-evaluates which shape switches are enabled. rgbToAlpha is stored as a protobuf BoolValue
     * wrapper rather than a plain bool.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        switch (buttonView.getId()) {
            case R.id.use_touch_angle:
                selectedBrush.setRotFlowFinger(isChecked);
                break;
            case R.id.useTexSwitch:
                selectedBrush.setUseTex(isChecked);
                break;
            case R.id.reverseTexSwitch:
                selectedBrush.setReverseTex(isChecked);
                break;
            case R.id.useTexOffsetSwitch:
                selectedBrush.setUseTexOffset(isChecked);
                break;
            case R.id.shapeColorSwitch:
                selectedBrush.setShapeColor(isChecked);
                updateShapeSwitches(selectedBrush);
                break;
            case R.id.shapeColorAlphaSwitch:
                selectedBrush.setRgbToAlpha(BoolValue.newBuilder().setValue(isChecked));
                break;
            case R.id.commonPressSwitch:
                selectedBrush.setSupportPressure(isChecked);
                break;
            case R.id.speedPressSwitch:
                selectedBrush.setSpeedPress(isChecked);
                break;
            case R.id.square_brush:
                selectedBrush.setSquare(isChecked);
                break;
            case R.id.useShapeSwitch:
                selectedBrush.setUseShape(isChecked);
                updateShapeSwitches(selectedBrush);
                break;
            case R.id.reverseShapeSwitch:
                selectedBrush.setReverseShape(isChecked);
                break;
        }
        // Skipped while applyBrushToUi fills the switches; it redraws once at its end instead.
        if (!this.suppressListeners) {
            redrawSample();
        }
    }

    @Override
    public void onClick(final View view) {
        final BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        switch (view.getId()) {
            // Back returns to the basic panel and reloads width and alpha from the brush, since
            // advanced-panel sliders may have changed them.
            case R.id.back:
                backView.setVisibility(View.GONE);
                otherSettingButton.setVisibility(View.VISIBLE);
                huabiSettingView.setVisibility(View.GONE);
                huabiView.setVisibility(View.VISIBLE);
                highLevelSettingView.setVisibility(View.INVISIBLE);
                baseSettingView.setVisibility(View.VISIBLE);
                widthSetting.setProgressFromBrushValue(selectedBrush.getWidth());
                opacitySetting.setProgressFromBrushValue(selectedBrush.getAlpha());
                break;
            // Opens the advanced panel and loads the max sliders from the current width and alpha.
            case R.id.brush_other_setting:
                backView.setVisibility(View.VISIBLE);
                otherSettingButton.setVisibility(View.GONE);
                huabiSettingView.setVisibility(View.VISIBLE);
                huabiView.setVisibility(View.GONE);
                highLevelSettingView.setVisibility(View.VISIBLE);
                baseSettingView.setVisibility(View.INVISIBLE);
                widthMax.setProgressFromBrushValue(selectedBrush.getWidth());
                opacityMax.setProgressFromBrushValue(selectedBrush.getAlpha());
                break;
            // Custom mask images are only for VIP users. A square crop capped at 200 px wide is
            // saved in the mask directory under a timestamped name, and the result comes back
            // through onPathReady.
            case R.id.shape_tex:
                if (VipUtils.isVip()) {
                    PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();
                    config.aspectX = 1;
                    config.aspectY = 1;
                    config.maxWidth = 200;
                    config.fileName = System.currentTimeMillis() + StringDecoder.decode("");
                    imageSelector.init(
                            activity,
                            FileHelper.getMaskDir(),
                            AndroidUtils.getAppIdentifier(),
                            config
                    );
                    DialogUtils.showHeadPicker(activity, imageSelector);
                } else {
                    VipUtils.showVipDialog(activity);
                }
                break;
            case R.id.brush_icon:
                // The brush was attached to the icon under join_tag in onBindViewHolder; tapping
                // the already-edited brush does nothing.
                final BrushModel.Brush.Builder brush = (BrushModel.Brush.Builder) view.getTag(R.id.join_tag);
                if (brush.equals(AppState.brushCache.get(paintView.MINE_KEY)))
                    break;

                String maskTexPath = brush.getMaskTexPath();
                // A non-VIP user who picks a brush with a custom mask (one not starting with the
                // fixed prefix) gets a dialog instead of a selection. It offers VIP, later, and
                // either restoring the built-in mask or deleting the custom brush.
                if (!TextUtils.isEmpty(maskTexPath) && !maskTexPath.startsWith(StringDecoder.decode("")) && !VipUtils.isVip()) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(R.string.brush_hint);
                    builder.setConfirmButton(R.string.chongzhi_huiyuan, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            VipCenterActivity.start(activity);
                        }
                    });
                    builder.setNeutralButton(R.string.next_see, null);

                    if (brush.getBuildIn()) {
                        builder.setCancelButton(R.string.cancel_tex, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The custom mask is queued, and the mask path is copied back from
                                // the stored source brush (findBrush with true).
                                markMaskForDeletion(brush);
                                // restore the brush texture
                                BrushModel.Brush.Builder src = BrushManager.getInstance().findBrush(AppState.selectedBrushPackage.getId(), brush.getId(), true);
                                brush.setMaskTexPath(src.getMaskTexPath());
                            }
                        });
                    } else {
                        builder.setCancelButton(R.string.delete_brush, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                showBrushActionDialog(R.id.delete_brush, brush);
                            }
                        });
                    }
                    CommonDialog dialog = builder.build();
                    dialog.show();
                } else {
                    // The rebind this schedules runs after the handler has updated brushCache, so
                    // the selection highlight moves to the new brush.
                    brushAdapter.notifyDataSetChanged();
                    //选择笔刷
                    brush.setColor(AppState.defaultColor);
                    AppState.brushCache.put(paintView.MINE_KEY, brush);
                    // remember the last used brush or eraser
                    if (brushType == 1) {
                        PrefsHelper.setStringC(brush.getId());
                    } else {
                        PrefsHelper.setStringD(brush.getId());
                    }
                    applyBrushToUi(brush);
                    loadMaskPreview(brush);
                    updateTextColorByTheme();
                }
                break;
            case R.id.export_brushpkg:
                // Exports all brushes through BrushManager to the fixed export file.
                File file = FileHelper.getExportFile();
                BrushManager.getInstance().exportBrushes(file);
                break;
            case R.id.more:
                showBrushMenu();
                break;
        }
    }

    /**
     * Queues the custom mask of both the stored source brush and the given brush, each at most
     * once. Queuing is harmless for a path still in use, because cleanupCachedFiles keeps any file
     * a brush names at dismiss time. A null brush is ignored.
     */
    private void markMaskForDeletion(BrushModel.Brush.Builder brush) {
        if (brush != null) {
            BrushModel.Brush.Builder orig = BrushManager.getInstance().findBrush(AppState.selectedBrushPackage.getId(), brush.getId(), true);
            if (orig != null && BrushJsonUtils.hasCustomMaskTex(orig) && !maskPathsToDelete.contains(orig.getMaskTexPath())) {
                maskPathsToDelete.add(orig.getMaskTexPath());
            }

            if (BrushJsonUtils.hasCustomMaskTex(brush) && !maskPathsToDelete.contains(brush.getMaskTexPath())) {
                maskPathsToDelete.add(brush.getMaskTexPath());
            }
        }
    }

    /**
     * Icons of built-in brushes are never queued; each path is added at most once.
     */
    private void markIconForDeletion(BrushModel.Brush.Builder brush) {
        if (brush != null && !brush.getBuildIn() && !iconPathsToDelete.contains(brush.getIconPath())) {
            iconPathsToDelete.add(brush.getIconPath());
        }
    }

    /**
     * Asks for confirmation before reset, create, delete or set-default; any action id other than
     * the first three is treated as set-default. The prompt is formatted with the brush's name.
     */
    private void showBrushActionDialog(final int actionId, final BrushModel.Brush.Builder brush) {
        int hintStringId = 0;
        String message = "";
        if (actionId == R.id.reset_brush) {
            hintStringId = R.string.ask_reset_brush;
        } else if (actionId == R.id.create_new_brush) {
            hintStringId = R.string.ask_create_brush;
        } else if (actionId == R.id.delete_brush) {
            hintStringId = R.string.ask_delete_brush;
        } else {
            hintStringId = R.string.ask_set_default_data;
        }
        message = String.format(ResourceHelper.getString(hintStringId), brush.getName());

        //弹窗
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(R.string.hint);
        builder.setMessage(message);
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset queues the custom masks, copies every field back from the stored source
                // brush, reapplies the default color and refreshes the controls.
                if (actionId == R.id.reset_brush) {
                    markMaskForDeletion(brush);
                    BrushModel.Brush.Builder src = BrushManager.getInstance().findBrush(AppState.selectedBrushPackage.getId(), brush.getId(), true);
                    BrushJsonUtils.copyBrush(brush, src);
                    brush.setColor(AppState.defaultColor);
                    applyBrushToUi(brush);
                    loadMaskPreview(brush);
                    ToastHelper.showToast(R.string.reset_brush_success, ToastHelper.ToastType.SUCCESS);
                } else if (actionId == R.id.create_new_brush) {
                    // Creates a copy of the edited brush and snapshots its hash, so
                    // saveModifiedBrushes sends it to PaintLocalDao only if it is edited after
                    // creation.
                    BrushModel.Brush.Builder newBrush = BrushManager.getInstance().addBrush(AppState.brushCache.get(paintView.MINE_KEY), true);
                    brushAdapter.addBrush(newBrush);
                    brushHashCodes.put(newBrush.getId(), newBrush.build().hashCode());
                    ToastHelper.showToast(R.string.create_brush_success, ToastHelper.ToastType.SUCCESS);
                } else if (actionId == R.id.delete_brush) {
                    deleteBrush(brush);
                } else if (!brush.getBuildIn()) {
                    // sets the brush as the new default
                    markMaskForDeletion(brush);
                    BrushManager.getInstance().updateBrush(brush);
                    ToastHelper.showToast(R.string.set_default_brush_success, ToastHelper.ToastType.SUCCESS);
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Captures the edited brush when the menu opens, and every menu action works on that brush.
     * Set-default, delete, change-icon and rename are hidden for built-in brushes, and the icon
     * and rename handlers check getBuildIn again.
     */
    private void showBrushMenu() {
        final BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        PopupMenu popupMenu = new PopupMenu(activity, moreButton, Gravity.BOTTOM);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.reset_brush:
                    case R.id.create_new_brush:
                    case R.id.delete_brush:
                    case R.id.set_default:
                        showBrushActionDialog(item.getItemId(), selectedBrush);
                        break;
                    case R.id.change_icon:
                        if (!selectedBrush.getBuildIn()) {
                            // The intro dialog appears until the user ticks the no-more-hint box,
                            // which both starts the pick and stores the flag.
                            if (false == PrefsHelper.getBoolean(StringDecoder.decode(""), false)) {
                                //如果不是不再提示
                                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                                builder.setTitle(R.string.hint);
                                builder.setMessage(R.string.brush_icon_intro);
                                builder.setConfirmButton(R.string.begin_make, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        pickIconImage();
                                    }
                                });
                                builder.setCheckBox(R.string.no_more_hint, new Runnable() {
                                    @Override
                                    public void run() {
                                        pickIconImage();
                                        PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                                    }
                                });
                                CommonDialog dialog = builder.build();
                                dialog.show();
                            } else {
                                pickIconImage();
                            }
                        }
                        break;
                    case R.id.change_name:
                        if (!selectedBrush.getBuildIn()) {
                            // Limits input to MAX_BRUSH_NAME_LENGTH characters. The confirm
                            // handler applies whatever text is entered, including an empty one, to
                            // both the label and the brush.
                            String hint = String.format(getString(R.string.layer_rename_hint), MAX_BRUSH_NAME_LENGTH);
                            View customView = LayoutInflater.from(activity).inflate(R.layout.view_edit_nick, null);
                            CompatibalTextInputLayut layut = (CompatibalTextInputLayut) customView.findViewById(R.id.layout_text);
                            layut.setHint(hint);
                            final EditText editText = layut.getEditText();
                            editText.setInputType(InputType.TYPE_CLASS_TEXT);
                            editText.setSingleLine(true);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_BRUSH_NAME_LENGTH)});

                            editText.setText(selectedBrush.getName());
                            editText.setSelection(selectedBrush.getName().length());

                            ViewGroup.LayoutParams params = editText.getLayoutParams();
                            params.height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60.0F);

                            CommonDialog.Builder builer = new CommonDialog.Builder(activity);
                            builer.setTitle(R.string.brush_rename);
                            builer.setCustomView(customView);
                            builer.setConfirmButton(R.string.sure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String brushName = editText.getText().toString();
                                    penNameView.setText(brushName);
                                    selectedBrush.setName(brushName);
                                }
                            });
                            builer.setCancelButton(R.string.cancel, null);
                            CommonDialog dialog = builer.build();
                            dialog.show();
                        }
                        break;
                    // Shares only the edited brush, using the same export dialog.
                    case R.id.share_brush:
                        ArrayList<BrushModel.Brush.Builder> brushes = new ArrayList<>();
                        brushes.add(selectedBrush);
                        exportBrushes(brushes);
                        break;
                    case R.id.import_brush:
                        // Configures the shared FilePickerConfig singleton for brush file types
                        // and a single selection. The request is started on the host activity with
                        // request code 0, the code onActivityResult checks.
                        com.bravinex.filepicker.filepicker.FilePickerConfig config = com.bravinex.filepicker.filepicker.FilePickerConfig.getInstance();
                        config.useBruTypes();
                        config.setMaxSelectable(1);
                        Intent brush_intent = new Intent(activity, FilePickerActivity.class);
                        activity.startActivityForResult(brush_intent, 0);
                        break;
                }

                return false;
            }
        });
        popupMenu.inflate(R.menu.brush_setting_menu);
        Menu itemMenu = popupMenu.getMenu();
        MenuItem setDefault = itemMenu.findItem(R.id.set_default);
        MenuItem deleteBrush = itemMenu.findItem(R.id.delete_brush);
        MenuItem change_icon = itemMenu.findItem(R.id.change_icon);
        MenuItem change_name = itemMenu.findItem(R.id.change_name);
        if (selectedBrush.getBuildIn()) { //是系统自带笔刷
            setDefault.setVisible(false);
            deleteBrush.setVisible(false);
            change_icon.setVisible(false);
            change_name.setVisible(false);
        }
        popupMenu.show();
    }


    /**
     * A square crop capped at 48 px wide is saved in the icon directory under a timestamped name;
     * onPathReady then sets it as the brush icon.
     */
    private void pickIconImage() {
        PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();
        config.aspectX = 1;
        config.aspectY = 1;
        config.maxWidth = 48;
        config.fileName = System.currentTimeMillis() + StringDecoder.decode("");
        imageSelector.init(activity, FileHelper.getIconDir(), AndroidUtils.getAppIdentifier(), config);
        DialogUtils.showHeadPickerDialog(activity, imageSelector, true);
    }

    /**
     * Has no body, so its calls have no effect.
     */
    private void onBrushUpdated(BrushModel.Brush.Builder brush) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order matters: widgets are bound before the list is filled, and listeners are added
     * after the first fill so it does not fire them.
     */
    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_select_pen, container, false);

        applyThemeBackground(getDialog().getWindow(), v);

        bindViews(v);
        initBrushList();
        bindListeners();
        onWindowModeChangedHook();

        return v;
    }

    /**
     * Persists edited brushes first, then deletes queued files that no brush still references.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        saveModifiedBrushes();
        cleanupCachedFiles();
    }

    /**
     * The sample view is paused and resumed together with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        basePaintView.onPause();
    }

    /**
     * Forwards permission results to the picker so a pick waiting on permission can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.imageSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        basePaintView.onResume();
    }

    /**
     * The window size is set in onStart, when the dialog window exists. The width comes from
     * getDialogWidth and the height wraps the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The sample stroke is drawn through basePaintView's event queue rather than inline.
     */
    public void redrawSample() {
        basePaintView.queueEvent(new Runnable() {
            @Override
            public void run() {
                basePaintView.drawSampleLine();
            }
        });
    }

    /**
     * Read by initBrushList and onClick, so set it before the view is created.
     */
    public void setBrushType(int type) {
        brushType = type;
    }

    /**
     * The picked file's path, with a fixed substring removed, becomes the destination; the file is
     * copied there and the picked copy is deleted. Whether another fixed substring occurs in the
     * destination decides between mask and icon. Only the part after the last occurrence of a
     * third substring is stored on the brush.
     */
    @Override
    public void onPathReady(String path) {
        String prefix = path.replace(StringDecoder.decode(""), "");
        boolean isMask = prefix.contains(StringDecoder.decode(""));
        com.vondear.rxtools.RxFileTool.copyFile(path, prefix);
        com.vondear.rxtools.RxFileTool.deleteFileOrDir(path);

        prefix = prefix.substring(prefix.lastIndexOf(StringDecoder.decode("")) + 1);
        BrushModel.Brush.Builder selectedBrush = AppState.brushCache.get(paintView.MINE_KEY);
        // For a mask, the old mask is queued before it is replaced, and the controls and preview
        // are refreshed.
        if (isMask) {
            markMaskForDeletion(selectedBrush);
            selectedBrush.setMaskTexPath(prefix);
            applyBrushToUi(selectedBrush);
            loadMaskPreview(selectedBrush);
        } else {
            markIconForDeletion(selectedBrush);
            selectedBrush.setIconPath(prefix);
            onBrushUpdated(selectedBrush);
            brushAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the brush import started from showBrushMenu. Each non-null selected path is
     * imported, and the brushes are added to the grid with hashes snapshotted. A path counts as
     * good even when the import returns null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            boolean isGoodFilePath = false;
            ArrayList<FileEntity> files = com.bravinex.filepicker.filepicker.FilePickerConfig.getInstance().selectedFiles;
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i).getPath();
                if (null != path) {
                    BrushFileManager bfm = new BrushFileManager();
                    ArrayList<BrushModel.Brush.Builder> importBrushes = bfm.importBrushes(activity, path, null);
                    if (null != importBrushes) {
                        brushAdapter.addBrushes(importBrushes);
                        for (BrushModel.Brush.Builder brush : importBrushes) {
                            if (null != brush)
                                brushHashCodes.put(brush.getId(), brush.build().hashCode());
                        }
                    }
                    isGoodFilePath = true;
                }
            }
            if (!isGoodFilePath) {
                ToastHelper.showToast(ResourceHelper.getString(R.string.file_path_error), ToastHelper.ToastType.ERROR);
            }
            //导入完成，清空
            com.bravinex.filepicker.filepicker.FilePickerConfig.getInstance().selectedFiles.clear();
        }
        // Every result also reaches the picker, which handles its own crop and gallery requests.
        super.onActivityResult(requestCode, resultCode, data);
        imageSelector.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Snapshots user brushes across all packages; when an id appears twice, the later package
     * overwrites the earlier entry.
     */
    private void loadBrushHashes() {
        ArrayList<BrushPackage> pkgs = BrushManager.getInstance().getBrushPackages();
        for (int i = 0; i < pkgs.size(); i++) {
            BrushPackage bp = pkgs.get(i);
            for (BrushModel.Brush.Builder brush : bp.getBrushesUser()) {
                brushHashCodes.put(brush.getId(), brush.build().hashCode());
            }
        }
    }

    /**
     * Copies a brush into every control. suppressListeners stays set throughout, so the switches
     * do not redraw one by one. Width ranges are set before the progress values that depend on
     * them. A single redraw happens at the end.
     */
    private void applyBrushToUi(BrushModel.Brush.Builder brush) {
        suppressListeners = true;

        float minWidth = brush.getMinWidth();
        float maxWidth = brush.getMaxWidth();
        widthSetting.setMinMaxValue(minWidth, maxWidth);
        widthMin.setMinMaxValue(minWidth, maxWidth);
        widthMax.setMinMaxValue(minWidth, maxWidth);

        widthMin.setProgressFromBrushValue(brush.getSmallWidth());
        widthMax.setProgressFromBrushValue(brush.getWidth());
        widthSetting.setProgressFromBrushValue(brush.getWidth());
        widthRandom.setProgressFromBrushValue(brush.getDynamicWidth());
        opacityMax.setProgressFromBrushValue(brush.getAlpha());
        opacityMin.setProgressFromBrushValue(brush.getSmallAlpha());
        opacityRandom.setProgressFromBrushValue(brush.getDynamicAlpha());
        opacitySetting.setProgressFromBrushValue(brush.getAlpha());
        spacingSetting.setProgressFromBrushValue(brush.getSpacing());
        dynamicSpacing.setProgressFromBrushValue(brush.getDynamicSpa());
        angleSetting.setProgressFromBrushValue(brush.getRotation());
        dynamicAngle.setProgressFromBrushValue(brush.getDynamicRot());
        roundnessSetting.setProgressFromBrushValue(brush.getRoundness());
        hardnessSetting.setProgressFromBrushValue(brush.getHardness());
        hollowSetting.setProgressFromBrushValue(brush.getHollowVal());
        texScaleSetting.setProgressFromBrushValue(brush.getTexScale());
        texContrastSetting.setProgressFromBrushValue(brush.getContrast());
        texDepthSetting.setProgressFromBrushValue(brush.getDepth());


        touchAngleSwitch.setChecked(brush.getRotFlowFinger());
        useTexSwitch.setChecked(brush.getUseTex());
        reverseTexSwitch.setChecked(brush.getReverseTex());
        useTexOffsetSwitch.setChecked(brush.getUseTexOffset());
        useShapeSwitch.setChecked(brush.getUseShape());
        reverseShapeSwitch.setChecked(brush.getReverseShape());
        shapeColorSwitch.setChecked(brush.getShapeColor());
        shapeColorAlphaSwitch.setChecked(brush.getRgbToAlpha().getValue());


        squareBrushSwitch.setChecked(brush.getSquare());
        speedPressSwitch.setChecked(brush.getSpeedPress());
        commonPressSwitch.setChecked(brush.getSupportPressure());


        // Runs after the switch states are set, since the enabled state depends on use-shape and
        // shape-color.
        updateShapeSwitches(brush);

        flowMax.setProgressFromBrushValue(brush.getBrushFlow());
        flowMin.setProgressFromBrushValue(brush.getSmallBrushFlow());
        flowRandom.setProgressFromBrushValue(brush.getDynamicBrushFlow());

        penNameView.setText(brush.getName());

        suppressListeners = false;

        redrawSample();
    }

    /**
     * With use-shape off, reverse, shape-color and rgb-to-alpha are all disabled. With it on, all
     * three are enabled unless shape-color is on, in which case only shape-color stays enabled.
     */
    private void updateShapeSwitches(BrushModel.Brush.Builder brush) {
        if (brush.getUseShape()) {
            reverseShapeSwitch.setEnabled(true);
            shapeColorSwitch.setEnabled(true);
            shapeColorAlphaSwitch.setEnabled(true);

            if (brush.getShapeColor()) {
                reverseShapeSwitch.setEnabled(false);
                shapeColorAlphaSwitch.setEnabled(false);
            }
        } else {
            reverseShapeSwitch.setEnabled(false);
            shapeColorSwitch.setEnabled(false);
            shapeColorAlphaSwitch.setEnabled(false);
        }
    }

    /**
     * Masks whose path starts with the fixed prefix show no preview, because a null bitmap clears
     * the view. Other masks are decoded from the mask directory, and a missing file decodes to
     * null. An exception leaves the preview unchanged.
     */
    private void loadMaskPreview(BrushModel.Brush.Builder brush) {
        try {
            String maskPath = brush.getMaskTexPath();
            Bitmap maskBitmap = null;
            if (!maskPath.startsWith(StringDecoder.decode("")))
                maskBitmap = BitmapFactory.decodeFile(FileHelper.getMaskDir() + File.separator + maskPath);
            shapeTexView.setImageBitmap(maskBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a file name, prefilled with the first brush's trimmed name, so the list must not be
     * empty. Empty names are rejected, and so is a name whose file already exists in the export
     * directory.
     */
    private void exportBrushes(final ArrayList<BrushModel.Brush.Builder> brushes) {
        View customView = LayoutInflater.from(activity).inflate(R.layout.view_edit_nick, null);
        CompatibalTextInputLayut layut = (CompatibalTextInputLayut) customView.findViewById(R.id.layout_text);
        layut.setHint(getString(R.string.brush_file_name));
        final EditText editText = layut.getEditText();
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);

        String brushName = brushes.get(0).getName().trim();
        editText.setText(brushName);
        editText.setSelection(brushName.length());

        ViewGroup.LayoutParams params = editText.getLayoutParams();
        params.height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60.0F);

        TextView pathTv = (TextView) customView.findViewById(R.id.exportPathTv);
        pathTv.setVisibility(View.VISIBLE);
        pathTv.setText(String.format(ResourceHelper.getString(R.string.brush_export_path), FileHelper.getExportDir()));

        CommonDialog.Builder builer = new CommonDialog.Builder(activity);
        builer.setTitle(String.format(getString(R.string.export_brush_to_strori), brushes.get(0).getName()));
        builer.setCustomView(customView);
        builer.setConfirmButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    ToastHelper.showToast(getString(R.string.brush_name_cant_empty), ToastHelper.ToastType.ERROR);
                    return;
                }
                String sdcardPath = FileHelper.getExportDir();
                if (null != sdcardPath) {
                    String exportFileName = newName + StringDecoder.decode("");
                    File targetDir = new File(sdcardPath);
                    if (targetDir.exists() && targetDir.isDirectory()) {
                        File[] children = targetDir.listFiles();
                        if (null != children) {
                            for (File targetFile : children) {
                                if (exportFileName.equals(targetFile.getName())) {
                                    ToastHelper.showToast(getString(R.string.brush_exist_change_name), ToastHelper.ToastType.ERROR);
                                    return;
                                }
                            }
                        }
                    }
                    sdcardPath += File.separator + exportFileName;

                    BrushFileManager fileManager = new BrushFileManager();
                    String tmpDir = FileHelper.getExportTempDir() + File.separator + StringDecoder.decode("");
                    // On failure the partly written target file is removed. The temp directory is
                    // removed in both cases.
                    boolean suc = fileManager.exportBrushes(activity, brushes, sdcardPath, tmpDir);
                    if (suc) {
                        ToastHelper.showToast(R.string.export_brush_success, ToastHelper.ToastType.INFO);
                    } else {
                        com.vondear.rxtools.RxFileTool.deleteFileOrDir(sdcardPath);
                    }
                    com.vondear.rxtools.RxFileTool.deleteFileOrDir(tmpDir);
                } else {
                    ToastHelper.showToast(R.string.sdcard_cant_use_export_fail, ToastHelper.ToastType.ERROR);
                }
            }
        });
        builer.setCancelButton(getString(R.string.cancel), null);
        CommonDialog dialog = builer.build();
        dialog.show();
    }

    /**
     * Holds the same list object built in initBrushList, so addBrush, addBrushes and removeBrush
     * change that list directly, and deleteBrush reads its first entry.
     */
    class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {
        private ArrayList<BrushModel.Brush.Builder> brushes;

        public BrushAdapter(ArrayList<BrushModel.Brush.Builder> brushes) {
            this.brushes = brushes;
        }

        public ArrayList<BrushModel.Brush.Builder> getBrushes() {
            return this.brushes;
        }

        public void addBrush(BrushModel.Brush.Builder brush) {
            brushes.add(brush);
            notifyDataSetChanged();
        }

        public void addBrushes(ArrayList<BrushModel.Brush.Builder> brushes) {
            if (null != brushes) {
                this.brushes.addAll(brushes);
                notifyDataSetChanged();
            }
        }

        public void removeBrush(BrushModel.Brush.Builder brush) {
            brushes.remove(brush);
            notifyDataSetChanged();
        }

        /**
         * Reloads the icon only when the path is null or differs from the last one loaded into
         * this view. Repeated notifyDataSetChanged calls then skip reloading unchanged icons. The
         * disk cache is off, so each load reads the file.
         */
        @Override
        public void onBindViewHolder(BrushViewHolder holder, int position) {
            BrushModel.Brush.Builder brush = brushes.get(position);
            String pathStr = getBrushIconPath(AppState.selectedBrushPackage, brush);

            if (pathStr == null || !pathStr.equals(holder.iconView.getTag(R.id.tagsview))) {
                try {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .override(SelectPenView.this.iconWidth, SelectPenView.this.iconHeight)
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .fitCenter();

                    GlideUtil.getGlideFromContext(getContext())
                            .asBitmap()
                            .load(pathStr)
                            .apply(options)
                            .into(holder.iconView);
                } catch (GlideUtil.GlideException ex) {
                    ex.printStackTrace();
                }
            }
            // A view is selected when its brush id matches the edited brush's id.
            String selectedId = AppState.brushCache.get(paintView.MINE_KEY).getId();

            if (brush.getId().equals(selectedId)) {
                holder.iconView.setSelected(true);
            } else {
                holder.iconView.setSelected(false);
            }

            // join_tag carries the brush for onClick, and tagsview remembers the loaded path for
            // the next bind.
            holder.iconView.setTag(R.id.join_tag, brush);
            holder.iconView.setTag(R.id.tagsview, pathStr);
        }

        @Override
        public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.brush_icon, null);
            return new SelectPenView.BrushAdapter.BrushViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return brushes == null ? 0 : brushes.size();
        }

        /**
         * Ids equal positions, so after a removal the same id refers to whichever brush moved into
         * that slot.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class BrushViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;

            /**
             * The outline state drawable shows the selected state, and clicks go to the fragment's
             * onClick under the brush_icon id.
             */
            public BrushViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.brush_icon);
                if (getActivity() != null) {
                    iconView.setBackground(ThemeDrawables.createOutlineStateDrawable(getActivity()));
                }
                iconView.setOnClickListener(SelectPenView.this);
            }
        }

    }


    /**
     * Every item gets bottom spacing, and only the first row also gets top spacing. With five
     * columns, position 3 gives 3/5 = 0 and gets it, while position 7 gives 1 and does not.
     * NO_POSITION (-1) also divides to 0 in Java.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = space;
            if (parent.getChildAdapterPosition(view) / spanCount == 0) {
                outRect.top = space;
            }
        }
    }

}
