package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import backend.Backend;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.SignedIn;
import net.evretro.pandapaint.StringDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends Community.BackendTest {

    /** Two quick taps on the report button (a reason, words, no picture) send the report once. */
    @Test
    public void aDoubleTapSendsOneReport() throws Exception {
        Community.signUp("13800000001", "ann");
        // startForType's extras share one hidden key: the last one put (its show-name flag) is what arrives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra(StringDecoder.decode(""), true);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((RadioButton) report.findViewById(R.id.radioButton1)).setChecked(true);
        ((EditText) report.findViewById(R.id.editText_reason)).setText("spam");
        report.findViewById(R.id.button_report).performClick();
        report.findViewById(R.id.button_report).performClick();
        Community.await("the report's answer", report::isFinishing);
        SignedIn.idle(1);
        assertEquals(1, Backend.store().reports.size());
    }
}
