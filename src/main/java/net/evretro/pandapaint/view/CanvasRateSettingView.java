/*
 * A panel that lets the user pick a canvas aspect ratio. After inflation it routes clicks on three
 * ratio views and a close view to its own onClick. The close view hides the panel. Each ratio view
 * calls the matching method on the one registered OnRateSelectedListener. show and hide only
 * switch visibility between VISIBLE and GONE.
 */
package net.evretro.pandapaint.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.R;

public class CanvasRateSettingView extends LinearLayout implements View.OnClickListener {
    /**
     * Null until setCanvasRateSettingViewEventListener is called. While it is null, onClick
     * ignores ratio clicks, and only the close view still works.
     */
    OnRateSelectedListener canvasRateSettingViewEventListener;
    View mCloseView;
    View mRate16_9View;
    View mRate1_1View;
    View mRate4_3View;

    public interface OnRateSelectedListener {
        void onRate16To9Selected();

        void onRate4To3Selected();

        void onRate1To1Selected();
    }

    public CanvasRateSettingView(Context context) {
        super(context);
    }

    public CanvasRateSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasRateSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CanvasRateSettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mRate16_9View = findViewById(R.id.rate_16_9);
        this.mRate4_3View = findViewById(R.id.rate_4_3);
        this.mRate1_1View = findViewById(R.id.rate_1_1);
        this.mCloseView = findViewById(R.id.close);

        this.mRate16_9View.setOnClickListener(this);
        this.mRate4_3View.setOnClickListener(this);
        this.mRate1_1View.setOnClickListener(this);
        this.mCloseView.setOnClickListener(this);
    }

    public void setCanvasRateSettingViewEventListener(OnRateSelectedListener onRateSelectedListener) {
        this.canvasRateSettingViewEventListener = onRateSelectedListener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void onClick(View v) {
        // The close view is checked first by identity, so it hides the panel even with no
        // listener. Other views dispatch by id: a tap on rate_1_1 calls onRate1To1Selected. A
        // ratio choice leaves the panel visible, so the listener must call hide if it wants the
        // panel gone.
        if (v.equals(this.mCloseView)) {
            setVisibility(GONE);
        } else if (this.canvasRateSettingViewEventListener != null) {
            switch (v.getId()) {
                case R.id.rate_16_9:
                    this.canvasRateSettingViewEventListener.onRate16To9Selected();
                    return;
                case R.id.rate_1_1:
                    this.canvasRateSettingViewEventListener.onRate1To1Selected();
                    return;
                case R.id.rate_4_3:
                    this.canvasRateSettingViewEventListener.onRate4To3Selected();
                    return;
                default:
                    return;
            }
        }
    }
}
