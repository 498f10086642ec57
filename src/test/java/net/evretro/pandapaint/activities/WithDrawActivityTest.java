/*
 * Checks that the withdrawal screen shows an actual amount of "0" when the amount field holds only
 * a decimal point, with a wallet passed in under WithDrawActivity.extraDataBean.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WithDrawActivityTest {

    /** An amount that is not yet a number (a lone decimal point) counts as nothing, as an empty one does. */
    @Test
    public void aLoneDecimalPointIsNoAmount() {
        CheckMoneyBean.DataBean wallet = new CheckMoneyBean.DataBean();
        wallet.setWorldCoinRate(10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class)
                .putExtra(WithDrawActivity.extraDataBean, wallet);
        WithDrawActivity draw = Robolectric.buildActivity(WithDrawActivity.class, intent).setup().get();
        ((EditText) draw.findViewById(R.id.et_count)).setText("3");
        ((EditText) draw.findViewById(R.id.et_count)).setText(".");
        assertEquals("0", ((TextView) draw.findViewById(R.id.tv_actual)).getText().toString());
    }
}
