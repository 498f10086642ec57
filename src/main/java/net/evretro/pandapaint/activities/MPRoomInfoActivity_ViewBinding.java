/*
 * Connects a room-info activity to the views in its layout by writing each found view into one of
 * the activity's fields, and later clears those fields. The constructor does all lookups up front,
 * so it needs a fully inflated view tree. unbind undoes the binding and may run only once per
 * instance. The activity holds no views through this class between unbind and a new binding.
 */
package net.evretro.pandapaint.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.TopBar;

public class MPRoomInfoActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null here means the binding has already been released.
   */
  private MPRoomInfoActivity target;

  @UiThread
  public MPRoomInfoActivity_ViewBinding(MPRoomInfoActivity target, View source) {
    // Stored so that unbind later clears the fields of this same activity instance.
    this.target = target;

    // Butter Knife looks up the id under source and casts it to the given class, throwing
    // IllegalStateException if the view is missing or of another type, so one bad id aborts the
    // whole constructor; the decoded text is the description used in that error.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, StringDecoder.decode(""), TopBar.class);
    target.img_head = Utils.findRequiredViewAsType(source, R.id.img_head, StringDecoder.decode(""), MaskImageView.class);
    target.tv_room_name = Utils.findRequiredViewAsType(source, R.id.tv_room_name, StringDecoder.decode(""), TextView.class);
    target.tv_room_admin_name = Utils.findRequiredViewAsType(source, R.id.tv_room_admin_name, StringDecoder.decode(""), TextView.class);
    target.iv_add_notice = Utils.findRequiredViewAsType(source, R.id.iv_add_notice, StringDecoder.decode(""), ImageView.class);
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, StringDecoder.decode(""), TextView.class);
    target.rv_members = Utils.findRequiredViewAsType(source, R.id.rv_members, StringDecoder.decode(""), RecyclerView.class);
    target.container_member_count = Utils.findRequiredViewAsType(source, R.id.container_member_count, StringDecoder.decode(""), LinearLayout.class);
    target.tv_memberCount = Utils.findRequiredViewAsType(source, R.id.tv_memberCount, StringDecoder.decode(""), TextView.class);
    target.room_info_more_layout = Utils.findRequiredViewAsType(source, R.id.room_info_more_layout, StringDecoder.decode(""), FrameLayout.class);
    target.report_room = Utils.findRequiredViewAsType(source, R.id.report_room, StringDecoder.decode(""), TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared before the activity's fields are reset.
    MPRoomInfoActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
    this.target = null;

    // Dropping these references lets the views be collected with the destroyed layout.
    target.topBar = null;
    target.img_head = null;
    target.tv_room_name = null;
    target.tv_room_admin_name = null;
    target.iv_add_notice = null;
    target.tv_notice = null;
    target.rv_members = null;
    target.container_member_count = null;
    target.tv_memberCount = null;
    target.room_info_more_layout = null;
    target.report_room = null;
  }
}
