/*
 * Routes WeChat payment results back to the screen that started the payment. It inherits the
 * intent handling and onReq of the sign-in entry activity but replaces onResp, so only payment
 * responses are acted on and sign-in responses are ignored here. The shared activity stack decides
 * whether the member purchase screen or the wallet gets the result, which is passed as an intent
 * extra.
 */
package net.evretro.pandapaint.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import net.evretro.pandapaint.activities.MemberPayActivity;
import net.evretro.pandapaint.activities.WalletActivity;
import net.evretro.pandapaint.database.ActivityStack;

/**
 * 微信支付的回调页：把支付结果（errCode，0 为成功）交回发起支付的钱包页或会员购买页
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * 最近打开的钱包页或会员购买页
     */
    private boolean payFromMemberPay() {
        List<Activity> activities = ActivityStack.getInstance().activityStack;
        if (activities != null) {
            // Walks from the end of the list backwards, so whichever of the two screens sits
            // nearer the end wins; a member purchase screen above a wallet returns true.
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
        // With no stack or neither screen on it, the result goes to the wallet.
        return false;
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent;
            if (payFromMemberPay()) {
                intent = new Intent(this, MemberPayActivity.class);
                // The two screens read the same errCode under different extra keys.
                intent.putExtra(MemberPayActivity.EXTRA_RESULT_CODE, resp.errCode);
            } else {
                intent = new Intent(this, WalletActivity.class);
                intent.putExtra(WalletActivity.EXTRA_PAY_RESULT, resp.errCode);
            }
            // CLEAR_TOP with SINGLE_TOP closes anything above an existing instance and delivers
            // this intent to it through onNewIntent instead of creating a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // Closes whether or not a payment result was forwarded.
        finish();
    }
}
