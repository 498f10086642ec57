/*
 * Shows a dialog of actions for one layer: delete, copy, merge down, clear, lock, lock alpha,
 * flip, rename, clip mask, frame visibility, opacity, blend mode and image filter. The caller must
 * configure it through the setters before it is shown, because view creation reads the layer, the
 * layer below, the layer count and the frames flag to enable controls and fill labels. Button
 * actions and filter choices go to the LayerSettingListener, and then the dialog dismisses itself;
 * actionTaken ensures that only one of them fires. Blend mode and opacity changes are reported
 * without closing the dialog. Every dismiss also reports the opacity that was captured in
 * setLayer.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;

public class LayerSettingView extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The layer being edited. It is package-private and is read by BlendModeClickListener.
     */
    Layer layer;
    private int layerCount;
    private Layer belowLayer;
    /**
     * The opacity the layer had when setLayer was called. onDismiss reports it back through
     * onOpacityRestored.
     */
    private float opacity;
    /**
     * Set by refreshState to true when the layer has no active clip mask. It is passed as the add
     * flag of onClipMaskChanged, so a tap asks for the opposite state. It stays false when there
     * is no layer below.
     */
    private boolean clipMaskOff;
    LayerSettingListener listener;
    View deleteLayer;
    View copyLayer;
    View mergeLayer;
    View clearLayer;
    View lockAlphaLayout;
    View horizontalFlip;
    View renameLayer;
    View imageFilter;
    View backButton;
    View settingLayout;
    View clipMask;
    View lockLayer;
    View lockLayerIcon;
    View framesVisible;
    /**
     * Decides whether the frames visibility button is enabled. It is read only in refreshState.
     */
    private boolean framesVisibleEnabled;
    RecyclerView blendModeList;
    TextView blendModeName;
    TextView clipMaskText;
    TextView lockAlphaText;
    TextView lockLayerText;
    TextView framesVisibleText;
    RecyclerView filterTypeList;

    View blendModeLayout;
    BrushSettingView opacitySeekBar;
    TextView mergeLayerText;
    TextView titleText;
    /**
     * Display names from R.array.blend_mode. bindViews indexes them by blend mode ordinal, and
     * BlendModeAdapter indexes them by row position.
     */
    String[] blendModeNames;
    /**
     * The row marked in the blend mode list. It starts as the layer's blend mode ordinal and is
     * changed by BlendModeClickListener.
     */
    int selectedBlendIndex;

    View lockAlphaIcon;
    private Activity activity;
    /**
     * One-shot guard: once a button action or filter has been sent, later taps are ignored while
     * the dialog closes.
     */
    private boolean actionTaken = false;

    ImageView mergeLayerIcon;

    View clipMaskMask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because bindViews and refreshState use it for theme colours, icons and strings.
        activity = getActivity();
    }

    /**
     * 监听所有点击事件
     */
    private void bindClickListeners() {
        // Every click goes to this fragment's onClick, which dispatches on the view id. All these
        // fields are assigned in bindViews, which must run first.
        deleteLayer.setOnClickListener(this);
        clearLayer.setOnClickListener(this);
        copyLayer.setOnClickListener(this);
        mergeLayer.setOnClickListener(this);
        lockAlphaLayout.setOnClickListener(this);
        horizontalFlip.setOnClickListener(this);
        renameLayer.setOnClickListener(this);
        imageFilter.setOnClickListener(this);
        clipMask.setOnClickListener(this);
        lockLayer.setOnClickListener(this);
        framesVisible.setOnClickListener(this);
        blendModeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    private void setupFilterList() {
        String[] filterNames = getResources().getStringArray(R.array.filter_type);
        // The display name at position i is paired with the FilterType number at filterValues[i],
        // and these numbers do not follow row order: position 1 carries 8 and position 2 carries
        // 1.
        int[] filterValues = new int[]{
                0, 8, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11};
        // If the resource array and the number table differ in length, the list gets no adapter
        // and shows no rows, so no index can go out of range.
        if (filterNames.length != filterValues.length) {
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        filterTypeList.setLayoutManager(manager);
        filterTypeList.setItemAnimator(null);
        filterTypeList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return filterNames.length;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ItemViewHolder holder1 = (ItemViewHolder) holder;
                final String name = filterNames[position];
                holder1.text.setText(name);
                // Filter rows never show the selection flag, and GONE also removes the space it
                // would take.
                holder1.selectFlag.setVisibility(View.GONE);
                // The tag holds the filter number rather than the position, so the click handler
                // can convert it straight to a FilterType.
                holder1.itemView.setTag(filterValues[position]);
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter list shares actionTaken with the button actions, so a filter
                        // and another action cannot both be sent before the dialog closes.
                        if (actionTaken) {
                            return;
                        }
                        LayerAction.FilterAction.FilterType filterType = LayerAction.FilterAction.FilterType.
                                forNumber((int) (v.getTag()));
                        if (listener != null) {
                            listener.onFilterSelected(layer, filterType, name);
                        }
                        actionTaken = true;
                        dismiss();
                    }
                });
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_drop_down_item, parent, false);
                return new ItemViewHolder(view);
            }
        });
    }


    /**
     * 和view结合
     */
    private void bindViews(View view) {
        // Order matters in this method. The layer must already be set, because its blend mode
        // chooses the first label. refreshState runs last because it uses the views found here.
        copyLayer = view.findViewById(R.id.copy_layer);
        mergeLayer = view.findViewById(R.id.merge_layer);

        mergeLayerIcon = (ImageView) view.findViewById(R.id.merge_layer_icon);
        mergeLayerIcon.setBackgroundDrawable(ThemeDrawables.createTintedIcon(activity, R.mipmap.merge_down));

        mergeLayerText = (TextView) view.findViewById(R.id.merge_layer_tv);
        mergeLayerText.setTextColor(ThemeDrawables.createTextColorList(activity));

        opacitySeekBar = view.findViewById(R.id.opacity_seekbar);
        // Seek bar values are treated as percentages and divided by 100 before they reach the
        // listener, so 45 is reported as 0.45. Of these callbacks, only onValueChanged reports
        // anything.
        opacitySeekBar.setupInfo(null, getString(R.string.opacity_degree), 0, 100, 0, BrushSettingView
                .SettingType.PERCENT, 1f, new BrushSettingView.BrushSettingListener() {
            @Override
            public void onValueChanged(BrushSettingView view, float progress) {
                if (listener != null) {
                    listener.onOpacityChanged(layer, (float) progress * 1.0f / 100);
                }
            }

            @Override
            public void onReset() {

            }

            @Override
            public void onValueChanging(BrushSettingView view, float value) {

            }

            @Override
            public void onTrackingStopped(BrushSettingView view) {

            }

            @Override
            public void onTrackingStarted(BrushSettingView view) {

            }
        });
        deleteLayer = view.findViewById(R.id.delete_layer);

        AppCompatImageView delImg = (AppCompatImageView) view.findViewById(R.id.delete_layer_iv);
        delImg.setBackgroundDrawable(ThemeDrawables.createTintedIcon(activity, R.mipmap.delete_layer));
        TextView delText = (TextView) view.findViewById(R.id.delete_layer_tv);
        delText.setTextColor(ThemeDrawables.createTextColorList(activity));

        clearLayer = view.findViewById(R.id.clear_layer);
        blendModeLayout = view.findViewById(R.id.blend_mode_Layout);

        // Gives the blend mode row the same 4dp rounded fill as a selected row in the blend mode
        // list.
        Drawable drawable = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(4), ThemeUtils
                .resolveAttrFromContext(context, R.attr.replied_comment_bg).data);
        blendModeLayout.setBackground(drawable);

        blendModeName = (TextView) view.findViewById(R.id.blend_mode_name);
        lockAlphaLayout = view.findViewById(R.id.lock_layer_alpha);
        lockAlphaIcon = view.findViewById(R.id.lock_alpha_iv);
        lockAlphaText = (TextView) view.findViewById(R.id.lock_alpha_tv);
        horizontalFlip = view.findViewById(R.id.horizontal_flip);
        renameLayer = view.findViewById(R.id.rename_layer);
        imageFilter = view.findViewById(R.id.image_filter);

        clipMask = view.findViewById(R.id.clip_mask);
        clipMaskText = (TextView) view.findViewById(R.id.clip_mask_tv);
        clipMaskText.setTextColor(ThemeDrawables.createTextColorList(activity));

        ImageView clipMaskIg = (ImageView) view.findViewById(R.id.clip_mask_iv);
        clipMaskIg.setBackground(ThemeDrawables.createTintedIcon(activity, R.mipmap.ic_clipmask1));
        clipMaskMask = view.findViewById(R.id.clip_mask_mask);

        lockLayer = view.findViewById(R.id.lock_layer);
        lockLayerIcon = view.findViewById(R.id.lock_layer_iv);

        lockLayerText = (TextView) view.findViewById(R.id.lock_layer_tv);
        framesVisible = view.findViewById(R.id.frames_visible);

        ImageView framesVisibleIg = (ImageView) view.findViewById(R.id.frames_visible_iv);
        framesVisibleIg.setBackground(ThemeDrawables.createTintedIcon(activity, R.mipmap.frames_visible));
        framesVisibleText = (TextView) view.findViewById(R.id.frames_visible_tv);
        framesVisibleText.setTextColor(ThemeDrawables.createTextColorList(activity));

        blendModeList = (RecyclerView) view.findViewById(R.id.blend_mode_rv);
        settingLayout = view.findViewById(R.id.setting_layout);
        backButton = view.findViewById(R.id.back);
        blendModeNames = getResources().getStringArray(R.array.blend_mode);
        // The enum ordinal doubles as the index into blendModeNames, so the resource array has to
        // list the names in enum order. BlendModeClickListener maps positions back to modes in
        // that same order.
        selectedBlendIndex = layer.getBlendMode().ordinal();
        blendModeName.setText(blendModeNames[selectedBlendIndex]);
        LinearLayoutManager ll = new LinearLayoutManager(activity);
        blendModeList.setLayoutManager(ll);
        blendModeList.setItemAnimator(null);
        // The adapter reads blendModeNames and selectedBlendIndex from this fragment, which is why
        // both are set before it is attached.
        blendModeList.setAdapter(new BlendModeAdapter(this));
        titleText = (TextView) view.findViewById(R.id.layout_setting_title);
        filterTypeList = (RecyclerView) view.findViewById(R.id.filter_type_rv);
        setupFilterList();
        refreshState();
    }

    /**
     * 刷新状态
     */
    private void refreshState() {
        // A theme colour used as the icon background to show that lock or lock alpha is on.
        int colorAccent = ThemeUtils.resolveThemeAttr(activity.getTheme(), R.attr.layer_manager_view_stroke).data;
        if (layer.isLockAlpha()) {
            lockAlphaText.setText(activity.getString(R.string.lock_alpha1));
            lockAlphaIcon.setBackgroundColor(colorAccent);


        } else {
            lockAlphaText.setText(activity.getString(R.string.lock_alpha0));
        }
        if (layer.isLock()) {
            lockLayerText.setText(activity.getString(R.string.unlock_layer));
            lockLayerIcon.setBackgroundColor(colorAccent);


        } else {
            lockLayerText.setText(activity.getString(R.string.lock_layer));
        }
        // Deleting is blocked when the count is 1 or less. This includes the default of 0 when
        // setLayerCount is never called.
        if (layerCount <= 1) {
            deleteLayer.setEnabled(false);
        } else {
            deleteLayer.setEnabled(true);
        }
        // With no layer below, there is nothing to merge into or clip to. Both buttons are
        // disabled, the clip overlay is hidden, and clipMaskOff keeps its previous value.
        if (belowLayer == null) {
            mergeLayer.setEnabled(false);
            clipMask.setEnabled(false);
            clipMaskMask.setVisibility(View.GONE);
            clipMaskText.setText(activity.getString(R.string.clip_mask0));
        } else {
            DrawModel.LayerInfo.ClipMaskType current = layer.getClipMaskType();
            DrawModel.LayerInfo.ClipMaskType below = belowLayer.getClipMaskType();
            if (current == DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM
                    || below == DrawModel.LayerInfo.ClipMaskType.MASK_TOP) {
                mergeLayer.setEnabled(false);
            } else {
                mergeLayer.setEnabled(true);
            }
            clipMask.setEnabled(true);
            // MASK_BOTTOM and Mask_NONE count as clip off. Any other type shows the "on" label and
            // the overlay view.
            if (current == DrawModel.LayerInfo.ClipMaskType.MASK_BOTTOM
                    || current == DrawModel.LayerInfo.ClipMaskType.Mask_NONE) {
                clipMaskOff = true;
                clipMaskText.setText(activity.getString(R.string.clip_mask0));
                clipMaskMask.setVisibility(View.GONE);

            } else {
                clipMaskOff = false;
                clipMaskText.setText(activity.getString(R.string.clip_mask1));
                clipMaskMask.setVisibility(View.VISIBLE);
            }
        }
        // Converts the 0 to 1 opacity to a whole percentage by truncation, so 0.456 becomes 45.
        int progress = (int) (layer.getOpacity() * 100);
        opacitySeekBar.setProgressValue(progress);
        if (framesVisibleEnabled) {
            framesVisible.setEnabled(true);
        } else {
            framesVisible.setEnabled(false);
        }
    }

    /**
     * Read once, in refreshState during view creation, to decide whether delete is enabled.
     */
    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
    }

    /**
     * Also keeps the layer's opacity so that onDismiss can report it. The layer must not be null,
     * because its opacity is read here and view creation uses it as well.
     */
    public void setLayer(Layer layer) {
        this.layer = layer;
        opacity = layer.getOpacity();
    }

    /**
     * Null means nothing lies beneath the layer, which disables merge and clip mask.
     */
    public void setBelowLayer(Layer layer) {
        this.belowLayer = layer;
    }

    public void setFramesVisibleEnabled(boolean enabled) {
        this.framesVisibleEnabled = enabled;
    }

    public void setListener(LayerSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every close, whether it follows an action, a filter or a cancel. Any live
        // onOpacityChanged reports are therefore followed by this call carrying the opacity from
        // setLayer.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onOpacityRestored(layer, opacity);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_layer_setting, container, false);
        Window window = getDialog().getWindow();
        // Window styling comes first, and bindViews must run before bindClickListeners because the
        // listeners are attached to fields that bindViews assigns.
        applyThemeBackground(window, view);
        bindViews(view);
        bindClickListeners();
        setupDefaults();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            // The size is set in onStart, once the dialog window exists: width from
            // getDialogWidth, height wrapping the content.
            getDialog().getWindow().setLayout(getDialogWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        }
    }


    private void setupDefaults() {

    }

    @Override
    public void onClick(View v) {
        // After one action has been sent the dialog is already closing, so further taps do
        // nothing.
        if (actionTaken) {
            return;
        }
        switch (v.getId()) {
            case R.id.delete_layer:
                if (listener != null) {
                    listener.onDelete(layer);
                }
                break;
            case R.id.copy_layer:
                if (listener != null) {
                    listener.onCopy(layer);
                }
                break;
            case R.id.merge_layer:
                if (listener != null) {
                    listener.onMerge(layer);
                }
                break;
            // Back and the two panel openers only swap which part of the dialog is visible. They
            // return before the shared dismiss so the dialog stays open.
            case R.id.back:
                blendModeList.setVisibility(View.INVISIBLE);
                filterTypeList.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                settingLayout.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.layer_setting));
                return;
            case R.id.clear_layer:
                if (listener != null) {
                    listener.onClear(layer);
                }
                break;
            case R.id.lock_layer_alpha:
                if (listener != null) {
                    // The listener receives the requested state, the opposite of the layer's
                    // current flag. The layer itself is not changed here.
                    listener.onLockAlphaChanged(layer, !layer.isLockAlpha());
                }
                break;
            case R.id.horizontal_flip:
                if (listener != null) {
                    listener.onFlipHorizontal(layer);
                }
                break;
            case R.id.rename_layer:
                // The hint and the LengthFilter both use 5, so the number shown in the hint
                // matches how many characters the field accepts.
                String hint = String.format(getString(R.string.layer_rename_hint), 5);
                View inputRootView = LayoutInflater.from(activity).inflate(R.layout.view_edit_nick, null);
                CompatibalTextInputLayut layout = inputRootView.findViewById(R.id.layout_text);
                layout.setHint(hint);
                final EditText input = layout.getEditText();
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setSingleLine(true);
                InputFilter filter = new InputFilter.LengthFilter(5);
                input.setFilters(new InputFilter[]{filter});
                ViewGroup.LayoutParams params = input.getLayoutParams();
                params.height = SmartUtil.dp2px(60);
                CommonDialog.Builder builder = new CommonDialog.Builder(activity);
                builder.setTitle(R.string.layer_rename);
                builder.setCustomView(inputRootView);
                // This dialog stays up after the fragment dismisses, because the rename case
                // breaks into the shared dismiss below. Its confirm callback still uses this
                // fragment's listener and layer.
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newTitle = input.getText().toString();
                        if (listener != null) {
                            // Only a changed name is reported, and an empty entry counts as a
                            // change if the current name is not empty.
                            if (layer != null &&
                                    !newTitle.equals(layer.getName())) {
                                listener.onRename(layer, newTitle);
                            }
                        }
                    }
                });
                builder.setCancelButton(R.string.cancel, null);
                builder.build().show();
                break;
            case R.id.image_filter:
                filterTypeList.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                settingLayout.setVisibility(View.INVISIBLE);
                titleText.setText(getString(R.string.img_filters));
                return;
            case R.id.clip_mask:
                if (listener != null) {
                    // true asks for a clip mask to be added, false asks for it to be removed, as
                    // worked out in refreshState.
                    listener.onClipMaskChanged(layer, clipMaskOff);
                }
                break;
            case R.id.lock_layer:
                if (listener != null) {
                    listener.onLockChanged(layer, !layer.isLock());
                }
                break;
            case R.id.frames_visible:
                if (listener != null) {
                    listener.onFramesVisibleToggled(layer);
                }
                break;
            case R.id.blend_mode_Layout:
                blendModeList.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                settingLayout.setVisibility(View.INVISIBLE);
                titleText.setText(getString(R.string.layer_blend_mode));
                return;
        }
        // Reached by every case that breaks and by any id not listed above, so all of them close
        // the dialog.
        actionTaken = true;
        dismiss();
    }


    /**
     * Callbacks the host implements. Each one receives the layer being edited.
     */
    public interface LayerSettingListener {

        void onDelete(Layer layer);

        void onClear(Layer layer);

        void onMerge(Layer layer);

        void onFlipHorizontal(Layer layer);

        void onRename(Layer layer, String name);

        void onCopy(Layer layer);

        void onBlendModeChanged(Layer layer, DrawModel.LayerInfo.BlendMode blendMode);

        void onFilterSelected(Layer layer, LayerAction.FilterAction.FilterType filterType, String filterName);

        /**
         * add is true when the layer has no active clip mask, and also when refreshState never set
         * the flag because there is no layer below.
         */
        void onClipMaskChanged(Layer layer, boolean add);

        void onLockChanged(Layer layer, boolean lock);

        void onLockAlphaChanged(Layer layer, boolean lockAlpha);

        void onFramesVisibleToggled(Layer layer);

        /**
         * opacity is the seek bar percentage divided by 100.
         */
        void onOpacityChanged(Layer layer, float opacity);

        /**
         * Called from onDismiss with the opacity the layer had when setLayer ran.
         */
        void onOpacityRestored(Layer layer, float opacity);
    }

    /**
     * Row holder shared by the blend mode and filter lists. Both inflate spinner_drop_down_item,
     * which must contain the text1 and select_flag views.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public View selectFlag;
        public View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.text = (TextView) itemView.findViewById(R.id.text1);
            this.selectFlag = itemView.findViewById(R.id.select_flag);
        }
    }
}
