/*
 * Requests a drawing of users for a work, shows the drawn users in a list, and can publish the
 * result as text. initData creates the presenter and adapter, wires the list, and immediately
 * posts the draw request built from intent extras. initView adds a top-bar action that publishes
 * the adapter's current items. onSuccess2 and onError2 tell replies apart by the request's code: a
 * 103006 reply is read as a LotteryBean list, while a 103007 reply shows a success toast and
 * closes the screen.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.LotteryResultAdapter;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.LotteryBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.comment.CatchPeopleParam;
import net.evretro.pandapaint.net.param.comment.CatchPeopleResultParam;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class LotteryResultActivity extends BaseActivity implements NetCallback<ResultBase> {
  @BindView(R.id.topBar) protected TopBar topBar;
  @BindView(R.id.tv_top) TextView tv_top;
  @BindView(R.id.view_no_data) NoDataAndErrorDataView view_no_data;
  @BindView(R.id.recyclerView) protected EmptyRecyclerView recyclerView;
  /**
   * Shared by the draw and publish requests and released in onDestroy.
   */
  protected NetContract.Presenter presenter;
  LotteryResultAdapter adapter;

  @Override protected void initData(Bundle savedInstanceState) {
    presenter = new NetPresenter(this);
    adapter = new LotteryResultAdapter(this);
    // The listener expects the clicked view's tag to be a LotteryBean.DataBean and opens that
    // user's center by its id.
    adapter.setClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        LotteryBean.DataBean data = (LotteryBean.DataBean) v.getTag();
        FansHelper.openUserCenter(LotteryResultActivity.this, data.getId());
      }
    });
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    HorizontalDividerItemDecoration build =
        new HorizontalDividerItemDecoration.Builder(this).sizeResId(R.dimen.divider)
            .build();
    recyclerView.addItemDecoration(build);
    recyclerView.setAdapter(adapter);
    recyclerView.setEmptyView(view_no_data);
    Intent intent = getIntent();
    // Missing extras fall back to work id -1, count 1 and filter type 1.
    int workId = intent.getIntExtra(StringDecoder.decode(""), -1);
    int count = intent.getIntExtra(StringDecoder.decode(""), 1);
    int filterType = intent.getIntExtra(StringDecoder.decode(""), 1);
    CatchPeopleParam catchPeopleParam = new CatchPeopleParam(workId, 1, count, filterType);
    // Posted as soon as setup ends, so the list fills without any user action.
    presenter.postRequest(catchPeopleParam);
  }

  @Override protected void initView() {
    topBar.setTitle(getString(R.string.work_catch_people));
    topBar.setRightText(getString(R.string.publish_work));
    topBar.setRightTextClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        submitResult(adapter.getItems());
      }
    });
  }

  @Override protected void bindListener() {

  }

  @Override public void onSuccess2(IParam iParam, ResultBase b) {
    if (103006 == iParam.code()) {
      LotteryBean bean = (LotteryBean) b;
      // An empty list switches the view to its empty state and leaves tv_top as it was; otherwise
      // tv_top is shown and the adapter is refilled and redrawn.
      if (bean.getData().isEmpty()) {
        recyclerView.setEmpty();
        return;
      }
      tv_top.setVisibility(View.VISIBLE);
      adapter.setItems(bean.getData());
      adapter.notifyDataSetChanged();
    } else if (103007 == iParam.code()) {
      ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
      finish();
    }
  }

  // Builds a text listing the drawn users and publishes it.
  public void submitResult(List<LotteryBean.DataBean> items) {
    // A null list publishes nothing, but an empty list still publishes the header and closing
    // text.
    if (items == null) {
      return;
    }
    // The text is the current time formatted with a pattern plus a header, then one segment per
    // item holding its id and real name, then a closing segment; two items give header, two user
    // segments and the closing part.
    String text =
        DateTimeUtils.formatMillisWithPattern(System.currentTimeMillis(), StringDecoder.decode(""))
            + StringDecoder.decode("");
    for (LotteryBean.DataBean item : items) {
      text = text + StringDecoder.decode("") + item.getId()
          + StringDecoder.decode("") + item.getRealName() + StringDecoder.decode("");
    }
    text = text + StringDecoder.decode("");
    CatchPeopleResultParam catchPeopleResultParam = new CatchPeopleResultParam(text, "", 1);
    // Sent as a form post, unlike the draw request, which uses postRequest.
    presenter.postFormRequest(catchPeopleResultParam);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Releases the presenter that both requests went through.
    presenter.destroy();
  }

  @Override protected void setActiContentView() {
    setContentView(R.layout.activity_lottery_result);
  }

  @Override public void onError2(IParam iParam, ApiException exception) {
    // Only a failed 103006 request turns the list to its error state and hides tv_top; every
    // failure, whatever its code, shows the exception message.
    if (103006 == iParam.code()) {
      recyclerView.setError();
      tv_top.setVisibility(View.GONE);
    }
    ToastHelper.show(exception.getMessage(), ToastHelper.ToastType.ERROR);
  }
}
