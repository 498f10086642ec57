/*
 * Binds the views in ReadAlbumActivity's layout to its fields and releases them again. The
 * constructor finds each of the nine views by id under source, checks its class and stores it in
 * the target's field. unbind nulls those same fields and the stored target, so a binding can be
 * released only once.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * Provides unbinding from  ReadAlbumActivity. .
 */
public class ReadAlbumActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means already unbound.
   */
  private ReadAlbumActivity target;

  @UiThread
  public ReadAlbumActivity_ViewBinding(ReadAlbumActivity target, View source) {
    this.target = target;

    // Each lookup throws through Butterknife if its id is absent or its view has a different
    // class, so the layout must provide all nine.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, StringDecoder.decode(""), FrameLayout.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, StringDecoder.decode(""), ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, StringDecoder.decode(""), TextView.class);
    target.ivTanmu = Utils.findRequiredViewAsType(source, R.id.iv_danmu, StringDecoder.decode(""), ImageView.class);
    target.ivSendTanmu = Utils.findRequiredViewAsType(source,
        R.id.iv_send_tanmu, StringDecoder.decode(""), FloatingActionButton.class);
    target.ivSeek = Utils.findRequiredViewAsType(source, R.id.iv_seek, StringDecoder.decode(""), ImageView.class);
    target.tvSubscribe = Utils.findRequiredViewAsType(source,
        R.id.tv_subscribe, StringDecoder.decode(""), TextView.class);
    target.ivManager = Utils.findRequiredViewAsType(source, R.id.iv_manager, StringDecoder.decode(""), ImageView.class);
    target.view_no_data = Utils.findRequiredViewAsType(source,
        R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAlbumActivity target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // The fields cleared here are exactly those assigned in the constructor, so no bound view
    // stays referenced.
    target.container = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivTanmu = null;
    target.ivSendTanmu = null;
    target.ivSeek = null;
    target.tvSubscribe = null;
    target.ivManager = null;
    target.view_no_data = null;
  }
}
