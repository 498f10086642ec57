/*
 * Holds register requests and messages queued for later, then sends them or reports the registers
 * as failed to their apps. Both collections are guarded by locking on them, and a PushException
 * while sending disconnects the service with reason 10.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import app.log.api.Logger;

import com.xiaomi.push.PushException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PendingMessages {

   /**
    * Messages queued for later sending; only the latest 50 are kept.
    */
   private static ArrayList<Pair<String, byte[]>> pendingMessages = new ArrayList<>();
   /**
    * One entry per package name; a later register for the same package replaces the earlier
    * payload.
    */
   private final static Map<String, byte[]> pendingRegisters = new HashMap<String, byte[]>();

   /**
    * Notify all the waiting applications register request as failed.
    */
   public static void notifyPendingErrors(final Context context, final int reason, final String why) {
      synchronized (pendingRegisters) {
         for (String appName : pendingRegisters.keySet()) {
            // Each error broadcast carries the app's original request bytes; the map is emptied
            // afterwards, so each register is reported once.
            sendErrorBroadcast(context, appName, pendingRegisters.get(appName), reason, why);
         }
         pendingRegisters.clear();
      }

   }

   public static void sendErrorBroadcast(Context context, String packageName, byte[] reqBytes, int reason, String why) {
      Intent intent = new Intent("com.xiaomi.mipush.ERROR");
      intent.setPackage(packageName);
      intent.putExtra("mipush_payload", reqBytes);
      intent.putExtra("mipush_error_code", reason);
      intent.putExtra("mipush_error_msg", why);

      // The broadcast goes only to the named package, and only to receivers holding the permission
      // from PacketHelper.
      context.sendBroadcast(intent, PacketHelper.getPermission(packageName));
   }

   public static void processPendingRegisters(XMPushService xmpushService) {
      try {
         // If a send throws, the clear is skipped and every entry, including ones already sent,
         // stays in the map.
         synchronized (pendingRegisters) {
            for (String appName : pendingRegisters.keySet()) {
               PacketHelper.sendPacket(xmpushService, appName, pendingRegisters.get(appName));
            }
            pendingRegisters.clear();
         }
      } catch (PushException e) {
         Logger.logError("fail to deal with pending register request. " + e);
         xmpushService.disconnect(10, e);
      }
   }

   public static void addPendingRegister(final String packageName, final byte[] data) {
      synchronized (pendingRegisters) {
         pendingRegisters.put(packageName, data);
      }
   }

   public static void addPendingMessage(final String packageName, final byte[] data) {
      synchronized (pendingMessages) {
         pendingMessages.add(new Pair<>(packageName, data));
         // Keeps the newest 50: the 51st add drops the oldest entry at index 0.
         if (pendingMessages.size() > 50) {
            pendingMessages.remove(0);
         }
      }
   }

   public static void processPendingMessages(XMPushService xmpushService) {
      ArrayList<Pair<String, byte[]>> pendingMessagesTemp = new ArrayList<>();
      int tried = 0;
      try {
         synchronized (pendingMessages) {
            // Swapping in a new list under the lock lets sending run without holding it, while new
            // messages go to the fresh list.
            pendingMessagesTemp = pendingMessages;
            pendingMessages = new ArrayList<Pair<String, byte[]>>();
         }

         // The 100 ms pause between sends happens only off the main thread, so the main thread
         // never sleeps here.
         boolean needSleep = Thread.currentThread() != Looper.getMainLooper().getThread();

         for (Pair<String, byte[]> message : pendingMessagesTemp) {
            // Counted before the send: if the third message throws, tried is 3 and messages from
            // index 3 on are requeued.
            tried++;
            PacketHelper.sendPacket(xmpushService, message.first, message.second);

            if (needSleep) {
               try {
                  Thread.sleep(100);
               } catch (InterruptedException e) {
               }
            }
         }
      } catch (PushException e) {
         Logger.logError("meet error when process pending message. " + e);
         // The failed message is dropped, as a direct send drops it; the ones after it wait for the next connect.
         synchronized (pendingMessages) {
            // Inserting at index 0 puts requeued messages ahead of any added during sending,
            // keeping their original order.
            pendingMessages.addAll(0, pendingMessagesTemp.subList(tried, pendingMessagesTemp.size()));
         }
         xmpushService.disconnect(10, e);
      }
   }
}
