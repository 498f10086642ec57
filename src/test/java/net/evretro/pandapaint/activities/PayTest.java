package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.Store;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying: topping up the wallet and buying VIP through a pay channel. The pay stand-ins answer unpaid. A paid answer
 * can't come back through the app's channels: Alipay's result keys and success code are hidden (AlipayResult reads
 * none), WeChat pay needs the WeChat app and a hidden digest name, the QQ wallet's app id is hidden (PayApi refuses
 * it). So "paid" is the pay server's notice (Backend.markOrderPaid) with WeChat's answer to WXPayEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends Community.BackendTest {
    private Store.User me;

    @Before
    public void signIn() {
        String phone = SignedIn.newAccount("payer");
        SignedIn.login(phone);
        me = SignedIn.account(phone);
    }

    @After
    public void unpaid() {
        PayTask.setTestPaid(false);
        AppState.loginUser.loginOut();
    }

    private Store.Order lastOrder() {
        synchronized (Backend.store()) {
            Store.Order last = null;
            for (Store.Order o : Backend.store().orders.values()) {
                last = o.userId == me.id ? o : last;
            }
            return last;
        }
    }

    private static void clickItem(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the wallet, picks the first coin package and Alipay, and taps charge. */
    private ActivityController<WalletActivity> chargeWithAlipay() {
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).setup();
        SignedIn.await(() -> wallet.get().findViewById(R.id.wallet_item) != null); // the coin packages
        clickItem(wallet.get().findViewById(R.id.rv_pay_type), 1);
        wallet.get().findViewById(R.id.button_charge).performClick();
        SignedIn.await(() -> lastOrder() != null);
        return wallet;
    }

    /** The first package, 60 coins, costs 6 yuan: the wallet shows 6 and charges it through Alipay; unpaid, the
     * order stays open and the balance stays 0. */
    @Test
    public void aTopUpStaysUnpaidAndCreditsNothing() {
        ActivityController<WalletActivity> wallet = chargeWithAlipay();
        Store.Order order = lastOrder();
        assertEquals("charge", order.kind);
        assertEquals(2, order.chargeType);
        assertEquals("6", ((TextView) wallet.get().findViewById(R.id.need_pay_money)).getText().toString());
        settle();
        assertEquals(0, lastOrder().status);
        assertEquals(0, me.balance);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        wallet.destroy();
    }

    /** Lets the order poll (5 tries, 2 s apart) run to its end, answers included. */
    private static void settle() {
        for (int i = 0; i < 12; i++) {
            SignedIn.idle(1);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        SignedIn.idle(1);
    }

    /** WeChat's answer to the pay request, as its SDK hands it to WXPayEntryActivity; returns where that sends it. */
    private static Intent wechatAnswers(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), back.getComponent().getClassName());
        return back;
    }

    @Test
    public void aPaidTopUpIsCreditedAfterThePayAnswer() {
        ActivityController<WalletActivity> wallet = chargeWithAlipay();
        Store.Order order = lastOrder();
        assertTrue(Backend.markOrderPaid(order.id));
        wallet.newIntent(wechatAnswers(0));
        TextView balance = wallet.get().findViewById(R.id.textView_balance);
        SignedIn.await(() -> String.valueOf(order.coin).contentEquals(balance.getText()));
        wallet.destroy();
    }

    @Test
    public void aCancelledPayAnswerDoesNotPollTheOrder() {
        ActivityController<WalletActivity> wallet = chargeWithAlipay();
        TextView balance = wallet.get().findViewById(R.id.textView_balance);
        SignedIn.await(() -> "0".contentEquals(balance.getText()));
        Backend.markOrderPaid(lastOrder().id);
        wallet.newIntent(wechatAnswers(-2)); // the user cancelled in WeChat
        settle();
        assertEquals("0", balance.getText().toString());
        wallet.destroy();
    }

    @Test
    public void buyingVipThroughAlipayStaysUnpaid() {
        ActivityController<MemberPayActivity> pay = Robolectric.buildActivity(MemberPayActivity.class).setup();
        RecyclerView packages = pay.get().findViewById(R.id.recyclerView);
        SignedIn.await(() -> packages.getAdapter().getItemCount() > 0);
        pay.get().findViewById(R.id.alipay_relativeLayout).performClick();
        View button = pay.get().findViewById(R.id.button_pay);
        button.performClick();
        SignedIn.await(() -> lastOrder() != null && button.isEnabled());
        assertEquals("vip", lastOrder().kind);
        assertEquals(0, lastOrder().status);
        assertEquals(0, me.vipId);
        assertFalse(pay.get().isFinishing());
        pay.destroy();
    }
}
