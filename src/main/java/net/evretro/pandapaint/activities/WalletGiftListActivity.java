/*
 * Shows a paged list of gift records on a screen built on BaseDataActivity. initContentView
 * creates the presenter and adapter, so it has to run before loadData, which posts a request for
 * the current inherited page number. The presenter reports back through onSuccess2 or onError2.
 * Page 1 replaces the list, later pages append, and an empty later page turns load-more off.
 */
package net.evretro.pandapaint.activities;

import android.view.View;

import net.evretro.pandapaint.BaseDataActivity;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.WalletGiftItemAdapter;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.WalletGiftBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.LoveMeParam;

public class WalletGiftListActivity extends BaseDataActivity implements NetCallback<WalletGiftBean> {
    protected NetContract.Presenter presenter;

    @Override
    public void onError2(IParam param, ApiException e) {
        super.finishLoading();
        recyclerView.setError();
    }

    @Override
    protected void loadData() {
        LoveMeParam param = new LoveMeParam(page);
        presenter.postRequest(param);
    }

    @Override
    public void onSuccess2(IParam param, WalletGiftBean walletGiftBean) {
        super.finishLoading();
        // only handle responses to the gift list request
        if (102002 == param.code()) {
            if (page == 1) {
                adapter.setItems(walletGiftBean.getData());
                adapter.notifyDataSetChanged();
            } else if (walletGiftBean.getData().size() > 0) {
                adapter.addAllItems(walletGiftBean.getData());
                adapter.notifyDataSetChanged();
            } else {
                smart_refresh_layout.setLoadmoreFinished(true);
            }
            // This check runs after every branch, so an empty first page also shows the empty
            // state.
            if (adapter.getItemCount() == 0) {
                recyclerView.setEmpty();
            }
        }
    }

    @Override
    protected void initContentView() {
        presenter = new NetPresenter(this);
        title = getString(R.string.wallet_gift_list);
        adapter = new WalletGiftItemAdapter(this);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag of a clicked row must be a WalletGiftBean.DataBean, or this cast throws.
                // Its id selects whose user center opens.
                BaseUser dataBean = (WalletGiftBean.DataBean) v.getTag();
                FansHelper.openUserCenter(WalletGiftListActivity.this, dataBean.getId());
            }
        });
    }
}
