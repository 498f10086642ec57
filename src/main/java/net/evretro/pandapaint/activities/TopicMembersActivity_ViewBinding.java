/*
 * Binds the activity's four view fields to views found by id under the given root view, and clears
 * them again on unbind. ButterKnife's findRequiredView and findRequiredViewAsType throw if a view
 * is missing or has the wrong class, and each call takes a decoded string as its description
 * argument.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class TopicMembersActivity_ViewBinding implements Unbinder {
   /**
    * Held only until unbind sets it to null, which makes a second unbind throw.
    */
   private TopicMembersActivity target;

   @UiThread
   public TopicMembersActivity_ViewBinding(TopicMembersActivity target, View source) {
      this.target = target;
      target.fl_root = butterknife.internal.Utils.findRequiredView(source, R.id.fl_root, StringDecoder.decode(""));
      target.rv_members = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_members,
              StringDecoder.decode(""), EmptyRecyclerView.class);
      target.swipe_refresh_layout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout,
              StringDecoder.decode(""), SmartRefreshLayout.class);
      target.view_no_data = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_no_data,
              StringDecoder.decode(""), NoDataAndErrorDataView.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      TopicMembersActivity target = this.target;
      // Nulling the fields releases the activity's references to the bound views.
      if(target == null) {throw new IllegalStateException(StringDecoder.decode(""));} else {
         this.target = null;
         target.fl_root = null;
         target.rv_members = null;
         target.swipe_refresh_layout = null;
         target.view_no_data = null;
      }
   }
}
