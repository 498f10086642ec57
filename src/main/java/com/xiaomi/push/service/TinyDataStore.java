/*
 * Appends each report to the tiny-data file as a four-byte big-endian length followed by its
 * serialized bytes, under one shared lock so concurrent writers do not interleave records.
 */
package com.xiaomi.push.service;

import android.content.Context;

import com.xiaomi.push.ReportData;
import com.xiaomi.push.ThriftSerializer;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * Tiny data kept in the file "tiny_data.data" until it is uploaded, one length-prefixed item
 * after another.
 */
public class TinyDataStore {
    public static final Object lock = new Object();

    public static void save(Context context, ReportData data) {
        byte[] bytes = ThriftSerializer.serialize(data);
        if (bytes == null) {
            return;
        }
        synchronized (lock) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new java.io.File(context.getFilesDir(), "tiny_data.data"), true))) {
                out.writeInt(bytes.length);
                out.write(bytes);
            } catch (Exception e) {
                app.log.api.Logger.logException(e);
            }
        }
    }
}
