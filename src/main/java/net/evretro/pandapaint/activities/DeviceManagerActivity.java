/*
 * Lists devices and lets the user delete one after confirming. initData opens a loading dialog,
 * sends a device-list GET and sets up the RecyclerView. The adapter passes each tapped row's
 * DevicesBean.DataBean, taken from the view tag, to confirmDelete, which posts a DeviceDelParam.
 * onSuccess2 tells the two replies apart by param code: 100002 fills the list and 100003 refetches
 * it. Both callbacks close the loading dialog.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.DeviceAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.DevicesBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.security.DeviceDelParam;
import net.evretro.pandapaint.net.param.security.DeviceListParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 内容描述：设备管理
 */
public class DeviceManagerActivity extends BaseActivity implements NetCallback<ResultBase> {

    /**
     * Created in initData and shared by the list request and the delete request.
     */
    private NetContract.Presenter presenter;

    DeviceAdapter adapter;

    @BindView(R.id.rl_top_content)
    TopBar rl_top_content;

    @BindView(R.id.recylerview)
    EmptyRecyclerView recylerview;

    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_device_manager);
        // bind must follow setContentView because it looks up the @BindView fields in that layout;
        // initData uses recylerview and view_no_data.
        ButterKnife.bind(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This dialog is closed in onSuccess2 or onError2, whichever answers the request.
        showBaseLoadingDialog(true, true, StringDecoder.decode(""));
        presenter = new NetPresenter(this);
        DeviceListParam deviceListParam = new DeviceListParam();
        presenter.getRequest(deviceListParam);
        TypedValue typedValue = new TypedValue();
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(this);
        builder.color(typedValue.data);
        HorizontalDividerItemDecoration itemDecoration = builder.sizeResId(R.dimen.divider).build();
        recylerview.setLayoutManager(new LinearLayoutManager(this));
        recylerview.addItemDecoration(itemDecoration);
        // view_no_data is handed to the list as its empty view, for the case of no devices.
        recylerview.setEmptyView(view_no_data);
        adapter = new DeviceAdapter(this);
        // The row tag must hold a DevicesBean.DataBean; any other tag type makes the cast throw
        // ClassCastException.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicesBean.DataBean dataBean = (DevicesBean.DataBean) v.getTag();
                confirmDelete(dataBean);
            }
        });
        recylerview.setAdapter(adapter);
    }

    /**
     * dataBean is final so the positive button's listener can read its id when the user confirms.
     * The negative button's listener does nothing, and AlertDialog closes itself on a button
     * press.
     */
    private void confirmDelete(final DevicesBean.DataBean dataBean) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setCancelable(true)
                .setMessage(StringDecoder.decode(""))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showBaseLoadingDialog(true, true, StringDecoder.decode(""));
                        // The delete request carries the device id plus AppState.searchKeyword,
                        // and its reply arrives in onSuccess2 under code 100003.
                        DeviceDelParam deviceDelParam = new DeviceDelParam(dataBean.getId(), AppState.searchKeyword);
                        presenter.postRequest(deviceDelParam);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
    }

    @Override
    public void onSuccess2(IParam param, ResultBase resultBase) {
        // Code 100002 is the list reply. Its result is cast to DevicesBean, the adapter's items
        // are replaced and the whole list is redrawn.
        if (100002 == param.code()) {
            DevicesBean devicesBean = (DevicesBean) resultBase;
            adapter.setItems(devicesBean.getData());
            adapter.notifyDataSetChanged();
        } else if (100003 == param.code()) {
            DeviceListParam deviceListParam = new DeviceListParam();
            presenter.getRequest(deviceListParam);
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
        }
        // Runs for every reply, including codes matched by neither branch, so the loading dialog
        // never stays open after a success callback.
        dismissBaseLoadingDialog();
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Errors from either request close the loading dialog and show the exception message.
        dismissBaseLoadingDialog();
        ToastHelper.show(e.getMessage(), ToastHelper.ToastType.ERROR);
    }
}
