package report.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import app.stats.model.EventReport;
import app.stats.model.StatsConfig;
import com.xiaomi.push.AliasListTask;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.PushReportUtils;
import com.xiaomi.push.TopicListTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The client report as the push client wires it: ten recorded events flush to the encrypted cache file, and an upload
 * reads them back and hands each to the report callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportApiTest {

    @Before
    public void letTheAppsRegistrationGoFirst() throws Exception {
        // the app's push registration wires the report the same way on the push scheduler: it goes first
        CountDownLatch registered = new CountDownLatch(1);
        JobScheduler.getInstance(RuntimeEnvironment.getApplication()).post(registered::countDown);
        registered.await(10, TimeUnit.SECONDS);
    }

    @After
    public void dropCallback() {
        PushReportUtils.setCallback(null);
    }

    @Test
    public void tenRecordsFlushToTheCacheAndUploadBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        List<String> uploaded = Collections.synchronizedList(new ArrayList<>());
        PushReportUtils.setCallback((ctx, report) -> uploaded.add(report.getContent()));
        ReportApi.init(context, StatsConfig.newBuilder().setEventUploadSwitch(true).build(context),
                new TopicListTask(context), new AliasListTask(context));
        ReportManager manager = ReportManager.getInstance(context);

        List<String> recorded = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            EventReport event = manager.createRecord(i, "event " + i);
            recorded.add(event.toJsonString());
            ReportApi.submitRecord(context, event);
        }
        manager.uploadEvents();

        for (int i = 0; i < 100 && !uploaded.containsAll(recorded); i++) {
            Thread.sleep(50); // the report runs on its own executor
        }
        assertTrue("uploaded " + uploaded, uploaded.containsAll(recorded));
    }

    @Test
    public void aSkippedEventLeavesTheRestUploadedOnceWhenFilesFill() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        List<String> uploaded = Collections.synchronizedList(new ArrayList<>());
        PushReportUtils.setCallback((ctx, report) -> uploaded.add(report.getContent()));
        // a cache file takes no more records once it holds one
        ReportApi.init(context, StatsConfig.newBuilder().setEventUploadSwitch(true).setMaxFileLength(1).build(context),
                new TopicListTask(context), new AliasListTask(context));
        ReportManager manager = ReportManager.getInstance(context);

        char[] big = new char[5000];
        Arrays.fill(big, 'x');
        ReportApi.submitRecord(context, manager.createRecord(0, new String(big))); // over the 4 KB a cached record holds
        List<String> recorded = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            EventReport event = manager.createRecord(i, "event " + i);
            recorded.add(event.toJsonString());
            ReportApi.submitRecord(context, event);
        }
        manager.executor.execute(manager::flushEvents); // records short of the tenth wait for the timed flush
        manager.uploadEvents();
        manager.executor.submit(() -> { }).get(10, TimeUnit.SECONDS); // the upload has run

        List<String> sorted = new ArrayList<>(uploaded);
        sorted.retainAll(recorded); // the app's own events aside
        Collections.sort(sorted);
        Collections.sort(recorded);
        assertEquals(recorded, sorted);
    }
}
