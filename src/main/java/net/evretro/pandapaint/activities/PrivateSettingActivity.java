/*
 * Lets the logged-in user view and change five privacy settings: who may start a chat, plus four
 * on/off switches. initData fills the switches and the chat level from the cached profile in
 * AppState.loginUser, and when no entry says otherwise every switch is on and the chat level is 1.
 * The chat-level row opens a single-choice dialog that changes the level only on confirm. The top
 * bar's right text calls saveSettings, which sends all five values in one batch request and, on
 * success, merges the same values back into the cached profile.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

public class PrivateSettingActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.layout_chat_level)
    View layout_chat_level;
    @BindView(R.id.tv_chat_level)
    TextView tv_chat_level;

    @BindView(R.id.topBar)
    TopBar topBar;

    @BindView(R.id.switch_show_fans)
    SwitchCompat switch_show_fans;

    @BindView(R.id.switch_show_focus)
    SwitchCompat switch_show_focus;

    @BindView(R.id.switch_show_topic)
    SwitchCompat switch_show_topic;

    @BindView(R.id.switch_recommend_work)
    SwitchCompat switch_recommend_work;

    // 聊天级别
    // 1. 所有人都可以聊，2 只允许我关注的人
    private int chatLevel;
    /**
     * Holds the choice while the dialog is open; it is copied into chatLevel only when the
     * positive button is pressed, so dismissing the dialog leaves chatLevel unchanged.
     */
    private int pendingChatLevel;

    /**
     * Set before the request and cleared in both callbacks; while it is true, saveSettings shows a
     * warning and returns without sending.
     */
    private boolean submitting = false;

    private void saveSettings() {
        if (submitting) {
            ToastHelper.showToast(R.string.submiting_data_please_wait, ToastHelper.ToastType.WARNING);
            return;
        }
        submitting = true;
        showBaseLoadingDialog();
        // Types and values are parallel lists, so values at index i is the setting for types at
        // index i. For example, type 6 pairs with "1" when switch_show_fans is on. onSuccess
        // relies on this same order when it rebuilds the profile.
        ArrayList<Integer> types = new ArrayList<>();
        types.add(5);
        types.add(6);
        types.add(7);
        types.add(8);
        types.add(9);

        ArrayList<String> values = new ArrayList<>();
        values.add(String.valueOf(chatLevel));
        // Switch states are sent as 1 for on and 2 for off, the same codes initData reads back.
        values.add(String.valueOf(switch_show_fans.isChecked() ? 1 : 2));
        values.add(String.valueOf(switch_show_focus.isChecked() ? 1 : 2));
        values.add(String.valueOf(switch_show_topic.isChecked() ? 1 : 2));
        values.add(String.valueOf(switch_recommend_work.isChecked() ? 1 : 2));
        FansHelper.updateAttentionBatch(types, values, new ResultCallback<ResultBase, String>() {
            @Override
            public void onFailure(String msg) {
                submitting = false;
                dismissBaseLoadingDialog();
                String error = getString(R.string.save_album_failed);
                // The server message is added only when it is non-empty; otherwise the generic
                // failure text is shown alone.
                if (!TextUtils.isEmpty(msg)) {
                    error += StringDecoder.decode("XA==") + msg;
                }
                ToastHelper.showMessage(error, ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onSuccess(ResultBase result) {
                submitting = false;
                dismissBaseLoadingDialog();
                ToastHelper.showToast(R.string.save_succ, ToastHelper.ToastType.SUCCESS);

                // Builds one profile item per type from the lists that were just sent, so the
                // cached user matches the saved values without fetching the profile again.
                ArrayList<HHUser.UserPrivateItem> profile = new ArrayList<>();
                for (int i = 0 ; i < types.size(); ++i) {
                    HHUser.UserPrivateItem item = new HHUser.UserPrivateItem();
                    item.setType(types.get(i));
                    item.setVal(values.get(i));
                    profile.add(item);
                }
                // 更新缓存
                AppState.loginUser.combineProfile(profile);
            }
        });
    }

    private void updateChatLevelText() {
        // Any level other than 1 is shown with the followed-people text.
        if (chatLevel == 1) {
            tv_chat_level.setText(R.string.all_people);
        } else {
            tv_chat_level.setText(R.string.focus_people);
        }
    }

    private void showChatLevelDialog() {
        // Resets the pending value on each opening, so a choice from an earlier cancelled dialog
        // does not carry over.
        pendingChatLevel = chatLevel;
        String[] items = new String[]{getString(R.string.all_people), getString(R.string.focus_people)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.private_chat_level);
        // The checked index is chatLevel minus 1, so level 1 checks the first item and level 2 the
        // second. Tapping an item only records which + 1 in pendingChatLevel.
        builder.setSingleChoiceItems(items, pendingChatLevel - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pendingChatLevel = which + 1;
            }
        });
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatLevel = pendingChatLevel;
                updateChatLevelText();
            }
        });
        builder.show();
    }

    @Override
    protected void bindListener() {
        layout_chat_level.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        ArrayList<HHUser.UserPrivateItem> userProfile = AppState.loginUser.getProfile();
        // 默认值
        switch_show_fans.setChecked(true);
        switch_show_focus.setChecked(true);
        switch_show_topic.setChecked(true);
        switch_recommend_work.setChecked(true);
        chatLevel = 1;

        // Profile entries override the defaults. Types 6 to 9 can only turn a switch off, when the
        // value is 2, and type 5 sets the chat level and its label. Null entries are skipped.
        if (userProfile != null) {
            for (HHUser.UserPrivateItem item : userProfile) {
                if (item == null) continue;
                int type = item.getType();
                // Values are stored as strings and parsed here; a non-numeric value throws
                // NumberFormatException.
                int val = Integer.parseInt(item.getVal());
                if (type == 5) {
                    chatLevel = val;
                    updateChatLevelText();
                } else if (type == 6) {
                    if (val == 2) switch_show_fans.setChecked(false);
                } else if (type == 7) {
                    if (val == 2) switch_show_focus.setChecked(false);
                } else if (type == 8) {
                    if (val == 2) switch_show_topic.setChecked(false);
                } else if (type == 9) {
                    if (val == 2) switch_recommend_work.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void initView() {
        // Saving happens only from the top bar's right text; changing a switch or the chat level
        // sends nothing until then.
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        topBar.setRightTextBgRoundCorner();
    }

    @Override
    public void onClick(View v) {
        // Only the chat-level row is registered with this listener, in bindListener.
        if (v.getId() == R.id.layout_chat_level) {
            showChatLevelDialog();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_private_setting);
    }
}
