/*
 * Settings screen for a one-to-one chat: it shows the peer's alias or name and a round avatar,
 * toggles pinning and muting, opens the profile or report screen, and clears local history. launch
 * puts the peer id, name and avatar URL into the intent, and init reads them back into fields that
 * the other methods use. Pin and mute state live in ConversationStore, keyed by the logged-in
 * user's id and the chat id; initData reads them into the switches and each toggle writes them
 * back at once. A successful history clear sets RESULT_OK for the caller, which started this
 * screen with startActivityForResult.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.im.support.ConversationStore;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.ReportActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

/**
 * 私聊聊天设置页面
 */
public class C2cChatSettingActivity extends BaseActivity implements View.OnClickListener {

    private TopBar topBar;
    private MaskImageView avatarView;
    private TextView nameView;
    private View userView;
    /**
     * Peer user id as a string; it must be numeric, since onClick parses it with Integer.valueOf.
     */
    private String chatId;
    private String chatName;
    private String avatarUrl;
    private RelativeLayout reportLayout;
    private RelativeLayout clearLayout;
    private SwitchCompat topSwitch;
    private SwitchCompat notReceiveSwitch;

    public static void launch(Activity activity, String userId, String chatName, String avatarUrl, int requestCode) {
        Intent intent = new Intent(activity, net.evretro.pandapaint.im.ui.group.manager.C2cChatSettingActivity.class);
        intent.putExtra(StringDecoder.decode(""), userId);
        intent.putExtra(StringDecoder.decode(""), chatName);
        intent.putExtra(StringDecoder.decode(""), avatarUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Removes only the messages stored on this device for the C2C conversation with chatId; the
     * loading dialog is dismissed in both callbacks.
     */
    private void deleteLocalHistory() {
        // 清除本地聊天记录
        showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.deleting));
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, chatId);
        if (conversation != null) {
            conversation.deleteLocalMessage(new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    dismissBaseLoadingDialog();
                    ToastHelper.showToastRes(R.string.operation_fail, ToastHelper.ToastType.ERROR);
                }

                @Override
                public void onSuccess() {
                    dismissBaseLoadingDialog();
                    // RESULT_OK is set only after a successful delete, so the caller's
                    // onActivityResult sees it only then.
                    setResult(RESULT_OK);
                    ToastHelper.showToastRes(R.string.delete_success, ToastHelper.ToastType.SUCCESS);
                }
            });
        }
    }

    @Override
    protected void bindListener() {
        // The same logged-in user id that initData uses, so the switches read and write the same
        // store entries.
        int userId = AppState.loginUser.getId();
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The pin state is saved on each toggle, with no confirmation.
                if (isChecked) {
                    ConversationStore.getInstance().addTopConv(userId, chatId);
                } else {
                    ConversationStore.getInstance().removeTopConv(userId, chatId);
                }
            }
        });
        notReceiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The mute state is saved the same way; initData later reads it back from the
                    // not-receive id list.
                    ConversationStore.getInstance().addNotReceiveConv(userId, chatId);
                } else {
                    ConversationStore.getInstance().removeNotReceiveConv(userId, chatId);
                }
            }
        });
        reportLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        userView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        if (getIntent() != null) {
            chatId = getIntent().getStringExtra(StringDecoder.decode(""));
            chatName = getIntent().getStringExtra(StringDecoder.decode(""));
            avatarUrl = getIntent().getStringExtra(StringDecoder.decode(""));
        }

        // An empty chat id only shows an error toast; the screen stays open.
        if (TextUtils.isEmpty(chatId)) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int userId = AppState.loginUser.getId();

        // The switches show the stored state for this user and chat when the screen opens.
        topSwitch.setChecked(ConversationStore.getInstance().isTopConv(userId, chatId));
        notReceiveSwitch.setChecked(
                ConversationStore.getInstance().getNotReceiveConvIds(userId).contains(chatId));

        // A locally stored alias for the peer takes precedence over the name passed to launch.
        nameView.setText(AliasMapManager.getInstance().getAliasOrDefault(chatId, chatName));
        try {
            // Both the placeholder and the error image are the default head, and the avatar is
            // cropped to a circle.
            com.bumptech.glide.request.BaseRequestOptions options =
                    new RequestOptions()
                            .fitCenter()
                            .placeholder(R.mipmap.default_head_image)
                            .error(R.mipmap.default_head_image)
                            .transform(new CircleCrop())
                            ;
            GlideUtil.getGlideFromActivity(mActivity).load(avatarUrl).apply(options.circleCrop()).into(avatarView);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topBar);
        avatarView = findViewById(R.id.avatar_iv);
        nameView = findViewById(R.id.name_tv);
        userView = findViewById(R.id.user_View);
        topSwitch = findViewById(R.id.switch_top);
        notReceiveSwitch = findViewById(R.id.switch_not_receive);
        reportLayout = findViewById(R.id.report_RelativeLayout);
        clearLayout = findViewById(R.id.clear_RelativeLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_View:
                // 查看资料
                FansHelper.openUserCenter(mActivity, Integer.valueOf(chatId));
                break;
            case R.id.report_RelativeLayout:
                // 举报用户
                ReportActivity.startForType(this, 2, chatName, Integer.valueOf(chatId), true);
                break;
            case R.id.clear_RelativeLayout:
                // 清空聊天记录
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setTitle(R.string.hint);
                builder.setMessage(R.string.group_setting_clear_cache_tips);
                builder.setCancelButton(R.string.cancel, null);
                // History is cleared only after the user confirms; cancel just closes the dialog.
                builder.setConfirmButton(
                        R.string.sure,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteLocalHistory();
                            }
                        });
                builder.build().show();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_c2c_chat_setting);
    }
}
