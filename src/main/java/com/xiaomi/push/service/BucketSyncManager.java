/*
 * Keeps GSLB host buckets current for the push service and reconnects when the bucket no longer
 * lists the server in use. register installs one instance as a config listener and as
 * GslbHostManager's factory, then initializes the manager with the URL fetcher below. Status
 * messages that carry a bucket update refresh the hosts at most once an hour, then look up the
 * bucket for the current connection's host.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import app.log.api.Logger;

import com.xiaomi.push.AbstractConnection;
import com.xiaomi.push.ConfigData;
import com.xiaomi.push.ContextHolder;
import com.xiaomi.push.ErrorCode;
import com.xiaomi.push.ErrorReporter;
import com.xiaomi.push.FallbackInfo;
import com.xiaomi.push.GslbHostManager;
import com.xiaomi.push.HostFilter;
import com.xiaomi.push.NetworkUtils;
import com.xiaomi.push.PushManager;
import com.xiaomi.push.ServiceMessage;
import com.xiaomi.push.SystemUtils;
import com.xiaomi.push.XmlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class BucketSyncManager extends ServiceConfig.ConfigListener implements GslbHostManager.HostManagerFactory {

   private long lastBucketFetchTime;

   private XMPushService service;


   BucketSyncManager(XMPushService service) {
      this.service = service;
   }

   public static void register(XMPushService service) {
      BucketSyncManager manager = new BucketSyncManager(service);
      ServiceConfig.getInstance().addListener(manager);
      // Setting the factory and calling init happen under the GslbHostManager class lock, so code
      // that also locks that class sees both steps done or neither.
      synchronized (GslbHostManager.class) {
         GslbHostManager.setFactory(manager);
         GslbHostManager.init(service, null, new BucketUrlFetcher(), "0", "push", "2.2");
      }
   }

   @Override
   public GslbHostManager create(Context context, HostFilter hostFilter, GslbHostManager.HttpFetcher httpFetcher, String bucketName) {
      return new GslbHttpClient(context, hostFilter, httpFetcher, bucketName);
   }

   @Override
   public void onConfigUpdated(ConfigData ConfigUpdate) {
   }

   @Override
   public void onStatusChanged(ServiceMessage ServiceMessage) {
      boolean isBucketReady = ServiceMessage.isBucketReady();
      if (!isBucketReady) {
         return;
      }

      boolean isBucketUpdate = ServiceMessage.isBucketUpdate();
      // The refresh runs only if more than 3600000 ms (one hour) passed since the last one;
      // lastBucketFetchTime starts at 0, so the first update always qualifies.
      boolean isForceFetch = System.currentTimeMillis() - lastBucketFetchTime > 3600000;
      if (isBucketUpdate && isForceFetch) {
         Logger.logInfo("fetch bucket :" + ServiceMessage.isBucketUpdate());
         lastBucketFetchTime = System.currentTimeMillis();
         GslbHostManager gslbHostManager = GslbHostManager.getInstance();

         gslbHostManager.clearHosts();
         gslbHostManager.refreshHosts();

         AbstractConnection connection = service.getConnection();
         // With no connection, or no bucket for its host, there is nothing to compare, so no
         // reconnect happens.
         if (connection == null) {
            return;
         }

         FallbackInfo fallbackInfo = gslbHostManager.getOrLoadBucket(connection.getConfig().getHost());
         if (fallbackInfo == null) {
            return;
         }

         // Stays true only when the connected server host matches none of the bucket's host names.
         boolean newBucket = true;
         ArrayList<String> hostNames = fallbackInfo.getHostNames();
         for (String hostName : hostNames) {
            if (hostName.equals(connection.getServerHost())) {
               newBucket = false;
               break;
            }
         }

         // An empty host list never forces a reconnect; otherwise a server outside the bucket
         // causes a disconnect with reason 0 and then a reconnect.
         if (newBucket && !hostNames.isEmpty()) {
            Logger.logInfo("bucket changed, force reconnect");
            service.disconnect(0, null);
            service.reconnect(false);
         }
      }
   }

   static class GslbHttpClient extends GslbHostManager {
      protected GslbHttpClient(Context context, HostFilter hostFilter, HttpFetcher httpFetcher, String bucketName) {
         super(context, hostFilter, httpFetcher, bucketName);
      }

      /**
       * Substitutes the service's device id when device ids are enabled; an IOException from the
       * lookup is reported as GSLB_ERR, with 1 for Wi-Fi and 0 otherwise, and rethrown.
       */
      @Override
      protected String queryGslb(ArrayList<String> hosts, String bucket, String deviceId, boolean original) throws IOException {
         try {
            if (PushManager.getInstance().isDeviceIdEnabled()) {
               deviceId = ServiceConfig.getDeviceId();
            }
            return super.queryGslb(hosts, bucket, deviceId, original);
         } catch (IOException e) {
            boolean isWifiConnected = NetworkUtils.isWifi(appContext);
            ErrorReporter.reportError(0, ErrorCode.GSLB_ERR.getCode(), 1, null, isWifiConnected ? 1 : 0);
            throw e;
         }
      }
   }


   static class BucketUrlFetcher implements GslbHostManager.HttpFetcher {

      @Override
      public String fetch(String url) throws IOException {
         Uri uri = Uri.parse(url);
         Uri.Builder uriBuilder = uri.buildUpon();

         // Adds the SDK version, Android API level, encoded model and incremental build, and
         // system version as query parameters.
         uriBuilder.appendQueryParameter("sdkver", String.valueOf(41));
         uriBuilder.appendQueryParameter("osver", String.valueOf(Build.VERSION.SDK_INT));
         uriBuilder.appendQueryParameter("os", XmlUtils.encode(Build.MODEL + ":" + Build.VERSION.INCREMENTAL));
         uriBuilder.appendQueryParameter("mi", String.valueOf(SystemUtils.getSystemVersion(ContextHolder.getContext())));
         String reqUrl = uriBuilder.toString();

         Logger.logDebug("fetch bucket from : " + reqUrl);

         URL urlObj = new URL(reqUrl);
         // getPort gives -1 when the URL has no port, so the stat key falls back to port 80, as in
         // "host:80".
         int port = urlObj.getPort() == -1 ? 80 : urlObj.getPort();
         try {
            // On success the elapsed time in ms is reported for the host; on failure -1 is
            // reported with the exception, which is rethrown.
            long origin = System.currentTimeMillis();
            String result = NetworkUtils.httpGet(ContextHolder.getContext(), urlObj);
            long duration = System.currentTimeMillis() - origin;
            ErrorReporter.reportHostStat(urlObj.getHost() + ":" + port, (int) duration, null);
            return result;
         } catch (IOException e) {
            ErrorReporter.reportHostStat(urlObj.getHost() + ":" + port, -1, e);
            throw e;
         }
      }
   }
}
