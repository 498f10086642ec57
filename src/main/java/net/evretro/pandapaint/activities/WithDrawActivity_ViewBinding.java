/*
 * Binds the withdraw screen's views from a source view into fields of WithDrawActivity and sends
 * clicks on six of them to the activity's single onClick handler. The constructor does all lookups
 * at once, and ButterKnife's required-view helpers throw if an id is absent or has the wrong type.
 * The six clickable views are also kept in this binding so that unbind can detach their listeners.
 * unbind clears every bound field and may run only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.TopBar;

public class WithDrawActivity_ViewBinding implements Unbinder {
  private WithDrawActivity target;

  /**
   * These six references let unbind remove listeners even from views that have no field on the
   * activity, such as rl_wechat, rl_alipay, btn_draw and img_help_1.
   */
  private View viewBtnDraw;

  private View viewRlSjb;

  private View viewRlWechat;

  private View viewRlAlipay;

  private View viewImgHelp1;

  private View viewImgHelp;

  /**
   * The layout must already be inflated into source; the third argument of each lookup is only the
   * description used in the exception when a view is missing or mistyped.
   */
  @UiThread
  public WithDrawActivity_ViewBinding(final WithDrawActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    // rl_sjb is found once as a plain View and then cast, so the same instance fills target.rl_sjb
    // and receives the listener.
    view = Utils.findRequiredView(source, R.id.rl_sjb, StringDecoder.decode(""));
    target.rl_sjb = Utils.castView(view, R.id.rl_sjb, StringDecoder.decode(""), RelativeLayout.class);
    viewRlSjb = view;
    // ButterKnife's debouncing listener ignores further clicks until a reset posted to the main
    // thread runs, so a quick double tap reaches onClick once; onClick must tell the views apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
    target.rb_sjb = Utils.findRequiredViewAsType(source, R.id.rb_sjb, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.rb_wechat = Utils.findRequiredViewAsType(source, R.id.rb_wechat, StringDecoder.decode(""), AppCompatRadioButton.class);
    target.rb_alipay = Utils.findRequiredViewAsType(source, R.id.rb_alipay, StringDecoder.decode(""), AppCompatRadioButton.class);
    // img_help follows the same lookup, cast and listener pattern as rl_sjb.
    view = Utils.findRequiredView(source, R.id.img_help, StringDecoder.decode(""));
    target.img_help = Utils.castView(view, R.id.img_help, StringDecoder.decode(""), ImageView.class);
    viewImgHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
    target.et_count = Utils.findRequiredViewAsType(source, R.id.et_count, StringDecoder.decode(""), EditText.class);
    target.tv_actual = Utils.findRequiredViewAsType(source, R.id.tv_actual, StringDecoder.decode(""), TextView.class);
    target.ll_personal_info = Utils.findRequiredView(source, R.id.ll_personal_info, StringDecoder.decode(""));
    target.etAccount = Utils.findRequiredViewAsType(source, R.id.et_account, StringDecoder.decode(""), EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, StringDecoder.decode(""), EditText.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, StringDecoder.decode(""), TextView.class);
    // rl_wechat gets a listener but no activity field; onClick sees it only through its argument.
    view = Utils.findRequiredView(source, R.id.rl_wechat, StringDecoder.decode(""));
    viewRlWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_alipay, StringDecoder.decode(""));
    viewRlAlipay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_draw, StringDecoder.decode(""));
    viewBtnDraw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_1, StringDecoder.decode(""));
    viewImgHelp1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.onClick(p);
      }
    });
  }

  /**
   * Order matters: target is taken and cleared first, then every view field on the activity is
   * nulled, and last the listeners that capture the activity are detached.
   */
  @Override
  @CallSuper
  public void unbind() {
    WithDrawActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    target.topBar = null;
    target.rl_sjb = null;
    target.rb_sjb = null;
    target.rb_wechat = null;
    target.rb_alipay = null;
    target.img_help = null;
    target.et_count = null;
    target.tv_actual = null;
    target.ll_personal_info = null;
    target.etAccount = null;
    target.etName = null;
    target.tvTip = null;

    // Removing each listener drops the view's reference to an anonymous class that holds the
    // activity.
    viewRlSjb.setOnClickListener(null);
    viewRlSjb = null;
    viewImgHelp.setOnClickListener(null);
    viewImgHelp = null;
    viewRlWechat.setOnClickListener(null);
    viewRlWechat = null;
    viewRlAlipay.setOnClickListener(null);
    viewRlAlipay = null;
    viewBtnDraw.setOnClickListener(null);
    viewBtnDraw = null;
    viewImgHelp1.setOnClickListener(null);
    viewImgHelp1 = null;
  }
}
