/*
 * Lets the user enter how many people to draw for a work and whether to filter, then opens
 * LotteryResultActivity with those choices. The work id arrives as an intent extra in initData and
 * is kept in a field until the click handler forwards it together with the count and filter flag.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

public class LotteryActivity extends BaseActivity {
  public static final String EXTRA_WORK_ID = StringDecoder.decode("");
  public static final String EXTRA_COUNT = StringDecoder.decode("");
  public static final String EXTRA_FILTER_TYPE = StringDecoder.decode("");

  @BindView(R.id.topBar) TopBar topBar;
  @BindView(R.id.et_count) EditText etCount;
  @BindView(R.id.cb_filter) CheckBox cbFilter;
  @BindView(R.id.tv_catch) TextView tv_catch;
  private int workId;

  @Override protected void initData(Bundle savedInstanceState) {
    // A missing extra yields 0, which is forwarded unchanged.
    workId = getIntent().getIntExtra(EXTRA_WORK_ID, 0);
  }

  @Override protected void initView() {
    topBar.setTitle(getString(R.string.work_catch_people));
    topBar.setNavigationClickListener(null);
  }

  @Override protected void bindListener() {

  }

  @OnClick(R.id.tv_catch)
  public void onViewClicked() {
    // An empty field shows a warning and stops; otherwise the text is parsed as an int below.
    if (TextUtils.isEmpty(etCount.getText().toString())) {
      ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
      return;
    }
    int count = Integer.parseInt(etCount.getText().toString());
    // Counts above 10 are rejected; for example 11 stops here while 10 goes on.
    if (count > 10) {
      ToastHelper.show(StringDecoder.decode(""),
          ToastHelper.ToastType.WARNING);
      return;
    }
    // Checked maps to 1 and unchecked to 2.
    int filterType = cbFilter.isChecked() ? 1 : 2;
    Intent intent = new Intent(this, LotteryResultActivity.class);
    intent.putExtra(EXTRA_WORK_ID, workId);
    intent.putExtra(EXTRA_COUNT, count);
    intent.putExtra(EXTRA_FILTER_TYPE, filterType);
    startActivity(intent);
  }

  @Override protected void setActiContentView() {
    setContentView(R.layout.activity_lottery);
  }
}
