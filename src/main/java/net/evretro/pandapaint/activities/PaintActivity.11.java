package net.evretro.pandapaint.activities;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.OooO0o0.OooOo;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.BottomMenuView;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.FilterSettingView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.ScaleIndicator;
import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.MaskImageSetter;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FeatureUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener, CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks,
        ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {
    private PaintParentView paintParentView;
    private int activeId = -1;
    private String activeLayerName = "";

    public final String placeholderText = StringDecoder.decode("");
    private DrawIdea drawIdea;

    @Override
    public void initView() {
        paintParentView = ((PaintParentView) findViewById(R.id.paint_parent_view));
        paintView = paintParentView.getmPaintView();

        Intent intent = getIntent();

        paintVariables = (PaintVariables) intent.getSerializableExtra(StringDecoder.decode(""));
        drawIdea = intent.getParcelableExtra(StringDecoder.decode(""));
        activeId = paintVariables.getActiveId();
        activeLayerName = paintVariables.getActiveName();
        if (drawIdea != null) {
            activeId = drawIdea.getId();
            activeLayerName = drawIdea.getName();
            paintVariables.setActiveId(activeId);
            paintVariables.setActiveName(activeLayerName);
        }

        ViewStub stub = (ViewStub) findViewById(R.id.layout_top_stub);

        if (isInRoom()) {
            stub.setLayoutResource(R.layout.layout_top_multi_player);
            bottomBar = stub.inflate();
            colorListView = bottomBar.findViewById(R.id.joined_user_rv);
            View maskView = bottomBar.findViewById(R.id.top_mask);
            int data = ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data;
            maskView.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createGradientDrawable(new int[]{data, Color.argb(0, Color.red(data), Color.green(data), Color.blue(data))}, GradientDrawable.Orientation.RIGHT_LEFT));
            colorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            joinedUserAdapter = new JoinedUserAdapter(this, new JoinedUserClickListener(this));
            colorListView.setAdapter(joinedUserAdapter);
            chatView = ((PaintChatView) ((ViewStub) findViewById(R.id.paint_chat_stub)).inflate());
            chatView.init(paintVariables.getGroupId());
            countdownView = bottomBar.findViewById(R.id.left_time);
            memberCountText = bottomBar.findViewById(R.id.player_count);

            controlView = ((ViewStub) findViewById(R.id.control_view_stub)).inflate();
            controlLabel = controlView.findViewById(R.id.control_tv);
            controlFlagIcon = controlView.findViewById(R.id.control_iv);
            controlView.setVisibility(View.GONE);
            currentCanvasName = paintVariables.getRoomPwd();
        } else {
            stub.setLayoutResource(R.layout.layout_top_single_player);
            bottomBar = stub.inflate();
            backButton = bottomBar.findViewById(R.id.back);
            draftInfoButton = bottomBar.findViewById(R.id.draftInfo);
            inviteButton = bottomBar.findViewById(R.id.sendToDev);
        }
        drawToolButton = bottomBar.findViewById(R.id.drawTool);
        colorPickerButton = bottomBar.findViewById(R.id.paintSetting);
        toolbarView = bottomBar.findViewById(R.id.more);
        bottomBarView = (View) findViewById(R.id.layout_bottom);
        undoButton = findViewById(R.id.undo);
        redoButton = findViewById(R.id.redo);
        penChooseIcon = findViewById(R.id.penchoose);
        bottomBarView2 = findViewById(R.id.penchoose_btn);
        fillButton = findViewById(R.id.penchoose_check);
        eraserIcon = findViewById(R.id.eraser);
        bottomPanel = findViewById(R.id.eraser_btn);
        eraserCheck = findViewById(R.id.eraser_check);
        layerButton = findViewById(R.id.layer);
        brushButton = findViewById(R.id.choose_color);
        firstPanelView = findViewById(R.id.paint_more_layout);
        dialogView = findViewById(R.id.paint_tool_layout);
        firstPanelView.findViewById(R.id.paint_more_content).setBackground(ThemeDrawables.createSolidRoundedDrawable(OooOo.OooO0O0(3), ThemeUtils.resolveAttrFromContext(this, R.attr.paint_item_bg).data));
 
        brushToolButton = findViewById(R.id.mp_offline_layout);
        contentView = brushToolButton.findViewById(R.id.opt_layout);
        colorPanel = brushToolButton.findViewById(R.id.reconnectBtn);
        colorPanel.setBackground(ThemeDrawables.createSolidRoundedDrawable(OooOo.OooO0O0(8), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));

        backButton2 = brushToolButton.findViewById(R.id.exit_room);
        hintTextView = brushToolButton.findViewById(R.id.hintTv);
        exportButton = brushToolButton.findViewById(R.id.saveAsSelfDraft);
        exportButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(OooOo.OooO0O0(8), 0xfff2f3f5));
        brushPanel = brushToolButton.findViewById(R.id.offline_publish);
        brushPanel.setBackground(ThemeDrawables.createSolidRoundedDrawable(OooOo.OooO0O0(8), 0xfff2f3f5));
        gridOverlay = findViewById(R.id.layout_shape);
        int dimen8 = OooOo.OooO0O0(8);
        // Only the top corners are rounded
        gridOverlay.setBackground(ThemeDrawables.createRoundedStrokeDrawable(new float[]{dimen8, dimen8, dimen8, dimen8, 0, 0,0, 0}, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        brushPanelView = findViewById(R.id.layout_words);
        brushPanelView.findViewById(R.id.btns).setBackground(ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        overlayView = findViewById(R.id.shapebtn);
        fillPanel = findViewById(R.id.layout_layerSelection);
        blendModeIcon = findViewById(R.id.selection_cancle);
        clearButton = findViewById(R.id.selection_copy);
        mergeIcon = findViewById(R.id.selection_cut);
        opacityIcon = findViewById(R.id.selection_undo);
        fourthImageView = findViewById(R.id.selection_redo);
        placePhotoView = (PlacePhotoView) findViewById(R.id.layout_placingPhoto);
        colorIndicatorView = findViewById(R.id.colorIndicatorView);

        lineStyleButtonA = findViewById(R.id.imageView_line);
        lineStyleButtonA.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        lineStyleButtonB = findViewById(R.id.imageView_rectangle);
        lineStyleButtonB.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        lineStyleButtonC = findViewById(R.id.imageView_salixleaf);
        lineStyleButtonC.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        fourthToolView = findViewById(R.id.imageView_salixleaf_solid);
        fourthToolView.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        eclipseView = findViewById(R.id.imageView_eclipse);
        eclipseView.setBackgroundDrawable(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        flipButton = findViewById(R.id.imageView_mixColor);
        flipButton.setBackground(ThemeDrawables.createOutlineStateDrawable(PaintActivity.this));
        flipButton.setVisibility(View.GONE);
        closeView = findViewById(R.id.imageView_close);

        cropButton = (View) findViewById(R.id.words_input);
        ideaPanel = findViewById(R.id.words_cancel);
        eighthToolView = findViewById(R.id.words_color);
        addLayerButton = findViewById(R.id.words_confirm);
        gridButton = findViewById(R.id.words_font);
        orientationToggleView = (ImageView) findViewById(R.id.words_rotate);
        cursorImage = (ImageView) findViewById(R.id.words_size);
        wordsEditText = (EditText) findViewById(R.id.words_et);
        wordsEditText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Toggling the cursor once attached makes it show up
                wordsEditText.setCursorVisible(false);
                wordsEditText.setCursorVisible(true);
                wordsEditText.removeOnAttachStateChangeListener(this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        fontSizeLayout = findViewById(R.id.font_size_layout);

        fontSizeLayout.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));


        brushSettingView = (BrushSettingView) findViewById(R.id.change_font_size);
        paintTextView = (PaintTextView) findViewById(R.id.words_tv);
        toolbarSeparator = (View) findViewById(R.id.touch_mask);
        gifPreviewView = (View) findViewById(R.id.touch_mask2);
        inputPanelView = (View) findViewById(R.id.words_et_layout);


        inputPanelView.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1, ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));
        colorPanel2 = (View) findViewById(R.id.words_font_layout);

        colorPanel2.setBackground(net.evretro.pandapaint.theme.ThemeDrawables.createSolidStrokeDrawable(dimen8, ThemeUtils.resolveAttrFromContext(this, R.attr.bg_draw_top).data, 1,
                ThemeUtils.resolveAttrFromContext(this, R.attr.all_line_gray).data));

        fontRecyclerView = (RecyclerView) findViewById(R.id.words_font_rv);
        fontRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        addLocalFontButton = (View) findViewById(R.id.add_local_font);
        brushFastSettingView = (BrushFastSetttingView) findViewById(R.id.brush_fast_setting_view);
        brushFastSettingView.setPaintView(paintView);
        scaleIndicator = ((ScaleIndicator) findViewById(R.id.scale_indicator_view));
        scaleIndicator.setVisibility(View.GONE);

        initPanelState();

        MaskImageView maskImageView = findViewById(R.id.paint_mask);
        MaskImageSetter maskImageSetter = new MaskImageSetter(maskImageView, R.attr.show_mask);
        int themeIdByUiMode = getThemeIdByUiMode(PrefsHelper.getUiMode());
        maskImageSetter.applyTheme(getTheme(), themeIdByUiMode);
        emptyStatePanel = findViewById(R.id.paint_pot_setting_layout);
        colorPaletteButton = findViewById(R.id.paint_pot_single_layer);
        groupButton = findViewById(R.id.paint_pot_multi_layer);
        paintPotCloseButton = findViewById(R.id.paint_pot_close);

        bottomBarView3 = findViewById(R.id.paint_doudongxiuz_layout);
        bottomBarView3.setBackground(getTopBarBackground());

        emptyStatePanel.setBackground(getTopBarBackground());
        fillPanel.setBackground(getTopBarBackground());
        findViewById(R.id.view_place_photo_top).setBackground(getTopBarBackground());

        doudongCloseButton = findViewById(R.id.paint_doudongxiuz_close);
        opacitySeekbar = findViewById(R.id.doudongxiuz_seekbar);
        opacitySeekbar.setMax(3);
        int num = ColorPaletteManager.getInstance().getRecentLimit();
        num = Math.min(num, 3);
        opacitySeekbar.setProgress(num);
        doudongValueTv = findViewById(R.id.doudongxiuz_value_tv);
        doudongValueTv.setText("" + num);

        loadingView = findViewById(R.id.loading_view);
        filterSettingView = findViewById(R.id.filter_settting_view);
        layerManagerView = (LayerManagerView) findViewById(R.id.view_layer_manager);
        layerManagerView.hideOrShow(View.GONE);

        bindGifTouchListener();
        if (FeatureUtils.isFeatureSupported(this) && !PrefsHelper.getBoolean(StringDecoder.decode(""), false)) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.hint);
            builder.setMessage(R.string.oppo_notch_hint);
            builder.setConfirmButton(R.string.got_it, null);
            builder.setCancelButton(R.string.no_more_hint, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                }
            });
            builder.build().show();
        }

        bottomMenuView = findViewById(R.id.bottom_menu_layout);
        hasUnsavedChanges = ColorPaletteManager.getInstance().isShortcutEnabled();
        bottomMenuView.setRedoUndoPos(hasUnsavedChanges);
    }

    private PaintVariables paintVariables;
    PaintView paintView;
    private ImageView penChooseIcon;
    private View bottomBarView2;
    private View fillButton;
    private View bottomPanel;
    private View eraserCheck;
    private View contentView;
    private ImageView undoButton;
    private ImageView redoButton;
    private View colorPanel;
    private ImageView eraserIcon;
    private View layerButton;
    private View colorPanel2;
    PlacePhotoView placePhotoView;
    private View brushPanel;
    private View brushButton;
    private View firstPanelView;
    private View fontSizeLayout;
    private View bottomBarView;
    private View toolbarView;
    private View draftInfoButton;
    private View backButton;
    private View inviteButton;
    private View drawToolButton;
    private View brushToolButton;
    private View brushPanelView;
    private View colorPickerButton;
    private View toolbarSeparator;
    private View ideaPanel;
    private View flipButton;
    private ImageView blendModeIcon;
    private View fillPanel;
    private ImageView clearButton;
    private ImageView mergeIcon;
    private ImageView opacityIcon;
    private ImageView fourthImageView;
    private View bottomBar;
    private View overlayView;

    private PaintColorIndicatorView colorIndicatorView;
    private View dialogView;

    private RecyclerView colorListView;
    JoinedUserAdapter joinedUserAdapter;
    private View fourthToolView;
    private TextView hintTextView;
    private View backButton2;
    private View exportButton;
    private View eclipseView;
    private View lineStyleButtonA;
    private View lineStyleButtonB;
    private View lineStyleButtonC;
    private View gridButton;
    private View closeView;
    private View cropButton;
    private View eighthToolView;
    private View addLayerButton;
    private ImageView orientationToggleView;
    private ImageView cursorImage;
    private EditText wordsEditText;
    private BrushSettingView brushSettingView;
    private PaintTextView paintTextView;
    private View gifPreviewView;
    private View inputPanelView;
    private View addLocalFontButton;
    private View gridOverlay;
    private ScaleIndicator scaleIndicator;
    private BrushFastSetttingView brushFastSettingView;
    private View controlView;
    private PaintChatView chatView;
    private TextView controlLabel;
    private ImageView controlFlagIcon;
    private TextView memberCountText;
    private TextView countdownView;
    private String currentCanvasName;
    private View loadingView;
    private LayerManagerView layerManagerView;
    private RecyclerView fontRecyclerView;
    private View groupButton;
    private View colorPaletteButton;
    private boolean hasUnsavedChanges;
    private FilterSettingView filterSettingView;
    private CustomSeekbar opacitySeekbar;
    private TextView doudongValueTv;
    private View paintPotCloseButton;
    private View bottomBarView3;
    private View doudongCloseButton;
    private View emptyStatePanel;
    private BottomMenuView bottomMenuView;

}
