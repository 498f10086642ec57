/*
 * Group management menu that opens editors for the name and introduction, for the join policy and
 * for the admin list, and keeps a local group model in step with what they return. initData reads
 * the group model and an admin-rights flag from the intent; the flag only decides whether the
 * admin entry is shown. If the model is missing, an error toast is shown and the screen finishes.
 * The join-policy editor returns an updated model through onActivityResult, while name,
 * introduction and notice values arrive as an EventBus ServerInfo event. EventBus registration
 * happens when the content view is set and ends in onDestroy.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.imsdk.TIMGroupAddOpt;

import net.evretro.pandapaint.event.ServerInfo;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.im.ui.group.CreateImGroupActivity;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群管理
 */
public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {
    private TopBar topBar;
	private PtwGroupDetailInfoModel groupInfo;
	private RelativeLayout nameIntroLayout, addTypeLayout;
	private TextView addTypeTextView;
	private RelativeLayout adminLayout;
	/**
	 * Only addTypeRequestCode is handled in onActivityResult; editGroupRequestCode is just passed
	 * to the editor.
	 */
	public int addTypeRequestCode = 1001;
	public int editGroupRequestCode = 1002;


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_group_manager);
		// Paired with the unregister in onDestroy; updateGroupInfo receives events only between
		// the two.
		EventBus.getDefault().register(this);
    }

	@Override
	protected void bindListener() {
		nameIntroLayout.setOnClickListener(GroupManagerActivity.this);
		addTypeLayout.setOnClickListener(GroupManagerActivity.this);
		adminLayout.setOnClickListener(GroupManagerActivity.this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			Intent intent = getIntent();
			groupInfo = (PtwGroupDetailInfoModel) intent.getSerializableExtra(StringDecoder.decode(""));
			// Defaults to false, which hides the admin entry when the caller leaves the flag out.
			boolean hasAdminRight = intent.getBooleanExtra(StringDecoder.decode(""), false);
			if (groupInfo != null) {
				refreshAddTypeText();
			} else {
				ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
				finish();
			}
			adminLayout.setVisibility(hasAdminRight ? View.VISIBLE : View.GONE);
		} else {
			ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
			finish();
		}
	}

	@Override
	protected void initView() {
		topBar = (TopBar) findViewById(R.id.topBar);
		nameIntroLayout = findViewById(R.id.name_intro_relativelayout);
		addTypeLayout = findViewById(R.id.add_type_relativelayout);
		addTypeTextView = findViewById(R.id.add_type_textview);
		adminLayout = findViewById(R.id.admin_RelativeLayout);
	}

	public static void start(Context context, PtwGroupDetailInfoModel groupInfo, boolean hasAdminRight) {
		Intent intent = new Intent(context, GroupManagerActivity.class);
		intent.putExtra(StringDecoder.decode(""), groupInfo);
		intent.putExtra(StringDecoder.decode(""), hasAdminRight);
		context.startActivity(intent);
	}

	/**
	 * Any join option other than forbid or auth, including ANY, shows the "any" label.
	 */
	public void refreshAddTypeText() {
		if (groupInfo.getAddOpt() == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID) {
			addTypeTextView.setText(ResourceHelper.getString(R.string.group_manager_add_type_forbid));
		} else if (groupInfo.getAddOpt() == TIMGroupAddOpt.TIM_GROUP_ADD_AUTH) {
			addTypeTextView.setText(ResourceHelper.getString(R.string.group_manager_add_type_auth));
		} else {
			addTypeTextView.setText(ResourceHelper.getString(R.string.group_manager_add_type_any));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == addTypeRequestCode) {
				if (data != null) {
					// Only the join option is taken from the returned model, so other fields of
					// the local groupInfo are kept.
					PtwGroupDetailInfoModel tempInfo = (PtwGroupDetailInfoModel) data.getSerializableExtra(StringDecoder.decode(""));
					groupInfo.setAddOpt(tempInfo.getAddOpt());
					refreshAddTypeText();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.name_intro_relativelayout:
				// onActivityResult ignores this request code; the name, introduction and notice of
				// groupInfo change only in updateGroupInfo.
				CreateImGroupActivity.start5(mActivity, editGroupRequestCode, groupInfo);
				break;
			case R.id.add_type_relativelayout:
				GroupSetAddTypeActivity.start(GroupManagerActivity.this, groupInfo, addTypeRequestCode);
				break;
			case R.id.admin_RelativeLayout:
				// Started without a request code, so admin changes made there send nothing back to
				// this screen.
				GroupAdminsActivity.start(GroupManagerActivity.this, groupInfo);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(GroupManagerActivity.this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateGroupInfo(ServerInfo serverInfo) {
		if (serverInfo != null) {
			groupInfo.setIntroduction(serverInfo.token);
			groupInfo.setGroupName(serverInfo.path);
			groupInfo.setNotice(serverInfo.host);
		}
	}
}
