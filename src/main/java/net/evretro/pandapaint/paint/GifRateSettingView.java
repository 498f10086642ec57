/*
 * A popup for the GIF frame rate, built on a BrushSettingView slider in FRAME_RATE mode inside a
 * ShadowLayout. show makes it visible and sets the slider to a given rate. While the slider is
 * dragged, each value goes out through onRateChanged; the close button sends onRateCancel and the
 * sure button sends onRateConfirmed with the slider's current value. Either button then hides the
 * popup. Every callback is skipped when no RateSettingListener is set.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lihang.ShadowLayout;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.BrushSettingView;

public class GifRateSettingView
        extends ShadowLayout
{
    private View mCloseView;
    private View mSureView;
    private BrushSettingView mRateSettingView;
    private RateSettingListener mGifRateSettingViewEvent;

    public GifRateSettingView(Context context) {
        super(context);
    }

    public GifRateSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GifRateSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        findViewById(R.id.gif_rate_content).setBackground(
                ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8),
                        ThemeUtils.resolveAttrFromContext(context,R.attr.bg_draw_top).data));

        mRateSettingView = ((BrushSettingView)findViewById(R.id.rate_setting));
        mCloseView = findViewById(R.id.close);
        mSureView = findViewById(R.id.sure);
        // The local names are inherited from brush setup; here they only supply the slider's setup
        // arguments.
        float chordLength = 1.0F;
        float brushMaxDiameter = 24.0F;
        int perTouchPos = 0;
        // Of the slider callbacks, only onValueChanging is forwarded. The confirmed value is read
        // from getValue() when sure is pressed, not taken from onValueChanged.
        this.mRateSettingView.setupInfo(null,
                getResources().getString(R.string.rate_setting_word),
                1.0F, brushMaxDiameter,
                perTouchPos,
                BrushSettingView.SettingType.FRAME_RATE,
                chordLength,
                new BrushSettingView.BrushSettingListener()
                {
                    @Override
                    public void onTrackingStarted(BrushSettingView seekBar) {}

                    @Override
                    public void onTrackingStopped(BrushSettingView seekBar) {}

                    @Override
                    public void onValueChanging(BrushSettingView seekBar, float progress)
                    {
                        if (GifRateSettingView.this.mGifRateSettingViewEvent != null) {
                            // Progress is truncated to an int, so 12.7 is reported as 12.
                            GifRateSettingView.this.mGifRateSettingViewEvent.onRateChanged((int)progress);
                        }
                    }

                    @Override
                    public void onValueChanged(BrushSettingView seekBar, float value) {}

                    @Override
                    public void onReset() {}
                });
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.close:
                        if (GifRateSettingView.this.mGifRateSettingViewEvent != null) {
                            // Cancel only notifies the listener; putting back the earlier rate is
                            // the listener's job.
                            GifRateSettingView.this.mGifRateSettingViewEvent.onRateCancel();
                        }
                        GifRateSettingView.this.setVisibility(GONE);
                        break;
                    case R.id.sure:
                        float value = GifRateSettingView.this.mRateSettingView.getValue();
                        if (GifRateSettingView.this.mGifRateSettingViewEvent != null) {
                            GifRateSettingView.this.mGifRateSettingViewEvent.onRateConfirmed((int)value);
                        }
                        GifRateSettingView.this.setVisibility(GONE);
                }
            }
        };
        this.mCloseView.setOnClickListener(onClickListener);
        this.mSureView.setOnClickListener(onClickListener);
    }

    public void setGifRateSettingViewEvent(RateSettingListener event)
    {
        this.mGifRateSettingViewEvent = event;
    }

    /**
     * The popup is made visible before the slider is set to value.
     */
    public void show(int value)
    {
        setVisibility(VISIBLE);
        this.mRateSettingView.setProgressFromBrushValue(value);
    }

    /**
     * onRateChanged can fire many times before a single onRateConfirmed or onRateCancel ends the
     * session.
     */
    public static abstract interface RateSettingListener
    {
        public abstract void onRateConfirmed(int value);

        public abstract void onRateCancel();

        public abstract void onRateChanged(int value);
    }
}
