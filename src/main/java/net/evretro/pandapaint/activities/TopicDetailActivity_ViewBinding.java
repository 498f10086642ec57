/*
 * Connects a TopicDetailActivity instance to the views of an inflated layout and later detaches it
 * again. The constructor looks up fifteen views in the source view by resource id and stores each
 * one in a field of the target. unbind clears the same fields so the activity no longer holds the
 * view tree. The binding keeps its own reference to the target between the two calls, and unbind
 * may run only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ruffian.library.widget.RTextView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

public class TopicDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private TopicDetailActivity target;

  @UiThread
  public TopicDetailActivity_ViewBinding(TopicDetailActivity target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife's helper throws an IllegalStateException carrying the
    // given description if the id is absent from source or the view found is not of the requested
    // class, so a layout change that drops or retypes one of these views fails here at bind time
    // rather than later.
    target.magicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, StringDecoder.decode(""), MagicIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, StringDecoder.decode(""), ViewPager.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbarLayout, StringDecoder.decode(""), CollapsingToolbarLayout.class);
    target.tvSubscribe = Utils.findRequiredViewAsType(source, R.id.tv_subscribe, StringDecoder.decode(""), RTextView.class);
    target.img_detail_bg = Utils.findRequiredViewAsType(source, R.id.img_detail_bg, StringDecoder.decode(""), ImageView.class);
    target.img_head = Utils.findRequiredViewAsType(source, R.id.img_head, StringDecoder.decode(""), ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, StringDecoder.decode(""), TextView.class);
    target.tv_subTitle = Utils.findRequiredViewAsType(source, R.id.tv_subTitle, StringDecoder.decode(""), TextView.class);
    target.iv_detail = Utils.findRequiredViewAsType(source, R.id.iv_detail, StringDecoder.decode(""), ImageView.class);
    target.tv_readCount = Utils.findRequiredViewAsType(source, R.id.tv_readCount, StringDecoder.decode(""), TextView.class);
    target.tv_memberCount = Utils.findRequiredViewAsType(source, R.id.tv_memberCount, StringDecoder.decode(""), TextView.class);
    target.tv_workCount = Utils.findRequiredViewAsType(source, R.id.tv_workCount, StringDecoder.decode(""), TextView.class);
    target.textView_user_name = Utils.findRequiredViewAsType(source, R.id.textView_user_name, StringDecoder.decode(""), TextView.class);
    // layout_top is fetched as a plain View with no type check, so any view type under that id is
    // accepted.
    target.layout_top = Utils.findRequiredView(source, R.id.layout_top, StringDecoder.decode(""));
    target.container_notice = Utils.findRequiredViewAsType(source, R.id.container_notice, StringDecoder.decode(""), ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailActivity target = this.target;
    // A second unbind call finds the reference already cleared and throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Every field set in the constructor is nulled here; a view field added to the constructor
    // needs a matching line in this list or the activity keeps the old view alive.
    target.magicIndicator = null;
    target.viewPager = null;
    target.collapsingToolbarLayout = null;
    target.tvSubscribe = null;
    target.img_detail_bg = null;
    target.img_head = null;
    target.tv_title = null;
    target.tv_subTitle = null;
    target.iv_detail = null;
    target.tv_readCount = null;
    target.tv_memberCount = null;
    target.tv_workCount = null;
    target.textView_user_name = null;
    target.layout_top = null;
    target.container_notice = null;
  }
}
