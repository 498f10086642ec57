package com.alipay.apmobilesecuritysdk.storage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The security SDK's JSON entries kept per key as a system property and in .SystemConfig/<key>. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void putJsonValueKeepsTheValueAndTheKeysOtherEntries() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConfigStore.putJsonValue("device_config", "a", "1");
        ConfigStore.putJsonValue("device_config", "b", "2");
        assertEquals("2", ConfigStore.getJsonValue("device_config", "b"));
        System.clearProperty("device_config"); // a new process reads the file
        assertEquals("1", ConfigStore.getJsonValue("device_config", "a"));
        assertEquals("2", ConfigStore.getJsonValue("device_config", "b"));
    }
}
