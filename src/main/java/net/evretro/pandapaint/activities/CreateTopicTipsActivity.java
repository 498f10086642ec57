/*
 * Makes the user tick the community-rule checkbox before starting a topic. Tapping start with the
 * box ticked saves the agreement to preferences and returns RESULT_OK to the caller; with it
 * unticked, a warning is all that happens. Tapping the rule text opens the community rule URL in a
 * WebViewActivity.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ToastHelper;

public class CreateTopicTipsActivity extends BaseActivity implements View.OnClickListener {

    private View startTopicButton;
    private View ruleTextView;
    private AppCompatCheckBox ruleCheckBox;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_create_topic_tips);
    }

    @Override
    protected void initView() {
        ruleCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBox_rule);
        startTopicButton = findViewById(R.id.start_topic);
        ruleTextView = findViewById(R.id.textView_rule);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void bindListener() {
        startTopicButton.setOnClickListener(this);
        ruleTextView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_topic: {
                // Without the tick, no result is set and the activity stays open, so the caller
                // never sees RESULT_OK.
                if (!ruleCheckBox.isChecked()) {
                    ToastHelper.showRes(R.string.read_community_rule, ToastHelper.ToastType.WARNING);
                    return;
                }
                // The agreement is persisted before finishing, so it holds even if the caller
                // ignores the result.
                PrefsHelper.setAgreedTopicRule(true);
                setResult(RESULT_OK);
                finish();
            }
            break;
            case R.id.textView_rule: {
                // The page title comes from StringDecoder, and the address comes from
                // StringConstants.communityRuleUrl.
                WebViewActivity.launch(this, StringDecoder.decode(""), StringConstants.communityRuleUrl);
            }
            break;
        }
    }
}
