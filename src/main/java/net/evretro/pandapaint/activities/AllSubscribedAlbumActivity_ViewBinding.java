/*
 * Binds the three views of AllSubscribedAlbumActivity by resource id when constructed, and clears
 * them again in unbind. Each lookup must find a view of the stated type, or binding fails.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

public class AllSubscribedAlbumActivity_ViewBinding implements Unbinder {
    private AllSubscribedAlbumActivity target;

    @UiThread
    public AllSubscribedAlbumActivity_ViewBinding(AllSubscribedAlbumActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has a
        // different class; the decoded string is used as the description in that error.
        target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, StringDecoder.decode(""), SmartRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, StringDecoder.decode(""), EmptyRecyclerView.class);
        target.view_no_data = Utils.findRequiredViewAsType(source, R.id.view_no_data, StringDecoder.decode(""), NoDataAndErrorDataView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AllSubscribedAlbumActivity target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException(StringDecoder.decode(""));
        this.target = null;

        target.smartRefreshLayout = null;
        target.recyclerView = null;
        target.view_no_data = null;
    }
}
