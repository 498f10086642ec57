package net.evretro.pandapaint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.MemberPayActivity;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.database.ActivityStack;

/**
 * 微信支付的回调页：把支付结果（errCode，0 为成功）交回发起支付的钱包页或会员购买页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, StringDecoder.decode(""), false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    /**
     * 最近打开的钱包页或会员购买页
     */
    private boolean payFromMemberPay() {
        List<Activity> activities = ActivityStack.getInstance().activityStack;
        if (activities != null) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof MemberPayActivity) {
                    return true;
                }
                if (activity instanceof WalletActivity) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent;
            if (payFromMemberPay()) {
                intent = new Intent(this, MemberPayActivity.class);
                intent.putExtra(MemberPayActivity.EXTRA_RESULT_CODE, resp.errCode);
            } else {
                intent = new Intent(this, WalletActivity.class);
                intent.putExtra(WalletActivity.EXTRA_PAY_RESULT, resp.errCode);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }
}
