/*
 * Lets the user pick a new width and height for the canvas or the image, then returns the chosen
 * geometry to the caller. A caller runs launch, which stores a CanvasSizeChangeParams in the
 * static pendingParams and passes the change mode as an int extra. initView reads that mode and
 * binds the views, and initData uses those views while it takes and clears pendingParams. Slider
 * moves come in through the BrushSettingListener callbacks, which sync the other side when the
 * ratio is locked, pass crop amounts to the effect view and recolour the values by isSizeAllowed;
 * typed values go through a dialog that checks them the same way. Confirming in the top bar packs
 * the sizes and the effect view's source and destination values into a CanvasSizeChangeRet result.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.CanvasSizeChangeRet;
import net.evretro.pandapaint.paint.CanvasSizeChangeEffectView;
import net.evretro.pandapaint.paint.manager.CacheManager;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;

/**
 * Listens to both size sliders; the source view passed to each callback is compared with
 * widthSetting to tell which side moved.
 */
public class CavansSizeChangeActivity extends BaseActivity implements BrushSettingView.BrushSettingListener {
    /**
     * Layer count supplied by the caller: isSizeAllowed needs computeMaxLayers to reach at least
     * this, and it scales the texture memory estimate.
     */
    private int layerLimit;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_cavans_size_change);
    }

    /**
     * Inputs handed over through the static pendingParams instead of the intent, so sourceBitmap
     * travels as a plain object reference.
     */
    public static class CanvasSizeChangeParams {
        public int oldWidth;
        public int oldHeight;
        public Bitmap sourceBitmap;
        public int startX;
        public int startY;
        public int maxSize;
        public int minSize;
        public int layerLimit;
    }

    /**
     * Written by launch and read once by initData, which sets it back to null; starting the
     * activity without launch, or after the field was cleared, makes initData finish immediately.
     */
    public static CanvasSizeChangeParams pendingParams;

    /**
     * Read from the intent in initView; mode 1 hides the anchor row and sets the image flag in the
     * result.
     */
    private int changeMode;  //变换模式 0表示画布大小  1表示图片大小
    private CheckBox fixRatioCheckBox;
    private BrushSettingView widthSetting;
    private BrushSettingView heightSetting;
    private CanvasSizeChangeEffectView effectView;
    private boolean keepRatio;
    /**
     * Width divided by height, captured when the lock is switched on or a typing dialog opens;
     * 1200x800 gives 1.5.
     */
    private float aspectRatio;

    private View anchorLayout;
    private Spinner anchorSpinner;
    // 当前对话框输入的目标宽高
    private int newWidth, newHeight;
    private int minSize, maxSize;
    /**
     * Gate for the dialog's confirm button: set to false by empty, out-of-range or disallowed
     * input and to true only after isSizeAllowed passes.
     */
    private boolean sizeValid;
    // 对应宽高文字的颜色
    private int normalTextColor;
    private int warningTextColor;
    private int oldWidth, oldHeight;
    /**
     * Float width and height shared by preview and submit; only clampTargetSize writes them, and
     * callers round the values themselves.
     */
    private float[] targetSize = new float[2];
    private Bitmap sourceBitmap;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without parameters from launch there is nothing to resize, so the screen closes at once.
        CanvasSizeChangeParams params = pendingParams;
        if (params == null) {
            finish();
            return;
        }
        oldWidth = params.oldWidth;
        oldHeight = params.oldHeight;
        sourceBitmap = params.sourceBitmap;
        maxSize = params.maxSize;
        minSize = params.minSize;
        layerLimit = params.layerLimit;
        effectView.init(sourceBitmap, oldWidth, oldHeight, 5, changeMode);
        widthSetting.setupInfo(null, ResourceHelper.getString(R.string.width_str1), minSize, maxSize, 0, BrushSettingView.SettingType.SIZE, 1, this, true);
        heightSetting.setupInfo(null, ResourceHelper.getString(R.string.height_str1), minSize, maxSize, 0, BrushSettingView.SettingType.SIZE, 1, this, true);
        // Progress is set as the offset above minSize; with minSize 16 and an old width of 1024
        // the width slider gets progress 1008.
        widthSetting.setProgressValue(oldWidth - minSize);
        heightSetting.setProgressValue(oldHeight - minSize);
        // Cleared once consumed, so each later launch must supply fresh parameters and the static
        // field no longer holds the bitmap.
        pendingParams = null;

        String[] spinnerArray = getResources().getStringArray(R.array.canvas_maodian);
        ArrayAdapter<String> maodianAdapter = new ArrayAdapter<>(this, R.layout.item_export_format, spinnerArray);
        maodianAdapter.setDropDownViewResource(R.layout.item_maodian);

        anchorSpinner.setAdapter(maodianAdapter);
        anchorSpinner.setSelection(4);
        anchorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected list position goes straight to the effect view, which uses it to
                // place the preview.
                effectView.setMaodian(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-clamps the slider values before deciding; an unchanged size only shows an
                // info toast and leaves the result unset.
                clampTargetSize();
                int w = Math.round(targetSize[0]);
                int h = Math.round(targetSize[1]);
                if (w == oldWidth && h == oldHeight) {
                    ToastHelper.show(R.string.canvas_size_not_change,
                            ToastHelper.ToastType.INFO);
                    return;
                }
                // Checked again with toasts on, so a size that became disallowed is reported here
                // rather than returned.
                if (isSizeAllowed(w, h, true)) {
                    Intent intent = new Intent();
                    CanvasSizeChangeRet ret = new CanvasSizeChangeRet();
                    ret.oldWidth = oldWidth;
                    ret.oldHeight = oldHeight;
                    ret.width = w;
                    ret.height = h;
                    ret.srcX = effectView.getmSrcX();
                    ret.srcY = effectView.getmSrcY();
                    ret.srcWidth = effectView.getmSrcWidth();
                    ret.srcHeight = effectView.getmSrcHeight();
                    ret.dstX = effectView.getmDstX();
                    ret.dstY = effectView.getmDstY();
                    // True only in image mode; canvas mode sends false.
                    ret.image = changeMode == 1;
                    intent.putExtra(StringDecoder.decode(""), ret);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });


    }

    @Override
    protected void bindListener() {
        // The lambda ignores its arguments because onAspectLockChanged reads the checkbox state
        // itself.
        fixRatioCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAspectLockChanged(null));
    }

    /**
     * 校验目标尺寸是否允许创建画布
     *
     * @param w   目标宽度
     * @param h   目标高度
     * @param showToast 不允许时是否弹 Toast 提示
     * @return true 允许创建,false 不允许
     */
    private boolean isSizeAllowed(int w, int h, boolean showToast) {
        // 1. 单边尺寸上限
        if (w > maxSize || w < minSize || h > maxSize || h < minSize) {
            // An out-of-range side is rejected without a toast, even when showToast is true.
            return false;
        }

        // 2. 可用图层数上限
        int maxPixel = CanvasRateView.computeMaxLayers(this, w, h);
        // Rejects when no layer fits at this size or fewer layers fit than layerLimit.
        if (maxPixel <= 0 || maxPixel < layerLimit) {
            if (showToast) {
                ToastHelper.show(R.string.current_layer_count_exceed,
                        ToastHelper.ToastType.WARNING);
            }
            return false;
        }


        //纹理总缓存
        long totalTexMem = (long) (oldWidth * oldHeight + w * h) * 4 * layerLimit;
        // The estimate is the sum of old and new areas times 4 times layerLimit, allowed up to
        // maxCacheSize plus 50 MiB; old 1000x1000, new 2000x1000 and 10 layers give 120,000,000.
        if(totalTexMem > CacheManager.maxCacheSize + 50L * 1024L * 1024L){
            if (showToast) {
                ToastHelper.show(R.string.current_layer_cache_exceed,
                        ToastHelper.ToastType.WARNING);

            }
            return false;
        }


        return true;
    }

    /**
     * 把两个滑块的值限制在 [minSize,maxSize] 之间后写入 targetSize，供预览和提交共用。
     */
    private void clampTargetSize() {
        // Slider values are read as floats and clamped without rounding.
        float x = widthSetting.getValue();
        float y = heightSetting.getValue();
        if (x < minSize) {
            x = minSize;
        } else if (x > maxSize) {
            x = maxSize;
        }
        if (y < minSize) {
            y = minSize;
        } else if (y > maxSize) {
            y = maxSize;
        }
        targetSize[0] = x;
        targetSize[1] = y;
    }




    @Override
    public void onValueInputRequested(BrushSettingView source) {
        // Decides which side the dialog edits; the hint and the prefilled text follow from this.
        boolean isWidth = widthSetting.equals(source);
        clampTargetSize();
        newWidth = Math.round(targetSize[0]);
        newHeight = Math.round(targetSize[1]);
        // The ratio is refreshed from the current sliders, so a locked ratio in the dialog follows
        // the present shape rather than the shape at lock time.
        aspectRatio = targetSize[0] * 1.f / targetSize[1];
        // Starts valid because the prefilled text is the current, already accepted size.
        sizeValid = true;

        View et_dialog = LayoutInflater.from(this).inflate(
                R.layout.view_edit_nick, null, false);
        CompatibalTextInputLayut layut = et_dialog.findViewById(R.id.layout_text);
        final EditText et_ = layut.getEditText();
        String hint = String.format(getString(isWidth ? R.string.width_str : R.string.height_str), minSize, maxSize);
        layut.setHint(hint);
        layut.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_.getLayoutParams().height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60.0F);
        // Prefills the current rounded size and puts the cursor at its end.
        String num = Math.round(isWidth ? targetSize[0] : targetSize[1]) + "";
        et_.setText(num);
        et_.setSelection(num.length());
        et_.setSingleLine(true);
        et_.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Input is cut to its first 4 characters as it is typed.
                if (charSequence.length() > 4) {
                    CharSequence charSequence1 = charSequence.subSequence(0, 4);
                    et_.setText(charSequence1);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty text counts as invalid and shows the warning colour.
                if (!TextUtils.isEmpty(editable.toString())) {
                    if (editable.length() > 4) {
                        editable.delete(4, editable.length());
                        et_.setText(editable);
                        et_.setSelection(editable.length());
                    }
                    int size = Integer.parseInt(editable.toString());
                    // Out-of-range numbers mark the input invalid and keep the last accepted width
                    // and height.
                    if (size < minSize || size > maxSize) {
                        sizeValid = false;
                        et_.setTextColor(warningTextColor);
                        return;
                    }

                    // Starts from the last accepted pair, so the side not being typed keeps its
                    // value when the ratio is unlocked.
                    int newW = newWidth, newH = newHeight;
                    if (isWidth) {
                        newW = Math.round(size);
                        if (keepRatio) {
                            // The other side is derived from the refreshed ratio; with ratio 1.5 a
                            // typed width of 900 gives height 600.
                            newH = Math.round(size / aspectRatio);
                        }
                    } else {
                        newH = Math.round(size);
                        if (keepRatio) {
                            newW = Math.round(size * aspectRatio);
                        }
                    }
                    // Only recolours the text; the watcher never shows a toast.
                    if (isSizeAllowed(newW, newH, false)) {
                        sizeValid = true;
                        newWidth = newW;
                        newHeight = newH;
                        et_.setTextColor(normalTextColor);
                    } else {
                        sizeValid = false;
                        et_.setTextColor(warningTextColor);
                    }
                } else {
                    sizeValid = false;
                    et_.setTextColor(warningTextColor);
                }

            }
        });

        final CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // Title chosen by which side is edited.
        builder.setTitle(StringDecoder.decode(isWidth ? "" : ""));
        builder.setCustomView(et_dialog);

        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Invalid input closes the dialog without touching the sliders.
                if (sizeValid) {
                    // The listener is detached while the slider is moved by code and then
                    // reattached, so onValueChanged does not run again for this programmatic
                    // update.
                    widthSetting.setEventListner(null);
                    widthSetting.setProgressFromBrushValue(newWidth);
                    widthSetting.setEventListner(CavansSizeChangeActivity.this);
                    // The effect view gets the shrink amount and the new width; old 1000 and new
                    // 800 give 200 and 800, and growing gives a negative amount.
                    effectView.setTailorX(oldWidth - newWidth, newWidth);

                    heightSetting.setEventListner(null);
                    heightSetting.setProgressFromBrushValue(newHeight);
                    heightSetting.setEventListner(CavansSizeChangeActivity.this);
                    effectView.setTailorY(oldHeight - newHeight, newHeight);
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();

    }

    @Override
    public void onTrackingStarted(BrushSettingView source) {
    }

    @Override
    public void onValueChanging(BrushSettingView source, float value) {
    }

    @Override
    public void onValueChanged(BrushSettingView source, float value) {
        // 根据拖动的滑块计算新的宽高，锁定比例时同步另一边并限制在 [minSize,maxSize] 内
        int w = -1, h = -1;
        if (widthSetting.equals(source)) {
            if (keepRatio) {
                // With ratio 2.0 a width of 600 gives height 300, and both are used as they are
                // when the height stays in range.
                float tmpValueH = value / aspectRatio;
                if (!(tmpValueH > maxSize) && !(tmpValueH < minSize)) {
                    w = Math.round(value);
                    h = Math.round(tmpValueH);

                } else {
                    // When the derived side leaves the range it is pinned to the bound and the
                    // dragged side is recomputed from it to keep the ratio; with ratio 2.0, min 16
                    // and a width of 20, height becomes 16 and width 32.
                    if ((tmpValueH > maxSize)) {
                        tmpValueH = maxSize;
                    } else {
                        tmpValueH = minSize;
                    }
                    h = Math.round(tmpValueH);
                    w = Math.round(aspectRatio * tmpValueH);

                }

            } else {
                w = Math.round(value);
            }
        } else {

            if (keepRatio) {
                // Mirror of the width branch, deriving width from the dragged height.
                float tmpValueW = value * aspectRatio;
                if (!(tmpValueW > maxSize) && !(tmpValueW < minSize)) {
                    w = Math.round(tmpValueW);
                    h = Math.round(value);

                } else {
                    if ((tmpValueW > maxSize)) {
                        tmpValueW = maxSize;
                    } else {
                        tmpValueW = minSize;
                    }
                    w = Math.round(tmpValueW);
                    h = Math.round(tmpValueW / aspectRatio);
                }
            } else {
                h = Math.round(value);
            }
        }
        if (w != -1) {
            // Programmatic slider moves run with the listener detached so they do not call back
            // into this method.
            widthSetting.setEventListner(null);
            widthSetting.setProgressFromBrushValue(w);
            widthSetting.setEventListner(CavansSizeChangeActivity.this);
            effectView.setTailorX(oldWidth - w, w);
        }
        if (h != -1) {
            heightSetting.setEventListner(null);
            heightSetting.setProgressFromBrushValue(h);
            heightSetting.setEventListner(CavansSizeChangeActivity.this);
            effectView.setTailorY(oldHeight - h, h);
        }
        // Colours are decided from the synced, clamped slider values, not from the raw drag value.
        clampTargetSize();
        int curW = Math.round(targetSize[0]);
        int curH = Math.round(targetSize[1]);
        if (isSizeAllowed(curW, curH, false)) {
            widthSetting.setValueTextColor(normalTextColor);
            heightSetting.setValueTextColor(normalTextColor);

        } else {
            widthSetting.setValueTextColor(warningTextColor);
            heightSetting.setValueTextColor(warningTextColor);
        }


    }

    @Override
    public void onAspectLockChanged(BrushSettingView source) {
        // Locking captures the current clamped ratio; unlocking only clears the flag and leaves
        // aspectRatio as it was.
        if (fixRatioCheckBox.isChecked()) {
            keepRatio = true;
            clampTargetSize();
            aspectRatio = targetSize[0] * 1.f / targetSize[1];
        } else {
            keepRatio = false;
        }
    }

    public static void launch(Activity activity, CanvasSizeChangeParams params, int requestCode, int changeMode) {
        // The params must be stored before the intent is started, since initData reads them
        // instead of reading the intent.
        pendingParams = params;
        Intent intent = new Intent(activity, CavansSizeChangeActivity.class);
        intent.putExtra(StringDecoder.decode(""), changeMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView() {
        // Mode defaults to 0, canvas size, when the extra is missing.
        changeMode = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setTitle(changeMode == 0 ? R.string.canvas_size_change : R.string.image_size_change);
        effectView = findViewById(R.id.effect_view);
        widthSetting =
                findViewById(R.id.xtailor_seekb);
        heightSetting =
                findViewById(R.id.ytailor_seekb);

        anchorLayout = findViewById(R.id.maodianlayout);
        anchorSpinner = findViewById(R.id.spinner_maodian);

        fixRatioCheckBox = findViewById(R.id.checkBox_fixWH);
        fixRatioCheckBox.setChecked(false);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (fixRatioCheckBox.getLayoutParams());
        // Image mode hides the anchor row with INVISIBLE, which keeps its space; canvas mode
        // aligns the ratio checkbox to the parent's right edge.
        if (changeMode == 1) {
            anchorLayout.setVisibility(View.INVISIBLE);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // The normal colour comes from the theme attribute, and the warning colour from a fixed
        // colour resource.
        normalTextColor = ThemeUtils.resolveAttrFromContext(this, R.attr.item_text_color).data;
        warningTextColor = getResources().getColor(R.color.orangered);
    }

}
