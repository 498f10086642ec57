package net.evretro.pandapaint;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class BaseDataActivity_ViewBinding implements Unbinder {
  private BaseDataActivity target;

  @UiThread
  public BaseDataActivity_ViewBinding(BaseDataActivity target, View source) {
    this.target = target;

    target.topBar = butterknife.OooO0OO.OooO0OO_2.OooO0OO(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.smart_refresh_layout = butterknife.OooO0OO.OooO0OO_2.OooO0OO(source, R.id.smart_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
    target.view_no_data = butterknife.OooO0OO.OooO0OO_2.OooO0OO(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    target.recyclerView = butterknife.OooO0OO.OooO0OO_2.OooO0OO(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDataActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.topBar = null;
    target.smart_refresh_layout = null;
    target.view_no_data = null;
    target.recyclerView = null;
  }
}
