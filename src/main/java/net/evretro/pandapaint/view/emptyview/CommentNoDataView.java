/*
 * Container that switches among hidden, no-data and error looks. When HIDDEN the container itself
 * is GONE; otherwise it is visible and shows one of two child panels. Each panel is inflated from
 * its ViewStub the first time it is needed and kept in a field. showType compares against the
 * recorded type to skip repeats.
 */
package net.evretro.pandapaint.view.emptyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import net.evretro.pandapaint.R;

public class CommentNoDataView extends RelativeLayout implements EmptyStateView {

    // 当前容器View的状态
    private NO_DATA_TYPE mCurDataType = NO_DATA_TYPE.HIDDEN;

    private View noDataView;
    private View errorDataView;

    public CommentNoDataView(Context context) {
        super(context);
    }

    public CommentNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showType(NO_DATA_TYPE tp) {
        if (tp == mCurDataType) {
            return;
        }
        switch (tp) {
            case HIDDEN:
                setVisibility(GONE);
                if (errorDataView != null && errorDataView.getVisibility() != GONE) {
                    errorDataView.setVisibility(GONE);
                }
                if (noDataView != null && noDataView.getVisibility() != GONE) {
                    noDataView.setVisibility(GONE);
                }
                break;
            case NO_DATA:
                // Coming from ERROR the container is already visible, so only a change out of
                // HIDDEN needs to show it.
                if (mCurDataType == NO_DATA_TYPE.HIDDEN) {
                    setVisibility(VISIBLE);
                }
                if (noDataView == null) {
                    // A ViewStub can be inflated only once and removes itself from the layout, so
                    // the inflated view is cached and this lookup runs only the first time.
                    noDataView = ((ViewStub) findViewById(R.id.view_not_Data)).inflate();
                }
                noDataView.setVisibility(VISIBLE);
                if (errorDataView != null && errorDataView.getVisibility() != GONE) {
                    errorDataView.setVisibility(GONE);
                }
                break;
            case ERROR:
                if (mCurDataType == NO_DATA_TYPE.HIDDEN) {
                    setVisibility(VISIBLE);
                }
                if (errorDataView == null) {
                    errorDataView = ((ViewStub) findViewById(R.id.view_error_Data)).inflate();
                }
                errorDataView.setVisibility(VISIBLE);
                if (noDataView != null && noDataView.getVisibility() != GONE) {
                    noDataView.setVisibility(GONE);
                }
                break;
            // LOADING and any other type change no view here, but the type is still recorded
            // below.
            default:
                break;
        }
        mCurDataType = tp;
    }
}
