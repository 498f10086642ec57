/*
 * Builds a themed rule dialog once, at construction, and offers guarded show and dismiss calls.
 * initView() paints rounded backgrounds resolved from theme attributes and wires the button to
 * dismiss. show() sizes and centres the window right after showing it. Both methods do nothing
 * while the activity is finishing or destroyed.
 */
package net.evretro.pandapaint.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;

/**
 * 等级规定弹窗
 */
public class LevelRuleDialog {
    private Dialog dialog;
    private Activity activity;

    public LevelRuleDialog( Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_level_rule_dailog, null, false);
        Button getItBtn = view.findViewById(R.id.get_it_btn);
        RelativeLayout mBgView=view.findViewById(R.id.bg_view);
        // The inner panel and the root both get the same 8 dp rounded fill from the item_clor
        // attribute, so their corners match.
        mBgView.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(activity, R.attr.item_clor).data));
        view.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(activity, R.attr.item_clor).data));
        getItBtn.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(activity, R.attr.rating_test_btn_bg_color).data));
        getItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog = new Dialog(activity,R.style.DialogThemeRoundCorner);
        // Neither the back press nor an outside tap closes the dialog, so the user leaves through
        // the button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                // Dismissal is skipped while the activity is finishing or destroyed, so the call
                // does nothing then.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void show() {
        if (dialog != null) {
            // A second show() while the dialog is visible does nothing.
            if (!dialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
                int WindowWidth = DensityUtils2.getScreenWidth(activity);
                int WindowHeight = DensityUtils2.getScreenHeight(activity);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is the screen width minus twice dpToPx(20), capped at 1080 px. For
                // example, a 1080 px screen with dpToPx(20) = 60 gives 960.
                lp.width = Math.min(WindowWidth- DensityUtils2.dpToPx(20) * 2,1080);
                // The height likewise leaves twice dpToPx(100) and is capped at 1920. A 2340 px
                // screen with dpToPx(100) = 300 gives 1740.
                lp.height = Math.min(WindowHeight-DensityUtils2.dpToPx(100)*2,1920);
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
        }
    }

}
