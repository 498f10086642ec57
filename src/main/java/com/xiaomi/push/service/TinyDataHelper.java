/*
 * Groups report items into upload notifications. Each item is serialized to measure it and joins
 * the current batch until the next one would push the batch past maxBytes. Each closed batch
 * becomes one notification whose payload is the whole serialized batch.
 */
package com.xiaomi.push.service;

import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.ReportData;
import com.xiaomi.push.ReportEventType;
import com.xiaomi.push.ThriftSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs tiny-data items into UploadTinyData notifications of at most maxBytes of payload each.
 */
public class TinyDataHelper {
    public static ArrayList<ClientNotification> pack(List items, String packageName, String appId, int maxBytes) {
        // No items gives null rather than an empty list.
        if (items == null || items.isEmpty()) {
            return null;
        }
        ArrayList<ClientNotification> result = new ArrayList<>();
        ArrayList<ReportData> batch = new ArrayList<>();
        int size = 0;
        for (Object item : items) {
            byte[] bytes = ThriftSerializer.serialize(item);
            // Items that fail to serialize, or that exceed maxBytes on their own, are dropped
            // rather than sent.
            if (bytes == null || bytes.length > maxBytes) {
                continue;
            }
            // Example with maxBytes 100: sizes 60, 50, 30 give batches [60] and [50, 30]; the
            // non-empty check keeps an empty batch from being flushed.
            if (size + bytes.length > maxBytes && !batch.isEmpty()) {
                result.add(notification(batch, packageName, appId));
                batch = new ArrayList<>();
                size = 0;
            }
            batch.add((ReportData) item);
            size += bytes.length;
        }
        if (!batch.isEmpty()) {
            result.add(notification(batch, packageName, appId));
        }
        return result;
    }

    private static ClientNotification notification(ArrayList<ReportData> batch, String packageName, String appId) {
        ClientNotification notification = new ClientNotification(IdGenerator.nextId(), false);
        notification.setType(ReportEventType.UploadTinyData.value);
        notification.setAppId(appId);
        notification.setPackageName(packageName);
        notification.setPayload(ThriftSerializer.serialize(batch));
        return notification;
    }
}
