/*
 * Debounces clicks: a click reaches onSingleClick only if more than 1000 ms have passed since the
 * last accepted click, and dropped clicks leave the stored time unchanged.
 */
package net.evretro.pandapaint.view.click;

import android.view.View;

import java.util.Calendar;

public abstract class OnSingleClickListener implements View.OnClickListener {
  private long lastClickTime = 0;

  @Override
  public void onClick(View view) {
    long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
    // 两次点击时间间隔大于1000毫秒
    if (currentTimeMillis - lastClickTime > 1000) {
      // 更新上次点击时间
      lastClickTime = currentTimeMillis;
      onSingleClick(view);
    }
  }

  public abstract void onSingleClick(View v);
}
