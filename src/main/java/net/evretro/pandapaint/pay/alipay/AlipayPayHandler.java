/*
 * Starts an Alipay payment from an order string and reports the outcome as a ValueItem event on
 * the default EventBus. handleResult and applyOrder both rewrite a substring of their input and
 * pass the result to startPayment. startPayment stores it in the inherited name field and calls
 * the SDK's blocking payV2 on a new thread. A status equal to one fixed value counts as success;
 * any other status, including none, is reported as failure. isEnabled checks whether any installed
 * activity can open a given URI.
 */
package net.evretro.pandapaint.pay.alipay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import net.evretro.pandapaint.DraftManager.BasePresenter;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.event.ValueItem;
import net.evretro.pandapaint.model.result.Order;

import org.greenrobot.eventbus.EventBus;

public class AlipayPayHandler extends BasePresenter {
    public AlipayPayHandler(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void handleResult(String result, String platform) {
        String orderInfo = result.replace(StringDecoder.decode(""), StringDecoder.decode(""));

        startPayment(orderInfo);
    }

    @Override
    public void applyOrder(Order order, String platForm) {
        startPayment(order.getSign().replace(StringDecoder.decode(""), StringDecoder.decode("")));
    }

    @Override
    public boolean isEnabled() {
        final Uri uri = Uri.parse(StringDecoder.decode(""));
        final Intent intent = new Intent(StringDecoder.decode(""), uri);
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public void startPayment(String... params) {
        // Needs at least one argument, otherwise this throws; extra arguments are ignored. The
        // runnable reads this field when it runs, not a copy taken here.
        name = params[0];

        Runnable payRunnable = new Runnable() {  //这里注意要放在子线程

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(name, true);

                Log.i(StringDecoder.decode(""), result.toString());  //打印返回的信息

                AlipayResult payResult = new AlipayResult(result);
                String resultStatus = payResult.getStatus();  //获取支付宝的交易状态
                if (TextUtils.equals(resultStatus, StringDecoder.decode(""))) {
                    EventBus.getDefault().post(new ValueItem(ValueItem.SUCCESS));
                } else {
                    EventBus.getDefault().post(new ValueItem(ValueItem.FAILURE));  //支付失败
                }
            }
        };
        Thread payThread = new Thread(payRunnable);  //开启一个线程去访问阿里的接口
        payThread.start();  //启动线程
    }
}
