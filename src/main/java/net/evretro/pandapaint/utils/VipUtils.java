/*
 * Gates member-only features and shows member badges, reading the logged-in user from AppState. A
 * vipId below 1 means not a member, 1–2 gets the gold badge and 3 or more the year badge. The
 * badges are static and stay null until loadVipDrawables has run.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jpeng.jptabbar.DensityUtils;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.VipCenterActivity;
import net.evretro.pandapaint.common.AppState;

public class VipUtils {

    /**
     * For ids below 1 it shows the upsell dialog and returns false, so callers can stop the
     * action.
     */
    public static boolean requireVip(Activity ctx, int userVipId) {
        if (userVipId < 1) {
            VipUtils.showVipDialog(ctx);
            return false;
        } else {
            return true;
        }
    }

    public static void showVipDialog(Activity ctx) {
        new AlertDialog.Builder(ctx)
                .setCancelable(true)
                .setTitle(R.string.hint)
                .setMessage(R.string.memeber_func_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button opens the member center. Cancel only dismisses the
                        // dialog.
                        VipCenterActivity.start(ctx);
                    }
                })
                .create()
                .show();
    }

    public static int getMultiPicLimit() {
        // Non-members, and members without a package, get a limit of 5. Otherwise the package's
        // own limit applies.
        if (AppState.loginUser.getVipId() < 1 || AppState.loginUser.getVipPackage() == null) {
            return 5;
        } else return AppState.loginUser.getVipPackage().getMultiPic();
    }

    private static Drawable goldDrawable;
    private static Drawable yearDrawable;

    public static boolean isVip() {
        return AppState.loginUser.getVipId() > 0;
    }

    public static void setVipCompoundDrawable(TextView tv, int vipId) {
        if (tv == null) {
            return;
        }
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(DensityUtils.dp2px(DrawApplication.getInstance(), 3));
        // Puts the badge at the right end of the text. For non-members the drawable is null, which
        // clears it.
        tv.setCompoundDrawables(null, null, VipUtils.getVipDrawable(vipId), null);
    }

    public static void setVipIcon(ImageView iv, int vipId) {
        if (iv == null) {
            return;
        }
        if (vipId >= 1) {
            Drawable bmp = VipUtils.getVipDrawable(vipId);
            iv.setVisibility(View.VISIBLE);
            iv.setImageDrawable(bmp);
        } else {
            iv.setVisibility(View.GONE);
            iv.setImageDrawable(null);
        }
    }

    public static Drawable getVipDrawable(int vipId) {
        if (vipId >= 1) {
            if (vipId >= 3) {
                return yearDrawable;
            } else {
                return goldDrawable;
            }
        }
        return null;
    }

    /**
     * Scales both badges to a height of 16dp while keeping their aspect ratio.
     * setCompoundDrawables uses these bounds as they are. Example: a 60×20 source with a 48px
     * target height gives a width of 144.
     */
    public static void loadVipDrawables(Context ctx) {
        goldDrawable = ctx.getResources().getDrawable(R.drawable.vip_gold);
        yearDrawable = ctx.getResources().getDrawable(R.drawable.vip_year);

        int width = goldDrawable.getIntrinsicWidth();
        int height = goldDrawable.getIntrinsicHeight();
        int yearWidth = yearDrawable.getIntrinsicWidth();
        int yearHeight = yearDrawable.getIntrinsicHeight();
        int targetHeight = AndroidUtils.dpToPx(16);
        int targetWidth = (int) (width * 1f / height * targetHeight);
        goldDrawable.setBounds(0, 0, targetWidth, targetHeight);
        yearDrawable.setBounds(0, 0, (int) (yearWidth * 1f / yearHeight * targetHeight), targetHeight);
    }
}
