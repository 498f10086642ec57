/*
 * Lets the user choose a group's join policy from three radio buttons and saves it through the IM
 * SDK. initData checks the button that matches the model's current option. bindListener fills
 * radioButtons in the fixed order any, auth, forbid and hooks the top bar's right action to
 * saveAddType. saveAddType maps the index of the checked button back to an option and sends a
 * modify request; on success it writes the option into the model and returns the model with
 * RESULT_OK so the caller can update its label. On failure the SDK's description is shown and the
 * screen stays open.
 */
package net.evretro.pandapaint.im.ui.group.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupAddOpt;
import com.tencent.imsdk.TIMGroupManager;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

/**
 * 设置申请群管理
 */
public class GroupSetAddTypeActivity extends BaseActivity {
	private TopBar topBar;
	private AppCompatRadioButton anyRadioButton, authRadioButton, forbidRadioButton;
	/**
	 * Order matters: saveAddType turns the checked button's index into an option, 0 for any, 1 for
	 * auth, anything else for forbid.
	 */
	private ArrayList<AppCompatRadioButton> radioButtons;
	private PtwGroupDetailInfoModel groupInfo;
	{
		radioButtons = new ArrayList<>();
	}

	@Override
	protected void setActiContentView() {
		setContentView(R.layout.activity_group_set_add_type);
	}

	@Override
	protected void bindListener() {
		radioButtons.add(anyRadioButton);
		radioButtons.add(authRadioButton);
		radioButtons.add(forbidRadioButton);
		topBar.setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddType();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			groupInfo = (PtwGroupDetailInfoModel) getIntent().getSerializableExtra(StringDecoder.decode(""));
            if (groupInfo != null) {
				if (groupInfo.getAddOpt() == TIMGroupAddOpt.TIM_GROUP_ADD_FORBID) {
					forbidRadioButton.setChecked(true);
				} else if (groupInfo.getAddOpt() == TIMGroupAddOpt.TIM_GROUP_ADD_AUTH) {
					authRadioButton.setChecked(true);
				} else {
					anyRadioButton.setChecked(true);
				}
            } else {
				// Without a model, only a toast is shown; the screen is not finished here.
				ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
            }
		} else {
			ToastHelper.showToast(ResourceHelper.getString(R.string.get_group_info_error), ToastHelper.ToastType.ERROR);
		}
	}

	@Override
	protected void initView() {
		topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setRightTextBgRoundCorner();
		anyRadioButton = findViewById(R.id.radioButton_any);
		authRadioButton = findViewById(R.id.radioButton_auth);
		forbidRadioButton = findViewById(R.id.radioButton_forbid);
	}

	public static void start(Activity activity, PtwGroupDetailInfoModel groupInfo, int requestCode) {
		Intent intent = new Intent(activity, GroupSetAddTypeActivity.class);
		intent.putExtra(StringDecoder.decode(""), groupInfo);
		activity.startActivityForResult(intent, requestCode);
	}

	private void saveAddType() {
		// Stays 0, the "any" option, if no button in the list is checked.
		int checkPosition = 0;
		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButtons.get(i).isChecked()) {
				checkPosition = i;
                break;
			}
		}
		TIMGroupManager.ModifyGroupInfoParam param = new TIMGroupManager.ModifyGroupInfoParam(groupInfo.getGroupId());
		switch (checkPosition) {
			case 0:
				param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
				break;
			case 1:
				param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_AUTH);
				break;
			// Index 2, the forbid button, ends up here.
			default:
				param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_FORBID);
		}

		TIMGroupManager.getInstance().modifyGroupInfo(param, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				ToastHelper.showToast(desc, ToastHelper.ToastType.ERROR);
			}

			@Override
			public void onSuccess() {
				ToastHelper.showToast(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
				// The option is read back from param, so the model holds exactly what was sent.
				groupInfo.setAddOpt(param.getAddOption());
				Intent intent = new Intent();
				intent.putExtra(StringDecoder.decode(""), groupInfo);
				// Returns the updated model as a result extra for the caller's onActivityResult,
				// then closes.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
