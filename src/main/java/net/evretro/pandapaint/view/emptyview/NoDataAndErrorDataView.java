/*
 * Placeholder shown in place of a list. It has a loading panel found by id after inflation, and
 * no-data and error panels inflated from ViewStubs on first use. showType hides everything through
 * hideAll and then shows the panel for the requested type. Tips, action text and listeners from
 * the setters are applied each time the no-data panel is shown. When the context is an Activity, a
 * ThemeBuilder tints the no-data image and reapplies colours in onUiModeChange.
 */
package net.evretro.pandapaint.view.emptyview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeApplier;
import net.evretro.pandapaint.theme.ThemeChangeListener;

public class NoDataAndErrorDataView extends NestedScrollView implements EmptyStateView, ThemeChangeListener {

    // 当前容器View的状态
    private NO_DATA_TYPE mCurDataType = NO_DATA_TYPE.HIDDEN;

    private String noDataTips;
    private String noDataAction;

    private View noDataView;
    private View errorDataView;
    /**
     * Found by id in onFinishInflate rather than through a ViewStub.
     */
    private View loadingView;
    private View.OnClickListener noDataListener;
    private View.OnClickListener noDataActionListener;
    private RetryHandler retryHandler;
    /**
     * errorTv and retryTv stay null until the error panel is first shown, so their getters return
     * null before then.
     */
    private TextView errorTv;
    private TextView retryTv;
    private View imageView_no_data;
    private TextView textView_no_data;
    private TextView tvAction;

    /*变色*/
    private ThemeApplier.ThemeBuilder mColorfulBuilder; //换色的

    public NoDataAndErrorDataView(Context context) {
        this(context, null);
    }

    /**
     * Also clears the click listeners on both panels; showError and showNoData attach them again
     * when a panel is shown.
     */
    private void hideAll() {
        setVisibility(GONE);

        if (errorDataView != null && errorDataView.getVisibility() != GONE) {
            errorDataView.setVisibility(GONE);
        }
        if (noDataView != null && noDataView.getVisibility() != GONE) {
            noDataView.setVisibility(GONE);
        }
        if(loadingView != null){
            loadingView.setVisibility(GONE);
        }

        if(noDataView != null)noDataView.setOnClickListener(null);
        if(errorDataView != null)errorDataView.setOnClickListener(null);
    }

    private void initView() {
        // Without an Activity context no builder exists, so the image tint and onUiModeChange do
        // nothing.
        if (mColorfulBuilder == null && getContext() instanceof Activity) {
            mColorfulBuilder = new ThemeApplier.ThemeBuilder((Activity) getContext());
        }
    }

    private void showError() {
        setVisibility(VISIBLE);
        if (errorDataView == null) {
            errorDataView = ((ViewStub) findViewById(R.id.view_error_Data)).inflate();
            errorTv = errorDataView.findViewById(R.id.textView_net_error);
            retryTv = errorDataView.findViewById(R.id.textView_click_retry);
        }
        errorDataView.setVisibility(VISIBLE);
        // The listener is attached again on every show because hideAll removes it; retryHandler is
        // read at click time, so it may be set later.
        errorDataView.setOnClickListener(view -> {
            if (retryHandler != null) {
                retryHandler.retry();
            }
        });
    }

    private void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    private void showNoData() {
        setVisibility(VISIBLE);
        if (noDataView == null) {
            noDataView = ((ViewStub) findViewById(R.id.view_not_Data)).inflate();
            imageView_no_data = noDataView.findViewById(R.id.imageView_no_data);
            textView_no_data = noDataView.findViewById(R.id.textView_tips);
            tvAction = noDataView.findViewById(R.id.tv_action);

            // The tint is registered only at this first inflation.
            if(mColorfulBuilder != null) mColorfulBuilder.addImageTints(R.attr.no_data_img_tink,imageView_no_data);
        }

        // The action is shown only once a listener has been set through setNoDataActionListener,
        // and its text and listener are applied on every show.
        if(tvAction != null && noDataActionListener != null){
            tvAction.setText(noDataAction);
            tvAction.setVisibility(VISIBLE);
            tvAction.setOnClickListener(noDataActionListener);
        }

        // Null or empty tips keep whatever text the layout gives the TextView.
        if(!TextUtils.isEmpty(noDataTips) && textView_no_data != null){
            textView_no_data.setText(noDataTips);
        }
        noDataView.setVisibility(VISIBLE);
        if (noDataListener != null) {
            noDataView.setOnClickListener(noDataListener);
        }
    }

    public NoDataAndErrorDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TextView getErrorTv() {
        return errorTv;
    }

    public TextView getRetryTv() {
        return retryTv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.view_loading);
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int resid) {
        if (mColorfulBuilder != null) {
            mColorfulBuilder.build().apply(resid);
        }
    }

    /**
     * These values are read only in showNoData, so values set while NO_DATA is already shown take
     * effect the next time the panel is shown after another type.
     */
    public void setNoDataActionListener(String noDataAction, View.OnClickListener noDataActionListener) {
        this.noDataAction = noDataAction;
        this.noDataActionListener = noDataActionListener;
    }

    public void setNoDataListener(View.OnClickListener listener) {
        noDataListener = listener;
    }


    public void setNoDataTips(String tips){
        this.noDataTips =tips;
    }


    public void setRetryHandler(RetryHandler handler) {
        retryHandler = handler;
    }

    @Override
    public void showType(NO_DATA_TYPE tp) {
        if (tp == mCurDataType) {
            return;
        }
        hideAll();
        switch (tp) {
            case NO_DATA:
                // an error stays on screen and the state stays ERROR
                if (mCurDataType == NO_DATA_TYPE.ERROR) {
                    // hideAll above has just hidden the error panel, so it is shown again here.
                    showError();
                    return;
                }
                showNoData();
                break;
            case ERROR:
                showError();
                break;
            case LOADING:
                showLoading();
                break;
            // HIDDEN needs nothing beyond hideAll; the type is still recorded.
            default:
        }
        mCurDataType = tp;
    }

    /**
     * Called on each click of the error panel.
     */
    public interface RetryHandler {
        void retry();
    }
}
