/*
 * Shows a modal dialog when the IM session ends. The intent type picks the message: 1 means kicked
 * off, any other value means the signature expired. Relogin reloads the dictionary and then logs
 * in to IM, and posts a failed OptionItem if loading fails while still logged out. Exit posts
 * IMExitEvent. Both buttons finish the activity.
 */
package net.evretro.pandapaint.im.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.IMExitEvent;
import net.evretro.pandapaint.event.OptionItem;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * IM用户状态页面
 */
public class IMUserStatusActivity extends BaseActivity {

    private int statusType;

    /**
     * Maps UI mode ordinals to dialog styles. ROSE reuses the pink style and any unknown mode
     * falls back to the blue style.
     */
    @Override
    public int getThemeIdByUiMode(int uiMode) {
        if (uiMode == UiMode.DEFAULT.ordinal())
            return R.style.IM_Status_Activity_Style;
        else if (uiMode == UiMode.NIGHT.ordinal())
            return R.style.IM_Status_Activity_Style_Night;
        else if (uiMode == UiMode.PINK.ordinal())
            return R.style.IM_Status_Activity_Style_Pink;
        else if (uiMode == UiMode.BLUE.ordinal())
            return R.style.IM_Status_Activity_Style_Blue;
        else if (uiMode == UiMode.GREEN.ordinal())
            return R.style.IM_Status_Activity_Style_Green;
        else if (uiMode == UiMode.ROSE.ordinal())
            return R.style.IM_Status_Activity_Style_Pink;
        else
            return R.style.IM_Status_Activity_Style_Blue;
    }

    @Override
    protected void bindListener() {

    }

    //根据IM用户状态弹出提示对话框
    private void showStatusDialog(int type) {
        // Clears the stored user signature before the dialog appears, so whichever button is
        // pressed, the old signature is gone.
        Dictionary.DictionaryStore.setUserSig(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceHelper.getString(R.string.hint))
                .setMessage(ResourceHelper.getString(type == 1 ? R.string.im_be_kick_off : R.string.im_sig_expired))
                .setCancelable(false)
                .setPositiveButton(ResourceHelper.getString(R.string.im_relogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DictionaryLoader.getInstance().load(new ListenerHost.Listener() {
                            @Override
                            public void onSuccess(Object data) {
                                IMManager.getInstance().login(null);
                            }

                            @Override
                            public void onError(String msg) {
                                if (!IMManager.getInstance().isLoggedIn())
                                    EventBus.getDefault().post(new OptionItem(false, null, 0));
                            }
                        });
                        // Finishes right after starting the load. The listener can run after the
                        // activity is gone, so it touches only the IM singleton and EventBus.
                        finish();
                    }
                })
                .setNegativeButton(ResourceHelper.getString(R.string.im_exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EventBus.getDefault().post(new IMExitEvent());
                        finish();
                    }
                });

        builder.create().show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra defaults to 1, which shows the kicked-off message.
        statusType = getIntent().getIntExtra(StringDecoder.decode(""), 1);
        showStatusDialog(statusType);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_imuser_status);
    }
}
