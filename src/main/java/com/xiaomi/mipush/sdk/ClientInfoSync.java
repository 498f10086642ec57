/*
 * Keeps the client's local push settings in step with the server in two ways. syncInfoIfDue posts
 * a background sync job at most once per configured interval, tracked by a seconds timestamp in
 * the "mipush_extra" preferences. updateLocalInfo applies a server-sent map: each key present
 * replaces the matching stored set, and absent keys leave it alone. The two list helpers give an
 * order-independent joined string and a short hash prefix of it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.ClientNotification;
import com.xiaomi.push.CollectionUtils;
import com.xiaomi.push.JobScheduler;
import com.xiaomi.push.StringUtils;
import com.xiaomi.push.UploadSetting;
import com.xiaomi.push.service.OcConfigStore;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ClientInfoSync {
    public static void syncInfoIfDue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mipush_extra", 0);
        // -1 marks that no timestamp has been stored yet; times are in seconds.
        long lastSync = preferences.getLong("last_sync_info", -1L);
        long now = System.currentTimeMillis() / 1000L;
        // The default 1209600 seconds is 14 days when no server setting exists.
        long frequency = OcConfigStore.getInstance(context).getInt(UploadSetting.SyncInfoFrequency.getValue(), 1209600);

        // The first call only records the timestamp; later calls sync once the interval has passed
        if (lastSync != -1L) {
            // Math.abs also catches a clock set far backwards; e.g. last=1000, now=1000+1209601
            // exceeds 1209600, so a sync is posted and the timestamp is reset.
            if (Math.abs(now - lastSync) <= frequency) {
                return;
            }
            postSyncTask(context, true);
        }

        preferences.edit().putLong("last_sync_info", now).commit();
    }

    public static void updateLocalInfo(Context context, ClientNotification sync) {
        String prefix;
        String accountsStr;

        Logger.logInfo("need to update local info with: " + sync.getExtra());

        // Expected as "start-end"; old times are always removed first, and a value that does not
        // split into exactly two parts leaves none saved and paused unchanged.
        prefix = "accept_time";
        String value = (String) sync.getExtra().get(prefix);
        if (value != null) {
            PushClient.removeAcceptTime(context);
            String[] s1 = value.split("-");
            if (s1.length == 2) {
                PushClient.saveAcceptTime(context, s1[0], s1[1]);
                // "00:00-00:00" means no accept window, so push is marked paused; any other valid
                // pair resumes it.
                if ("00:00".equals(s1[0]) && "00:00".equals(s1[1])) {
                    ClientConfigStore.getInstance(context).setPaused(true);
                } else {
                    ClientConfigStore.getInstance(context).setPaused(false);
                }
            }
        }

        prefix = "aliases";
        String value4 = (String) sync.getExtra().get(prefix);
        if (value4 != null) {
            PushClient.removeAllAliases(context);
            // An empty string clears all aliases without adding any; the same rule holds for
            // topics and accounts below.
            if (!"".equals(value4)) {
                String[] list11 = value4.split(",");
                for (int i = 0, len = list11.length; i < len; ++i) {
                    String s7 = list11[i];
                    PushClient.saveAlias(context, s7);
                }
            }
        }

        prefix = "topics";
        String value6 = (String) sync.getExtra().get(prefix);
        if (value6 != null) {
            PushClient.removeAllTopics(context);
            if (!"".equals(value6)) {
                String[] list12 = value6.split(",");
                for (int i = 0, len = list12.length; i < len; ++i) {
                    String s9 = list12[i];
                    PushClient.saveTopicTime(context, s9);
                }
            }
        }

        accountsStr = (String) sync.getExtra().get("user_accounts");
        String s8 = accountsStr;
        if (s8 != null) {
            PushClient.removeAllAccounts(context);
            if (!"".equals(s8)) {
                String[] list13 = s8.split(",");
                for (int i = 0, len = list13.length; i < len; ++i) {
                    String s10 = list13[i];
                    PushClient.saveAccountTime(context, s10);
                }
            }
        }
    }

    public static void postSyncTask(Context context, boolean immediate) {
        SyncInfoJob task = new SyncInfoJob(context, immediate);
        JobScheduler.getInstance(context).post(task);
    }

    static String joinSortedStrings(List<String> list) {
        if (CollectionUtils.isNullOrEmpty(list)) {
            return "";
        }
        // Sorting a copy leaves the caller's list in its original order.
        List copy = new ArrayList(list);
        // Collation under the Chinese locale fixes the order, so ["b","a"] and ["a","b"] both give
        // "a,b".
        Collections.sort(copy, Collator.getInstance(Locale.CHINA));

        StringBuilder builder = new StringBuilder();
        Iterator iterator = ((ArrayList) copy).iterator();
        while (iterator.hasNext()) {
            String entry = (String) iterator.next();
            // Checks the builder, not the index, so empty entries at the front add no separators.
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(entry);
        }
        return builder.toString();
    }

    // First four characters of the hash of the sorted, comma-joined list
    static String hashListPrefix(List<String> list) {
        String md5 = StringUtils.hash(joinSortedStrings(list));
        if (!TextUtils.isEmpty(md5)) {
            int length = md5.length();
            // A hash of four characters or fewer yields "", the same as an empty hash.
            if (length > 4) {
                return md5.substring(0, 4).toLowerCase();
            }
        }
        return "";
    }
}
