/*
 * Shows the user's gift income balance and links to withdrawal, the gift list and withdrawal
 * history. The balance is requested through NetPresenter with a CheckMoneyParam when data is
 * initialized and again on each resume. The success callback stores the returned wallet and prints
 * its money amount. Taps reach onClick through listeners wired by the view-binding class.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.CheckMoneyParam;
import net.evretro.pandapaint.view.TopBar;

public class GiftIncomeActivity extends BaseActivity implements NetCallback<CheckMoneyBean> {

    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_draw)
    TextView tv_draw;


    NetContract.Presenter presenter;
    /**
     * Null until the first successful balance response, so a withdraw tap before then passes null
     * to WithDrawActivity.
     */
    private CheckMoneyBean.DataBean wallet;


    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);

        CheckMoneyParam checkMoneyParam = new CheckMoneyParam();
        presenter.postRequest(checkMoneyParam);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindListener() {

    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_gift_income);
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_draw:
                //提现
                Intent intent = new Intent(this, WithDrawActivity.class);
                // The wallet travels to the withdrawal screen together with a fixed integer extra.
                intent.putExtra( StringDecoder.decode(""), wallet);
                intent.putExtra( StringDecoder.decode(""), 1);
                startActivity(intent);
                break;
            case R.id.rl_gift_list:
                Intent intent2 = new Intent(this, WalletGiftListActivity.class);
                startActivity(intent2);
                break;

            case R.id.rl_draw_history:
                Intent intent3 = new Intent(this, WithdrawHistoryActivity.class);
                startActivity(intent3);
                break;
        }
    }

    @Override
    public void onSuccess2(IParam param, CheckMoneyBean result) {
        // Only results whose param code is 102001 are applied; any other result leaves the wallet
        // and the text unchanged.
        if (param.code() == 102001) {
            wallet = result.getData();
            tv_count.setText( StringDecoder.decode("") + wallet.getmoney());
        }
    }

    @Override
    public void onError2(IParam param, ApiException exception) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter together with the activity.
        presenter.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips the refresh when onResume runs before initData has created the
        // presenter; otherwise the balance is fetched again on every return to this screen.
        if (presenter != null) {
            CheckMoneyParam checkMoneyParam = new CheckMoneyParam();
            presenter.postRequest(checkMoneyParam);
        }
    }
}
