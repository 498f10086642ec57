/*
 * Shows the draft settings screen with a titled TopBar whose navigation button finishes the
 * activity, and routes taps on the layout_view_draft row to onClick. layout_view_draft is an
 * @BindView field that DraftSettingActivity_ViewBinding fills.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class DraftSettingActivity extends BaseActivity implements View.OnClickListener {

    private TopBar topBar;

    @BindView(R.id.layout_view_draft) View layout_view_draft;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draft_setting);
    }


    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        // The title text comes from StringDecoder.
        topBar.setTitle(StringDecoder.decode(""));
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void bindListener() {
        // layout_view_draft is dereferenced here, so the binding must have filled it before
        // bindListener runs, or this throws NullPointerException.
        layout_view_draft.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_view_draft:
                break;
        }
    }
}
