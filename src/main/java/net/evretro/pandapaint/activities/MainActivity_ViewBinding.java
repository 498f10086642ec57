/*
 * Binds the main screen's root layout, image, four floating action buttons, name label and a
 * linear container into fields of the main activity, and releases them again on unbind. The
 * constructor must run after the layout is inflated, since every lookup is required. unbind clears
 * the stored activity first and then its view fields, so calling it twice fails.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; set by the constructor and reset to null by unbind.
   */
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.rootview = Utils.findRequiredViewAsType(source, R.id.rootview, StringDecoder.decode(""), RelativeLayout.class);
    target.imageView_pic = Utils.findRequiredViewAsType(source, R.id.imageView_pic, StringDecoder.decode(""), AppCompatImageView.class);
    // The buttons come from an external floating-action-button library, so the layout must declare
    // that class or the typed lookup fails.
    target.button_single_draw = Utils.findRequiredViewAsType(source, R.id.button_single_draw, StringDecoder.decode(""), FloatingActionButton.class);
    target.button_multiple_draw = Utils.findRequiredViewAsType(source, R.id.button_multiple_draw, StringDecoder.decode(""), FloatingActionButton.class);
    target.button_draft = Utils.findRequiredViewAsType(source, R.id.button_draft, StringDecoder.decode(""), FloatingActionButton.class);
    target.button_login = Utils.findRequiredViewAsType(source, R.id.button_login, StringDecoder.decode(""), FloatingActionButton.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, StringDecoder.decode(""), TextView.class);
    target.more_draw_idea_view = Utils.findRequiredViewAsType(source, R.id.more_draw_idea_view, StringDecoder.decode(""), LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Throws when unbind already ran, since target is null after the first call.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Each field set in the constructor is reset here, so a field added there must also be cleared
    // here.
    target.rootview = null;
    target.imageView_pic = null;
    target.button_single_draw = null;
    target.button_multiple_draw = null;
    target.button_draft = null;
    target.button_login = null;
    target.tv_name = null;
    target.more_draw_idea_view = null;
  }
}
