/*
 * Shows a dialog for choosing a new canvas size, either by tapping a ready-made aspect-ratio
 * template or by typing width, height and DPI in pixels or in a length unit. View creation
 * restores the last size from preferences and builds the views. It then attaches text watchers
 * that trim, validate and recolour the inputs and refresh a memory-based maximum layer count, and
 * finally fills the template list. The shared pixelMode flag picks the unit used to parse and
 * check the inputs, and readSizeValues converts between units. The minCm/maxCm bounds are
 * recomputed from the current DPI. A confirmed choice reaches SizeSelectListener in pixels, is
 * saved for next time, and closes the dialog.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;

/**
 * The host must call the setters (bounds, screen and saved sizes, listener, VIP flag) before the
 * view is created, because onCreateView reads them; any int setter left uncalled leaves its field
 * at 0.
 */
public class CanvasRateView extends BaseDialogFragment implements View.OnClickListener {

    /**
     * When true, the picture-template entry calls the listener directly and skips the VIP
     * permission check.
     */
    private boolean isVip;

    /**
     * The confirm button returns early while this is null, but a template row click calls it
     * directly, so it must be set before the list can be tapped.
     */
    private SizeSelectListener listener;
    /**
     * 确定按键
     */
    private View sureButton;

    public void setListener(SizeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the dialog's outcome; sizes always arrive in pixels, whatever unit the inputs
     * showed.
     */
    public interface SizeSelectListener {
        /**
         * 选好尺寸点击保存回调
         * 尺寸单位为像素
         */
        void onSizeConfirmed(int width, int height, int dpi);

        /**
         * Invoked from onCancel only, so a dismiss() after a confirmation does not reach it.
         */
        void onCancelled();

        /**
         * 选择图片模板
         */
        void onPictureTemplateSelected();

    }

    /**
     * Read only when the picture-template entry is clicked, so it can change while the dialog is
     * open.
     */
    public void setVip(boolean vip) {
        isVip = vip;
    }

    //屏幕宽度
    private int screenWidth;
    //屏幕高度
    private int screenHeight;
    //保存宽度
    private int savedWidth;
    //保存高度
    private int savedHeight;
    /**
     * The manual input panel; onClick toggles it against sizeTemplateLayout.
     */
    private View sizeSettingLayout;
    /**
     * 画布尺寸bar 返回
     */
    private ImageView backButton;
    private View sizeTemplateLayout;
    private TextView titleView;
    /**
     * 进入设置界面的按钮
     */
    private View canvasTempletView;
    /**
     * Filled once by initTemplateList with templates that fit inside maxPixels.
     */
    private RecyclerView sizeTemplateList;
    //图片画布模板入口
    private View canvasTempletPicture;
    /**
     * Holds pixels as integer text in pixel mode and one-decimal length values in length mode; the
     * watchers and validateInput parse it according to pixelMode.
     */
    private EditText widthInput;
    private EditText heightInput;
    private TextView maxLayerText;
    private View dpiLayout;
    /**
     * Limited to three typed characters in pixel mode and checked against minDpi..maxDpi.
     */
    private EditText dpiInput;

    private View widthLayout;
    private View heightLayout;

    private View widthUnit, presetLayout;
    /**
     * Index 0 is pixels and index 1 is the length unit, matching the which argument of switchUnit.
     */
    private Spinner unitSpinner;

    private TextView sizeLimitsText;

    private TextView presetText;

    //最小尺寸
    private int minPixels;
    //最大尺寸
    private int maxPixels;
    //最小的DPI
    private int minDpi = 10;
    //最大DPI
    private int maxDpi = 600;
    /**
     * Captured in onAttach; onCreateView uses it for theme attributes and memory queries, so it is
     * set before any view code runs.
     */
    private Activity activity;
    /**
     * Resolved in bindViews; boldTextColor marks an input inside its range, and warningColor marks
     * an out-of-range input or a zero layer count.
     */
    private int normalTextColor, boldTextColor, warningColor;
    //当前是像素单位
    private boolean pixelMode = true;
    //换算系数
    private float inchToMm = 25.4f;
    //最小的cm
    private float minCm;
    //最大的Cm
    private float maxCm;
    /**
     * The US locale keeps '.' as the decimal separator, so Float.valueOf can parse the formatted
     * text back; onCreateView limits it to one fraction digit with no grouping.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
    /**
     * Built in bindViews; each preset's width and height are length values at 300 DPI, not pixels,
     * which is why choosing one switches to length mode first.
     */
    private ArrayList<Preset> presets;
    /**
     * Kept as fields so switchUnit can detach and re-attach the same instances while it rewrites
     * the inputs.
     */
    private TextWatcher widthWatcher;
    private TextWatcher heightWatcher;
    private ImageView helpButton;

    /**
     * The order matters: numberFormat is set up before bindViews formats saved length values.
     * bindViews assigns all views and sets their initial text before bindListeners attaches
     * watchers, so that initial text does not fire them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_canvas_rate, container, false);
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setGroupingUsed(false);
        applyThemeBackground(getDialog().getWindow(), rootView);
        bindViews(rootView);

        bindListeners();

        initTemplateList();

        return rootView;
    }

    /**
     * Attaches watchers, focus and click handlers; it relies on bindViews having assigned
     * presetText, because updatePresetLabel runs at its end.
     */
    private void bindListeners() {
        sureButton.setOnClickListener(this);
        widthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pixel mode only: replacing the text with its first four characters fires the
                // watcher again, and this stops once the length is within the limit.
                truncateInput(widthInput, s, 4);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text skips parsing and validation but still resets the preset label to the
                // generic one.
                if (!TextUtils.isEmpty(s.toString())) {
                    // A second pass at the four-character limit, on the Editable itself, also
                    // moves the caret to the end.
                    trimInput(widthInput, s, 4);
                    try {
                        String textFromUser = s.toString();
                        // The layer count is refreshed only when the value is inside the current
                        // unit's bounds; otherwise the previously shown count stays.
                        if (pixelMode) {
                            int newWidth = Integer.valueOf(textFromUser);
                            if (newWidth >= minPixels && newWidth <= maxPixels) {
                                updateMaxLayer();
                            }
                        } else {
                            // Length mode compares against minCm/maxCm, which updateSizeLabel
                            // derives from the current DPI.
                            float widthCm = Float.valueOf(textFromUser);
                            if (widthCm >= minCm && widthCm <= maxCm) {
                                updateMaxLayer();
                            }
                        }
                    } catch (NumberFormatException e) {

                    }
                    // Runs even when parsing failed, so text such as "." in length mode turns the
                    // field to the warning colour.
                    validateInput(widthInput, false);
                }
                updatePresetLabel();
            }
        };

        // Mirrors widthWatcher for the height field with the same four-character limit and the
        // same unit-dependent bounds.
        heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                truncateInput(heightInput, s, 4);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    trimInput(heightInput, s, 4);
                    try {
                        String textFromUser = s.toString();
                        if (pixelMode) {
                            int newHeight = Integer.valueOf(textFromUser);
                            if (newHeight >= minPixels && newHeight <= maxPixels) {
                                updateMaxLayer();
                            }
                        } else {
                            float heightCm = Float.valueOf(textFromUser);
                            if (heightCm >= minCm && heightCm <= maxCm) {
                                updateMaxLayer();
                            }
                        }
                    } catch (NumberFormatException e) {

                    }
                    validateInput(heightInput, false);
                }
                updatePresetLabel();
            }
        };

        widthInput.addTextChangedListener(widthWatcher);

        heightInput.addTextChangedListener(heightWatcher);

        // The DPI accepts at most three characters in pixel mode, and only 10 to 600 count as
        // valid.
        dpiInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                truncateInput(dpiInput, s, 3);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    trimInput(dpiInput, s, 3);
                    try {
                        int newDpi = Integer.valueOf(s.toString());
                        if (newDpi >= minDpi && newDpi <= maxDpi) {
                            updateMaxLayer();
                        }
                    } catch (NumberFormatException e) {
                    }
                    // A new DPI changes the length bounds, so updateSizeLabel recomputes
                    // minCm/maxCm first and width and height are revalidated against them. For
                    // example, with maxPixels 4096 at 300 DPI the upper bound is 4096*25.4/300 ≈
                    // 346.8.
                    updateSizeLabel();
                    validateInput(dpiInput, true);
                    validateInput(widthInput, false);
                    validateInput(heightInput, false);
                }
                updatePresetLabel();
            }
        });

        // Recolours the field against the current bounds whenever focus enters or leaves it.
        widthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (validateInput(widthInput, false)) {
                    if (pixelMode) {
                    } else {
                    }
                } else {
                }
            }
        });

        heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (validateInput(heightInput, false)) {
                    if (pixelMode) {
                    } else {
                    }
                } else {
                }
            }
        });

        // These four views share this fragment's onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        canvasTempletView.setOnClickListener(this);
        canvasTempletPicture.setOnClickListener(this);
        // Opens a drop-down under the preset row listing every preset, formatted with name, width,
        // height and DPI.
        presetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View playersLayout = LayoutInflater.from(context).inflate(R.layout.mp_players_dialog_layout, null);
                PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(context);
                builder.setContentView(playersLayout);
                builder.setSize(-2, -2);
                PopupDialog dialog = builder.build();
                dialog.showAsDropDown(presetLayout);
                RecyclerView recyclerView = (RecyclerView) playersLayout.findViewById(R.id.recyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(new RecyclerView.Adapter<PresetViewHolder>() {
                    @Override
                    public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
                        Preset preset = presets.get(position);
                        // The tag carries the Preset to the row's click handler.
                        holder.textView.setText(String.format(getString(R.string.preset_str), preset.name, preset.width, preset.height, preset.dpi));
                        holder.textView.setTag(preset);
                    }

                    @NonNull
                    @Override
                    public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_maodian, parent, false);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Preset preset = (Preset) v.getTag();
                                presetText.setText(String.format(getString(R.string.preset_str), preset.name, preset.width, preset.height, preset.dpi));
                                // Switches to length mode before writing the preset. switchUnit(1)
                                // converts whatever was typed, and the three setText calls then
                                // overwrite it. Each call fires its watcher, so the layer count,
                                // colours and preset label refresh. A later spinner callback finds
                                // the mode already set and does nothing.
                                unitSpinner.setSelection(1);
                                switchUnit(1);
                                widthInput.setText(preset.width + "");
                                heightInput.setText(preset.height + "");
                                dpiInput.setText(preset.dpi + "");
                            }
                        });
                        PresetViewHolder holder = new PresetViewHolder(view);
                        return holder;
                    }

                    @Override
                    public int getItemCount() {
                        return presets.size();
                    }
                });
            }
        });
        // Sets the starting label; in pixel mode, or with any empty input, this is the generic
        // preset text.
        updatePresetLabel();
    }

    /**
     * Builds the template list. Each entry's layer count is computed once here, and entries larger
     * than maxPixels on either side are dropped.
     */
    private void initTemplateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        sizeTemplateList.setLayoutManager(layoutManager);
        // 关闭子项动画
        sizeTemplateList.setItemAnimator(null);
        sizeTemplateList.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(activity)
                .color(ThemeUtils.resolveAttrFromContext(activity, R.attr.all_line_gray).data)
                .sizeResId(R.dimen.divider)
                .build());
        //最大画布尺寸
        ArrayList<CanvasSize> list = new ArrayList<>();
        // The fixed side is the screen width, but never less than 1080; for example, a 720-wide
        // screen gives 1080.
        int maxCanvasSideSize = Math.max(screenWidth, 1080);
        // The height is side/a*b for ratios 9:16, 3:4, 1:1, 4:3 and 16:9. With side 1080 that
        // gives 1920, 1440, 1080, 810 and 607, since 607.5 is truncated by the int cast.
        list.add(new CanvasSize(StringDecoder.decode(""), maxCanvasSideSize, (int) (maxCanvasSideSize / 9f * 16), computeMaxLayers(activity, maxCanvasSideSize, (int) (maxCanvasSideSize / 9f * 16))));
        list.add(new CanvasSize(StringDecoder.decode(""), maxCanvasSideSize, (int) (maxCanvasSideSize / 3f * 4), computeMaxLayers(activity, maxCanvasSideSize, (int) (maxCanvasSideSize / 3f * 4))));
        list.add(new CanvasSize(StringDecoder.decode(""), maxCanvasSideSize, (int) (maxCanvasSideSize / 1f * 1), computeMaxLayers(activity, maxCanvasSideSize, (int) (maxCanvasSideSize / 1f * 1))));
        list.add(new CanvasSize(StringDecoder.decode(""), maxCanvasSideSize, (int) (maxCanvasSideSize / 4f * 3), computeMaxLayers(activity, maxCanvasSideSize, (int) (maxCanvasSideSize / 4f * 3))));
        list.add(new CanvasSize(StringDecoder.decode(""), maxCanvasSideSize, (int) (maxCanvasSideSize / 16f * 9), computeMaxLayers(activity, maxCanvasSideSize, (int) (maxCanvasSideSize / 16f * 9))));

        // The screen entry uses the exact screen size, and the next entry is a fixed 1080x4320
        // strip.
        list.add(new CanvasSize(activity.getString(R.string.pingmu), screenWidth, screenHeight, computeMaxLayers(activity, screenWidth, screenHeight)));
        list.add(new CanvasSize(activity.getString(R.string.tiaoman), 1080, 4320, computeMaxLayers(activity, 1080, 4320)));
        ArrayList<CanvasSize> canvasSizes = new ArrayList<>();
        // For example, with maxPixels 1920 the 1080x1920 entry stays but 1080x4320 is skipped; an
        // entry is kept only if both sides are at most maxPixels.
        for(CanvasSize canvasSize:list){
            if(canvasSize.width > maxPixels||canvasSize.height>maxPixels){//移除超过尺寸的项
                continue;
            }
            canvasSizes.add(canvasSize);
        }
        // A click recomputes the layer count instead of reading the displayed one. Zero or less
        // shows a memory warning and keeps the dialog open. Otherwise the size is confirmed at 300
        // DPI and saved as pixel mode (1), so the next open starts in pixels with this size.
        TemplateAdapter adapter = new TemplateAdapter(activity, canvasSizes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CanvasSize canvasSize = (CanvasSize) v.getTag();
                //判断此宽高设备还能否新建多图层
                if (computeMaxLayers(activity, canvasSize.width, canvasSize.height) <= 0) {
                    ToastHelper.show(R.string.cant_create_draft_no_enough_memory, ToastHelper.ToastType.WARNING);
                }else{
                    listener.onSizeConfirmed(canvasSize.width, canvasSize.height, 300);
                    saveRecentSize(canvasSize.width, canvasSize.height, 300, 1);
                    dismiss();
                }

            }
        });
        sizeTemplateList.setAdapter(adapter);
    }

    /**
     * Works on whichever field is passed despite the parameter name; length-mode text is never
     * cut, so decimals like "123.45" survive.
     */
    private void truncateInput(EditText heightInput, CharSequence s, int limit) {
        if (pixelMode && s.length() > limit) {
            //重置
            heightInput.setText(s.subSequence(0, limit));
        }
    }

    /**
     * 切换单位后的尺寸
     */
    private SizeResult readSizeValues(boolean pixelMode) {
        // The argument is the unit being converted to: true reads the inputs as length values and
        // computes pixels, false reads them as pixels and computes one-decimal lengths. Both unit
        // fields are filled when errorCode stays 0.
        SizeResult sizeResult = new SizeResult();
        sizeResult.usePixels = pixelMode;
        String dpiText = dpiInput.getText().toString();
        // errorCode 1 means the DPI is empty or not an integer; width and height are then not
        // read.
        if (dpiText.isEmpty()) {
            sizeResult.errorCode = 1;
            return sizeResult;
        }

        int dpi;
        try {
            dpi = Integer.valueOf(dpiText);
        } catch (NumberFormatException e) {
            sizeResult.errorCode = 1;
            return sizeResult;
        }

        if (pixelMode) {
            //像素单位
            String widthText = widthInput.getText().toString();
            try {
                sizeResult.cmWidth = Float.valueOf(widthText);
                // Length to pixels: 210 at 300 DPI gives round(210/25.4*300) = round(2480.3) =
                // 2480.
                sizeResult.pixelWidth = Math.round(sizeResult.cmWidth * 1.0f / inchToMm * dpi);
            } catch (NumberFormatException e) {
                // errorCode 2, but the height is still parsed; the failed side keeps its default
                // of 0.
                sizeResult.errorCode = 2;
            }

            String heightText = heightInput.getText().toString();
            try {
                sizeResult.cmHeight = Float.valueOf(heightText);
                sizeResult.pixelHeight = Math.round(sizeResult.cmHeight * 1.0f / inchToMm * dpi);
            } catch (NumberFormatException e) {
                sizeResult.errorCode = 2;
            }

        } else {
            //厘米单位
            String widthText = widthInput.getText().toString();
            try {
                sizeResult.pixelWidth = Integer.valueOf(widthText);
                // Pixels to length, rounded through numberFormat to one decimal: 2480 at 300 DPI
                // gives 209.97, formatted as "210" and parsed back as 210.0.
                sizeResult.cmWidth = Float.valueOf(numberFormat.format(sizeResult.pixelWidth * 1.0f * inchToMm / dpi));
            } catch (NumberFormatException e) {
                // Integer.valueOf rejects decimal text, so switching length text such as "210.5"
                // back to pixels fails here with errorCode 2.
                sizeResult.errorCode = 2;
            }

            String heightText = heightInput.getText().toString();
            try {
                sizeResult.pixelHeight = Integer.valueOf(heightText);
                sizeResult.cmHeight = Float.valueOf(numberFormat.format(sizeResult.pixelHeight * 1.0f * inchToMm / dpi));
            } catch (NumberFormatException e) {
                sizeResult.errorCode = 2;
            }
        }
        return sizeResult;

    }

    /**
     * Writes four preference entries. The last argument is 1 for pixels and 2 for length, and
     * bindViews treats any value other than 1 as length mode on the next open.
     */
    private void saveRecentSize(float width, float height, int dpi, int pixelMode) {
        PrefsHelper.setFloat(StringDecoder.decode(""), width);
        PrefsHelper.setFloat(StringDecoder.decode(""), height);
        PrefsHelper.setInt(StringDecoder.decode(""), dpi);
        PrefsHelper.setInt(StringDecoder.decode(""), pixelMode);
    }

    /**
     * which follows the spinner order, 0 for pixels and 1 for length; choosing the current mode
     * does nothing and leaves the text untouched.
     */
    private void switchUnit(int which) {

        SizeResult result = null;
        // The flag flips before conversion, so readSizeValues receives the target unit and
        // updateSizeLabel shows the new unit's bounds.
        if (pixelMode && which == 1) {
            pixelMode = false;
            widthInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            heightInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            result = readSizeValues(pixelMode);
            updateSizeLabel();
        } else if (!pixelMode && which == 0) {
            pixelMode = true;
            widthInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            result = readSizeValues(pixelMode);
            updateSizeLabel();
        }

        // When conversion fails, for example with an empty width, the mode has still changed but
        // the fields keep their old text.
        if (result != null && result.errorCode == 0) {
            // The watchers are detached so the programmatic rewrite does not run their trimming
            // and layer updates; validation and the preset label are refreshed explicitly below.
            widthInput.removeTextChangedListener(widthWatcher);
            heightInput.removeTextChangedListener(heightWatcher);
            if (result.usePixels) {
                widthInput.setText(result.pixelWidth + "");
                heightInput.setText(result.pixelHeight + "");
            } else {
                // Float concatenation always shows a fraction, for example "210.0", which
                // updatePresetLabel can still match against an integer preset.
                widthInput.setText(result.cmWidth + "");
                heightInput.setText(result.cmHeight + "");
            }

            validateInput(widthInput, false);
            validateInput(heightInput, false);

            updatePresetLabel();
            widthInput.addTextChangedListener(widthWatcher);
            heightInput.addTextChangedListener(heightWatcher);
        }

    }

    /**
     * errorCode 0 means both sizes converted, 1 means the DPI is missing or invalid, and 2 means
     * width or height failed to parse.
     */
    private static class SizeResult {
        boolean usePixels;
        int pixelWidth;
        int pixelHeight;

        float cmWidth;
        float cmHeight;
        int errorCode = 0;
    }

    /**
     * Restores the last saved size, DPI and unit, builds the themed backgrounds, and finds every
     * view; it must run before bindListeners and initTemplateList use these fields.
     */
    private void bindViews(View rootView) {
        // The defaults are 300 DPI and pixel mode; width and height fall back to
        // savedWidth/savedHeight when nothing is stored.
        int lastAddedDpi = PrefsHelper.getInt2(StringDecoder.decode(""), 300);
        int lastAddedPixelMode = PrefsHelper.getInt2(StringDecoder.decode(""), 1);
        float lastAddedWidth = PrefsHelper.getFloat2(StringDecoder.decode(""), savedWidth);
        float lastAddedHeith = PrefsHelper.getFloat2(StringDecoder.decode(""), savedHeight);
        // pixelMode is restored before any parsing, so the watchers, validation and labels read
        // the saved text in its saved unit.
        pixelMode = lastAddedPixelMode == 1;
        normalTextColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.normal_text_color).data;
        boldTextColor = ThemeUtils.resolveAttrFromContext(activity, R.attr.bold_text_color).data;
        warningColor = getResources().getColor(R.color.orangered);
        sureButton = rootView.findViewById(R.id.sure_btn);
        int radius = SmartUtil.dp2px(8f);
        sureButton.setBackgroundDrawable(ThemeDrawables.createAccentButtonState(activity, radius));
        widthInput = (EditText) rootView.findViewById(R.id.width_textinput);
        widthInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        String widthText;
        if (lastAddedPixelMode == 1) {
            // Pixel mode truncates the stored float to an int, while length mode formats it to one
            // decimal, for example 209.97 becomes "210".
            widthText = (int) lastAddedWidth + "";
        } else {
            widthText = numberFormat.format(lastAddedWidth);
        }
        widthInput.setText(widthText);
        widthInput.setSelection(widthText.length());
        heightInput = (EditText) rootView.findViewById(R.id.height_textinput);
        heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        String heightText;
        if (lastAddedPixelMode == 1) {
            heightText = (int) lastAddedHeith + "";
        } else {
            heightText = numberFormat.format(lastAddedHeith);
        }
        heightInput.setText(heightText);
        heightInput.setSelection(heightText.length());
        dpiInput = (EditText) rootView.findViewById(R.id.dpi_textinput);
        dpiInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        dpiInput.setText(lastAddedDpi + "");
        dpiInput.setSelection(String.valueOf(lastAddedDpi).length());
        maxLayerText = (TextView) rootView.findViewById(R.id.max_layer_tv);
        // Needs both inputs and maxLayerText assigned, which is why it comes right after them.
        updateMaxLayer();

        sizeSettingLayout = rootView.findViewById(R.id.size_setting_layout);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        helpButton = (ImageView) rootView.findViewById(R.id.size_help);
        sizeTemplateLayout = rootView.findViewById(R.id.size_templet_layout);
        titleView = (TextView) rootView.findViewById(R.id.titleView);
        canvasTempletView = rootView.findViewById(R.id.canvas_templet_view);
        sizeTemplateList = (RecyclerView) rootView.findViewById(R.id.size_templet_rv);
        canvasTempletPicture = rootView.findViewById(R.id.canvas_templet_tupian);
        presetLayout = rootView.findViewById(R.id.preset_layout);
        int roundCornerRadius = SmartUtil.dp2px(4);
        presetLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(roundCornerRadius,
                ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
        widthLayout = rootView.findViewById(R.id.width_layout);
        heightLayout = rootView.findViewById(R.id.height_layout);
        int cornerRadius = SmartUtil.dp2px(4);
        widthLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(cornerRadius,
                ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
        heightLayout.setBackground(ThemeDrawables.createSolidRoundedDrawable(cornerRadius,
                ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
        widthUnit = rootView.findViewById(R.id.width_unit);
        widthUnit
                .setBackground(ThemeDrawables.createSolidRoundedDrawable(cornerRadius,
                        ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
        sizeLimitsText = (TextView) rootView.findViewById(R.id.size_limits);
        // Computes minCm/maxCm from the restored DPI; validateInput in length mode depends on
        // these, and until then they are 0.
        updateSizeLabel();

        dpiLayout = rootView.findViewById(R.id.dpi_layout);
        dpiLayout
                .setBackground(ThemeDrawables.createSolidRoundedDrawable(cornerRadius,
                        ThemeUtils.resolveAttrFromContext(context, R.attr.replied_comment_bg).data));
        TextView ppiLimitsText = (TextView) rootView.findViewById(R.id.dpi_limits);
        ppiLimitsText.setText(String.format(getString(R.string.ppi_str), minDpi, maxDpi));

        unitSpinner = (Spinner) rootView.findViewById(R.id.unit_spinner);
        // The order of the two entries defines the which value passed to switchUnit.
        String[] items = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_title_layout1, items);
        adapter.setDropDownViewResource(R.layout.item_maodian);
        unitSpinner.setAdapter(adapter);
        // Set before the listener is attached; a later selection callback for this same index
        // finds the mode unchanged and does nothing.
        if (lastAddedPixelMode == 1) {
            unitSpinner.setSelection(0);
        } else {
            unitSpinner.setSelection(1);
        }

        // Tapping the unit box opens the spinner's drop-down.
        widthUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSpinner.performClick();
            }
        });

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int which, long id) {
                switchUnit(which);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // All presets are at 300 DPI, so updatePresetLabel can only match them when the DPI field
        // reads 300.
        presets = new ArrayList<>();
        presets.add(new Preset(StringDecoder.decode(""), 210, 297, 300));
        presets.add(new Preset(StringDecoder.decode(""), 148, 210, 300));
        presets.add(new Preset(StringDecoder.decode(""), 105, 148, 300));
        presets.add(new Preset(StringDecoder.decode(""), 182, 257, 300));
        presets.add(new Preset(StringDecoder.decode(""), 128, 182, 300));
        presets.add(new Preset(StringDecoder.decode(""), 100, 148, 300));

        presetText = rootView.findViewById(R.id.preset_tv);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The host activity is stored here because the view-building code needs it, and attachment
     * always precedes onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
    }

    /**
     * Reports a back press or outside tap to the listener when one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Sets the window width from getDialogWidth each time the dialog starts, and lets the height
     * wrap its content.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Routes clicks for the pane switch, back, help, confirm and picture-template views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.canvas_templet_view: {
                //进入设置界面
                sizeSettingLayout.setVisibility(View.VISIBLE);
                sizeTemplateLayout.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.VISIBLE);
                helpButton.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.back: {
                //退回上一个界面
                sizeSettingLayout.setVisibility(View.INVISIBLE);
                sizeTemplateLayout.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                helpButton.setVisibility(View.GONE);
            }
            break;
            // Opens the help page in a web view with the stored address constant.
            case R.id.size_help: {
                //打开帮助页面
                WebViewActivity.launch(context, "", StringConstants.sixthValue);

            }
            break;
            // The guard order matters: updateMaxLayer also refreshes the displayed count, and a
            // zero count, a null listener or any out-of-range field stops the confirmation and
            // keeps the dialog open.
            case R.id.sure_btn: {
                //获取目前的尺寸
                if (listener == null || updateMaxLayer() <= 0 || !validateInput(widthInput, false) || !validateInput(heightInput, false) || !validateInput(dpiInput, true)) {
                    //不符合标准则不返回
                    return;
                }
                //获取目前的dpi
                int dpi = Integer.valueOf(dpiInput.getText().toString());
                // Pixel mode passes the typed integers through unchanged and saves them as mode 1.
                if (pixelMode) {
                    try {
                        int widthPixel = Integer.valueOf(widthInput.getText().toString());
                        int heightPixel = Integer.valueOf(heightInput.getText().toString());
                        listener.onSizeConfirmed(widthPixel, heightPixel, dpi);
                        saveRecentSize(widthPixel, heightPixel, dpi, 1);
                        dismiss();
                    } catch (NumberFormatException ignored) {

                    }
                } else {
                    //统一取到像素值才回调
                    SizeResult result = readSizeValues(true);
                    // In length mode readSizeValues(true) converts the typed values; for example,
                    // 210 x 297 at 300 DPI becomes 2480 x 3508 pixels.
                    if (result.errorCode != 0) {
                        return;
                    }
                    listener.onSizeConfirmed(result.pixelWidth, result.pixelHeight, dpi);
                    // The length values, not the pixels, are saved with mode 2, so the next open
                    // shows the same text in length mode.
                    saveRecentSize(result.cmWidth, result.cmHeight, dpi, 2);
                    dismiss();

                }
            }
            break;
            // Non-VIP users go through checkVipPermission, and only a true result forwards to the
            // listener; the login callbacks only show toasts.
            case R.id.canvas_templet_tupian: {
                //图片画布模板
                if (isVip) {
                    if (listener != null) {
                        listener.onPictureTemplateSelected();
                    }
                } else {
                    boolean canClick = LoginHelper.getInstance()
                            .checkVipPermission(getActivity(), LoginHelper.RESIDENT_OPT.DEFAULT,
                                    new LoginHelper.LoginCallback2() {

                                        @Override
                                        public void onLoginStart() {
                                        }

                                        @Override
                                        public void onLoginSuccess(LoginResult result) {
                                            ToastHelper.show(R.string.get_person_info_success, ToastHelper.ToastType.SUCCESS);
                                        }

                                        @Override
                                        public void onLoginFailed(String failReason) {
                                            ToastHelper.show(R.string.get_person_info_failed, ToastHelper.ToastType.ERROR);
                                        }
                                    }, AppState.loginUser.getVipId(), true);
                    if (canClick) {
                        if (listener != null) {
                            listener.onPictureTemplateSelected();
                        }
                    }
                }

            }
        }
    }

    /**
     * 像素单位下截断超长的输入
     */
    private void trimInput(EditText heightInput, Editable s, int limitCount) {
        // Edits the Editable in place and then calls setText, which fires the watchers again with
        // text already within the limit; for example, "12345" becomes "1234".
        if (pixelMode && s.length() > limitCount) {
            //截取
            s.delete(limitCount, s.length());
            heightInput.setText(s);
            //新的光标所在位置
            heightInput.setSelection(s.length());
        }
    }

    /**
     * Returns a quarter of the device's total RAM in bytes; for example, 4 GiB total gives a
     * budget of 1 GiB.
     */
    public static long getMemoryBudget(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return (long) (0.25 * memoryInfo.totalMem);
    }

    /**
     * One preset size: width and height in length units, plus the DPI to apply.
     */
    private static class Preset {
        String name;
        int width;
        int height;
        int dpi;

        public Preset(String name, int width, int height, int dpi) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }
    }

    /**
     * Derives the length bounds from the pixel bounds and the DPI. For example, minPixels 100 at
     * 300 DPI gives 100/300*25.4 ≈ 8.5. The bounds are formatted to one decimal and parsed back so
     * they match the displayed label.
     */
    private void updateSizeLabel() {
        //按照目前的dpi计算尺寸范围
        String dpiText = dpiInput.getText().toString();
        // An empty or non-integer DPI leaves the previous bounds and label in place.
        if (!dpiText.isEmpty()) {
            try {
                int dpi = Integer.valueOf(dpiText);
                String widthcm = numberFormat.format((minPixels * 1.0f) / dpi * inchToMm);
                String hightcm = numberFormat.format((maxPixels * 1.0f) / dpi * inchToMm);
                minCm = Float.valueOf(widthcm);
                maxCm = Float.valueOf(hightcm);
                if (pixelMode) {
                    sizeLimitsText.setText(String.format(getString(R.string.size_str), minPixels, maxPixels));
                } else {
                    sizeLimitsText.setText(String.format(getString(R.string.cm_size_str), widthcm, hightcm));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Returns the number of extra layers memory allows for the typed size. It returns 0 for empty,
     * unparsable or out-of-range input, and in those early returns the displayed count is not
     * updated; only a completed calculation rewrites maxLayerText.
     */
    private int updateMaxLayer() {
        String widthText = widthInput.getText().toString();
        String heightText = heightInput.getText().toString();
        int maxLayers = 0;
        if (TextUtils.isEmpty(widthText) || TextUtils.isEmpty(heightText)) {
            return 0;
        }
        if (pixelMode) {
            try {
                int newWidth = Integer.valueOf(widthText);
                int newHeight = Integer.valueOf(heightText);
                //首先判断当前宽度和高度合规不合规，不合规也不需要设置了
                if (newWidth < minPixels || newWidth > maxPixels) {
                    return maxLayers;
                }
                if (newHeight < minPixels || newHeight > maxPixels) {
                    return maxLayers;
                }
                //计算内存足够最多可以打开多少张图层
                maxLayers = Math.max(computeMaxLayers(activity, newWidth, newHeight), 0);
            } catch (NumberFormatException e) {
                return maxLayers;
            }
        } else {
            //转换成px
            SizeResult sizePixelResult = readSizeValues(true);
            if (sizePixelResult.errorCode != 0) {
                return maxLayers;
            }
            //首先判断当前宽度和高度合规不合规，不合规也不需要设置了
            if (sizePixelResult.pixelWidth < minPixels) {
                return maxLayers;
            }
            if (sizePixelResult.pixelWidth > maxPixels) {
                return maxLayers;
            }
            if (sizePixelResult.pixelHeight < minPixels || sizePixelResult.pixelHeight > maxPixels) {
                return maxLayers;
            }
            //计算内存足够最多可以打开多少张图层
            maxLayers = Math.max(computeMaxLayers(activity, sizePixelResult.pixelWidth, sizePixelResult.pixelHeight), 0);
        }
        maxLayerText.setText(maxLayers + "");
        // A zero count is shown in the warning colour, which also blocks the confirm button.
        if (maxLayers == 0) {
            maxLayerText.setTextColor(warningColor);
        } else {
            maxLayerText.setTextColor(normalTextColor);
        }
        return maxLayers;
    }

    /**
     * Checks one field against DPI, pixel or length bounds, selected by the dpi flag and
     * pixelMode. It recolours the field and returns whether it passed.
     */
    private boolean validateInput(EditText editText, boolean dpi) {
        String s = editText.getText().toString();
        // Empty text returns false without changing the colour.
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            float min, max, value;
            if (dpi) {
                min = minDpi;
                max = maxDpi;
                value = Integer.valueOf(s);
            } else {
                if (pixelMode) {
                    min = minPixels;
                    max = maxPixels;
                    value = Integer.valueOf(s);
                } else {
                    min = minCm;
                    max = maxCm;
                    value = Float.valueOf(s);
                }
            }
            // Both bounds are inclusive: DPI 10 and 600 pass, while 5 turns the field to the
            // warning colour and returns false.
            if (value >= min && value <= max) {
                editText.setTextColor(boldTextColor);
                return true;
            } else {
                editText.setTextColor(warningColor);
                return false;
            }
        } catch (NumberFormatException e) {
            editText.setTextColor(warningColor);
            return false;
        }
    }

    /**
     * Shows the matching preset's description only in length mode with all three fields filled;
     * otherwise, or with no match, it shows the generic label.
     */
    private void updatePresetLabel() {
        String widthText = widthInput.getText().toString();
        String heightText = heightInput.getText().toString();
        String dpiText = dpiInput.getText().toString();
        if (widthText.isEmpty() || heightText.isEmpty() || dpiText.isEmpty() || pixelMode) {
            presetText.setText(getString(R.string.preset_size));
            return;
        }
        try {
            float width = Float.valueOf(widthText);
            float height = Float.valueOf(heightText);
            int dpi = Integer.valueOf(dpiText);
            for (Preset preset : presets) {
                // The parsed floats are compared with the integer presets, so "210.0", "297" and
                // "300" match a 210 x 297 preset at 300 DPI.
                if (preset.dpi == dpi && preset.height == height && preset.width == width) {
                    presetText.setText(String.format(getString(R.string.preset_str), preset.name, preset.width, preset.height, preset.dpi));
                    return;
                }
            }
            presetText.setText(getString(R.string.preset_size));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Layers that fit at 4 bytes per pixel minus PaintView.INIT_LAYER_NUM. For example, a 1 GiB
     * budget at 1080x1920 gives 1073741824/8294400 = 129 before the subtraction. The result can be
     * negative, so callers clamp it or check for <= 0.
     */
    public static int computeMaxLayers(Context context, int width, int height) {
        //最大可以创建的图层数量
        long maxLayersCount = getMemoryBudget(context) / (width * height * 4);
        int maxLayers = (int) (maxLayersCount - PaintView.INIT_LAYER_NUM);
        return maxLayers;
    }

    /**
     * Sets the template list's base side and its screen-sized entry.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Used by the watchers, validation, layer count, template filter and length bounds.
     */
    public void setMinPixels(int minPixels) {
        this.minPixels = minPixels;
    }

    public void setMaxPixels(int maxPixels) {
        this.maxPixels = maxPixels;
    }

    /**
     * Starting width when no size has been saved to preferences yet.
     */
    public void setSavedWidth(int savedWidth) {
        this.savedWidth = savedWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setSavedHeight(int savedHeight) {
        this.savedHeight = savedHeight;
    }

    /**
     * One template row; the fourth value passed in is the layer count from computeMaxLayers, and
     * the adapter shows it as that count.
     */
    private static class CanvasSize {
        public String name;
        public int width;
        public int height;
        public int dpi;

        public CanvasSize(String name, int width, int height, int dpi) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.dpi = dpi;
        }
    }

    /**
     * Shows the filtered templates; every row shares one click listener that reads the CanvasSize
     * from the row's tag.
     */
    private static class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private Context context;
        private ArrayList<CanvasSize> items;
        private View.OnClickListener itemListener;

        public TemplateAdapter(Context context, ArrayList<CanvasSize> items, View.OnClickListener onClickListener) {
            this.context = context;
            this.items = items;
            this.itemListener = onClickListener;
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
            CanvasSize canvasSize = items.get(position);
            holder.titleText.setText(String.format(ResourceHelper.getString(R.string.canvas_size_item_desc), canvasSize.name));
            holder.descText.setText(String.format(ResourceHelper.getString(R.string.canvas_size_item_desc1), canvasSize.width, canvasSize.height));
            holder.countText.setText(canvasSize.dpi + "");
            // Rebinding replaces the tag, so a recycled row reports the size it currently shows.
            holder.itemView.setTag(canvasSize);
        }

        @NonNull
        @Override
        public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.canvas_templete_item, parent, false);
            return new TemplateViewHolder(itemView, itemListener);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows.
            return items == null ? 0 : items.size();
        }

    }

    private static class TemplateViewHolder extends RecyclerView.ViewHolder {
        //标题名称
        private TextView titleText;
        private TextView descText;
        //图层数量
        private TextView countText;

        private TemplateViewHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            titleText = itemView.findViewById(R.id.desc);
            descText = itemView.findViewById(R.id.desc1);
            countText = itemView.findViewById(R.id.layout_count);
            // The shared listener is attached once per created view; binding only changes the tag
            // it reads.
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * The preset row layout's root must itself be a TextView, because the constructor casts
     * itemView to one.
     */
    static class PresetViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public PresetViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }
    }
}
