/*
 * Provides a color editing panel that links a ColorPickerView with three BrushSettingView sliders
 * and shows the original color beside the color being edited. The palette index read at
 * construction sets the slider meaning: mode 0 uses hue, saturation and value scaled to large
 * integer ranges, and any other mode uses red, green and blue from 0 to 255. onFinishInflate wires
 * the views and a shared slider listener. initPickColor, which seeds the picker and both panels
 * from originColor, must therefore run after inflation and after setOriginColor. A change from
 * either the picker or the sliders updates newColor, the new color panel and the optional
 * ColorChangeListener.
 */
package net.evretro.pandapaint.view.palette;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.BrushSettingView;

public class ColorSettingView extends LinearLayout implements ColorPickerView.OnColorChangedListener {
    private int originColor;
    private View old_color_panel;
    private View new_color_panel;
    private BrushSettingView h_setting;
    private BrushSettingView s_setting;
    private BrushSettingView v_setting;
    private int newColor;
    private ColorPickerView mColorPicker;
    private BrushSettingView.BrushSettingListener listner;
    private View.OnClickListener addColorListner;
    private ImageView addColorIV;
    private ColorChangeListener onColorChangeListener;

    /**
     * Read once per instance, so later palette changes do not switch an existing panel between HSV
     * and RGB.
     */
    private int mColorMode = ColorPaletteManager.getInstance().getPaletteIndex();

    public interface ColorChangeListener {
        void onColorChange(int color);
    }

    /**
     * Read by the slider listener. onColorChanged clears it while pushing values into the sliders,
     * so a slider callback fired then updates the panels but does not set the picker again.
     */
    private boolean shouldSetColorOnProgressChange = true;

    public ColorSettingView(Context context) {
        super(context);
    }

    public ColorSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ColorSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getNewColor() {
        return newColor;
    }

    public int getOriginColor() {
        return originColor;
    }

    public boolean hasChangeColor(){
        return this.newColor != this.originColor;
    }

    public void initPickColor() {
        // The casts below need the panel backgrounds that onFinishInflate sets, so this must
        // follow inflation.
        mColorPicker.setColor(originColor, true);
        ((GradientDrawable)old_color_panel.getBackground()).setColor(originColor);
        ((GradientDrawable)new_color_panel.getBackground()).setColor(originColor);
        h_setting.setEventListner(listner);
        s_setting.setEventListner(listner);
        v_setting.setEventListner(listner);
    }

    @Override
    public void onColorChanged(int color, float hue, float sat, float val) {
        ((GradientDrawable)new_color_panel.getBackground()).setColor(color);
        newColor = color;
        if (this.onColorChangeListener != null){
            this.onColorChangeListener.onColorChange(newColor);
        }

        // keep the sliders in sync without feeding the change back into the picker
        shouldSetColorOnProgressChange = false;
        if (mColorMode == 0) {
            // Converts the picker's values to slider units with the same factors that
            // onValueChanged divides by.
            h_setting.setProgressValue((int) (hue * 5000000f));
            s_setting.setProgressValue((int) (sat * 20000000f));
            v_setting.setProgressValue((int) (val * 20000000f));
        } else {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            h_setting.setProgressValue(red);
            s_setting.setProgressValue(green);
            v_setting.setProgressValue(blue);
        }
        shouldSetColorOnProgressChange = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mColorPicker = (ColorPickerView)findViewById(R.id.color_pick_view);
        // A stored stroke width of zero selects the circular picker; any other value selects the
        // square one.
        if (ColorPaletteManager.getInstance().getStrokeWidth() == 0) {
            mColorPicker.setType(ColorPickerView.ColorPickerViewType.CIRCLE);
        }else{
            mColorPicker.setType(ColorPickerView.ColorPickerViewType.SQUARE);
        }
        mColorPicker.setSelected(true);
        old_color_panel = findViewById(R.id.old_color_panel);
        addColorIV = (ImageView)findViewById(R.id.addColor);
        addColorIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen color is passed on as the view's tag: the edited color if it differs
                // from the original, otherwise the original.
                if (addColorListner != null){
                    if (hasChangeColor()){
                        v.setTag(newColor);
                    } else {
                        v.setTag(originColor);
                    }
                    addColorListner.onClick(v);
                }
            }
        });

        float radius = SmartUtil.dp2px(4);
        old_color_panel.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{radius, radius
                , 0f, 0, 0, 0, radius, radius}, 0));
        new_color_panel= this.findViewById(R.id.new_color_panel);
        new_color_panel.setBackground(ThemeDrawables.createRoundedDrawable(new float[]{0f, 0, radius, radius
                , radius, radius, 0, 0}, 0));
        findViewById(R.id.color_panel).setBackground(ThemeDrawables.createSolidStrokeDrawable(SmartUtil.dp2px(4), 0
                , 1, ThemeUtils.resolveAttrFromContext(getContext(), R.attr.all_line_gray).data));
        h_setting = (BrushSettingView) findViewById(R.id.h_setting);
        s_setting = (BrushSettingView) findViewById(R.id.s_setting);
        v_setting = (BrushSettingView) findViewById(R.id.v_setting);
        int marginBottom = SmartUtil.dp2px( 0);
        h_setting.setMarginBottom(marginBottom);
        s_setting.setMarginBottom(marginBottom);
        v_setting.setMarginBottom(marginBottom);
        String hName = StringDecoder.decode(mColorMode == 0 ? "" : "");
        String sName = StringDecoder.decode(mColorMode == 0 ? "" : "");
        String vName = StringDecoder.decode(mColorMode == 0 ? "" : "");
        // Hue in degrees times 5,000,000 reaches 1,800,000,000 at 360, which is below the int
        // limit; saturation and value from 0 to 1 map to 0 to 20,000,000. For example, hue 180
        // sits at 900,000,000.
        int hMax = mColorMode == 0 ? 1800000000 : 255;
        int sMax = mColorMode == 0 ? 20000000 : 255;
        int vMax = mColorMode == 0 ? 20000000 : 255;
        // A local copy captured by the listener below, fixed at the value it had when inflation
        // ran.
        int mColorMode = this.mColorMode;

        listner = new BrushSettingView.BrushSettingListener() {
            @Override
            public void onValueChanging(BrushSettingView view, float value) {

            }

            @Override
            public void onValueChanged(BrushSettingView view, float value) {
                // Rebuilds the color from all three sliders, not just the one that moved, so each
                // change yields a complete color.
                float h = h_setting.getValue();
                float s = s_setting.getValue();
                float v = v_setting.getValue();

                int color;
                if (mColorMode == 0) {
                    // Example: slider values 900,000,000, 20,000,000 and 10,000,000 give hue 180,
                    // saturation 1 and value 0.5, a half-bright cyan.
                    float hue = h / 5000000f;
                    float satu = s / 20000000f;
                    float valu = v / 20000000f;
                    color = Color.HSVToColor(255, new float[]{hue, satu, valu});

                    if (shouldSetColorOnProgressChange) {
                        mColorPicker.setColor(hue, satu, valu);
                    }
                } else {
                    // In RGB mode the slider values are used directly as channels, always fully
                    // opaque.
                    color = Color.argb(255, (int) h, (int) s, (int) v);

                    if (shouldSetColorOnProgressChange) {
                        mColorPicker.setColor(color,false);
                    }
                }

                ((GradientDrawable) new_color_panel.getBackground()).setColor(color);
                newColor = color;
                if (ColorSettingView.this.onColorChangeListener != null){
                    ColorSettingView.this.onColorChangeListener.onColorChange(newColor);
                }
            }

            @Override
            public void onTrackingStarted(BrushSettingView view) {

            }

            @Override
            public void onTrackingStopped(BrushSettingView view) {

            }

            @Override
            public void onReset() {

            }
        };

        // Each slider starts at 0 with its mode's range and shares the one listener, which reads
        // all three sliders whichever one fires.
        h_setting.setupInfo(null, hName, 0, hMax, 0
                , BrushSettingView.SettingType.DEFAULT, 1f, listner);
        s_setting.setupInfo(null, sName, 0, sMax, 0
                , BrushSettingView.SettingType.DEFAULT, 1f, listner);
        v_setting.setupInfo(null, vName, 0, vMax, 0
                , BrushSettingView.SettingType.DEFAULT, 1f, listner);


        // Registered last, after the sliders are found, since onColorChanged writes to them.
        mColorPicker.setOnColorChangedListener(this);
    }

    /**
     * Stores the value only; neither the panel nor the picker is updated.
     */
    public void setNewColor(int newColor) {

        this.newColor = newColor;
    }

    public void setOriginColor(int originColor) {

        this.originColor = originColor;
    }

    public void setAddColorListener(OnClickListener listener) {

        this.addColorListner = listener;
        // The button is made visible only if inflation has already found it; before that, the call
        // just stores the listener.
        if (addColorIV != null) {
            addColorIV.setVisibility(VISIBLE);
        }
    }

    public void setOnColorChangeListener(ColorChangeListener listner) {

        this.onColorChangeListener = listner;
    }
}
