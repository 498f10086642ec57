/*
 * Points users without the needed level to the resident answering page. openUserWebView opens that
 * page directly. showUpgradeDialog offers a two-button dialog whose confirm button opens the same
 * page. showChatDisabledToast shows a warning toast when private messages are blocked.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.dialog.CommonDialog;

/**
 * 等级不够时的提示：升级（答题成为居民）网页、提示对话框、私信受限提示
 */
public class UpgradePrompts {

    /** 升级答题页 */
    private static final String UPGRADE_PAGE = StringConstants.baseUrl + "resident";

    /**
     * Opens UPGRADE_PAGE, built from the app's base URL, in WebViewActivity.
     */
    public static void openUserWebView(Context context) {
        WebViewActivity.launch(context, "", UPGRADE_PAGE);
    }

    /**
     * @param finishActivity 关闭对话框后是否结束 activity
     */
    public static void showUpgradeDialog(final Activity activity, int messageId, final boolean finishActivity) {
        // Both buttons finish the activity when finishActivity is true; confirm first opens the
        // upgrade page and then finishes.
        CommonDialog.Builder builder = new CommonDialog.Builder(activity);
        builder.setTitle(R.string.please_upload_to_resident);
        builder.setMessage(messageId);
        builder.setCancelButton(R.string.quit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        builder.setConfirmButton(R.string.go_to_answer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserWebView(activity);
                if (finishActivity) {
                    activity.finish();
                }
            }
        });
        builder.build().show();
    }

    public static void showChatDisabledToast() {
        // Goes through ToastHelper, so nothing shows unless ToastHelper.init has already run.
        ToastHelper.show(R.string.need_level2_to_send_msg, ToastHelper.ToastType.WARNING);
    }
}
