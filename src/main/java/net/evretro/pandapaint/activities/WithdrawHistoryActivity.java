/*
 * Shows the user's withdrawal history as a paged list built on BaseDataActivity. initContentView
 * creates the presenter, title and adapter, loadData posts an ApplyListParam for the inherited
 * page number, and the reply returns through onSuccess2 or onError2. Page 1 replaces the list,
 * later pages append, and an empty later page ends load-more.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.BaseDataActivity;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.WithdrawHistoryAdapter;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.WithdrawHistoryBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.ApplyListParam;

public class WithdrawHistoryActivity extends BaseDataActivity implements NetCallback<WithdrawHistoryBean> {

    protected NetContract.Presenter presenter;

    @Override
    protected void initContentView() {
        // The presenter gets this activity as its callback, so it must exist before loadData runs.
        presenter = new NetPresenter(this);
        title = getString(R.string.wallet_draw_history);
        adapter = new WithdrawHistoryAdapter();
    }

    @Override
    protected void loadData() {
        ApplyListParam param = new ApplyListParam(page);
        presenter.postRequest(param);
    }

    @Override
    public void onSuccess2(IParam param, WithdrawHistoryBean bean) {
        // Loading ends for every reply, including request codes the switch does not handle.
        super.finishLoading();
        switch (param.code()) {
            // withdraw apply list request
            case 102003:
                // For example, a refresh on page 1 returning three items replaces whatever rows
                // were shown with those three.
                if(page == 1){
                    adapter.setItems(bean.getData());
                    adapter.notifyDataSetChanged();
                } else{
                    // On page 2 or later, zero items means the server has no more, so load-more is
                    // turned off rather than appending nothing.
                    if(bean.getData().size() > 0){
                        adapter.addAllItems(bean.getData());
                        adapter.notifyDataSetChanged();
                    } else{
                        smart_refresh_layout.setLoadmoreFinished(true);
                    }
                }

                // The empty state appears only when the adapter holds no rows at all, e.g. page 1
                // returned an empty list.
                if (adapter.getItemCount() == 0) {
                    recyclerView.setEmpty();
                }
                break;

        }
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        super.finishLoading();
        recyclerView.setError();
    }
}
