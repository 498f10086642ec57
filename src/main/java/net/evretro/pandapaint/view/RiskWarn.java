/*
 * A rounded banner showing a risk warning and a close icon. Construction inflates the layout and
 * applies the style used in private messages. setDisplayType can then switch to the flat, padded
 * work-detail style, and tapping the icon hides the whole banner.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ruffian.library.widget.RFrameLayout;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;

public class RiskWarn extends RFrameLayout {

    /**
     * Values accepted by setDisplayType; any other value leaves the style unchanged.
     */
    public static final int TYPE_IM = 100;  //显示在私信页面
    public static final int TYPE_WORK_DETAIL = 101; //显示在详情页面
    private TextView tvTip;

    private ImageView ivClose;

    public RiskWarn(Context context) {
        super(context);
        init();
    }

    public RiskWarn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RiskWarn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        // Inflates straight into this layout, so tvTip and ivClose are looked up on this view.
        inflate(getContext(), R.layout.layout_risk_warn, this);
        int color = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.leave_message_tips_bg_color).data;
        // Theme colour and 8dp corners are set at construction, so TYPE_IM only re-applies the
        // default style.
        getHelper().setBackgroundColorNormal(color);
        getHelper().setCornerRadius(DensityUtils2.dpToPx(8.0F));
        tvTip = (TextView) findViewById(R.id.tv_tip);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {  //关闭后消失
            @Override
            public void onClick(View v) {
                // Hides the banner with GONE so it takes no space; nothing in this class shows it
                // again.
                RiskWarn.this.setVisibility(View.GONE);
            }
        });
    }


    public void setDisplayType(int type) {
        //显示在消息页面
        if (type == TYPE_IM) {
            getHelper().setCornerRadius(DensityUtils2.dpToPx(8.0F));
            int color = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.leave_message_tips_bg_color).data;
            getHelper().setBackgroundColorNormal(color);
        } else if (type == TYPE_WORK_DETAIL) {//显示在作品详情页面
            // Only the work-detail style shows the close icon explicitly; otherwise its visibility
            // is what the layout sets.
            ivClose.setVisibility(View.VISIBLE);
            int padding = DensityUtils2.dpToPx(5.0F);
            getHelper().setCornerRadius(0.0F);
            getHelper().setBackgroundColorNormal(Color.parseColor(StringDecoder.decode("")));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvTip.getLayoutParams();
            // The tip text gets 15dp on the left and 10dp at top and bottom, all multiples of the
            // 5dp unit, plus a 40dp right margin.
            params.setMargins(padding * 3, padding * 2, DensityUtils2.dpToPx(40.0F), padding * 2);
        }
    }


    public void setRiskText(String msg) {
        tvTip.setText(msg);
    }
}
