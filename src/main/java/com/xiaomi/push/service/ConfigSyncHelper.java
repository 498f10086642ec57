/*
 * Applies configuration batches from the server to an OcConfigStore, using per-type version
 * numbers kept in the store's preferences. Typed entries are saved as normal values only when
 * newer than the stored version, while item batches are saved as custom values, with deletions;
 * both paths end by notifying the store's callbacks.
 */
package com.xiaomi.push.service;

import android.util.Pair;

import com.xiaomi.push.CollectionUtils;
import com.xiaomi.push.ConfigBatch;
import com.xiaomi.push.ConfigEntry;
import com.xiaomi.push.ConfigItem;
import com.xiaomi.push.ConfigType;
import com.xiaomi.push.ItemBatch;
import com.xiaomi.push.ValueType;

import java.util.ArrayList;
import java.util.List;

public class ConfigSyncHelper {
   /**
    * An unset version reads as 1 for MISC_CONFIG and 0 for every other type, so a MISC_CONFIG
    * entry needs version 2 or more to apply.
    */
   public static int getVersion(final OcConfigStore store, ConfigType type) {
      final String key = versionKey(type);

      switch (type) {
         case MISC_CONFIG:
            return store.prefs.getInt(key, 1);
         default:
            return store.prefs.getInt(key, 0);
      }
   }

   /**
    * A type with id 3, for example, is stored under "oc_version_3".
    */
   private static String versionKey(ConfigType type) {
      return "oc_version_" + type.getId();
   }

   /**
    * Returns null for a null or empty list; items whose value type id is unknown are skipped, and
    * with filterDelete a deleted item yields a pair with a null value, marking its key for
    * removal.
    */
   private static List<Pair<Integer, Object>> toPairs(List<ConfigItem> keyValues, boolean filterDelete) {
      if (CollectionUtils.isNullOrEmpty(keyValues)) {
         return null;
      }

      List<Pair<Integer, Object>> pairs = new ArrayList<Pair<Integer, Object>>();
      for (ConfigItem kv : keyValues) {

         int key = kv.getKey();
         ValueType valueType = ValueType.fromId(kv.getValueType());
         if (valueType == null) {
            // ignore wrong entry
            continue;
         }

         if (filterDelete && kv.deleted) {
            pairs.add(new Pair<Integer, Object>(key, null));
            continue;
         }

         Pair<Integer, Object> kv_pair = null;
         switch (valueType) {
            case INT:
               kv_pair = new Pair<Integer, Object>(key, kv.getInt());
               break;
            case LONG:
               kv_pair = new Pair<Integer, Object>(key, kv.getLong());
               break;
            case STRING:
               kv_pair = new Pair<Integer, Object>(key, kv.getString());
               break;
            case BOOLEAN:
               kv_pair = new Pair<Integer, Object>(key, kv.getBoolean());
               break;
         }
         pairs.add(kv_pair);

      }
      return pairs;
   }

   public static void setVersion(final OcConfigStore store, ConfigType type, int version) {
      final String key = versionKey(type);
      // commit writes synchronously, so the new version is stored before that entry's items are
      // saved.
      store.prefs.edit().putInt(key, version).commit();
   }

   public static void applyConfigs(final OcConfigStore store, ConfigBatch configBatch) {
      for (final ConfigEntry typedConfig : configBatch.getEntries()) {

         int oldVersion = getVersion(store, typedConfig.getType());
         if (typedConfig.getVersion() <= oldVersion) {
            continue;
         }

         setVersion(store, typedConfig.getType(), typedConfig.getVersion());
         store.saveNormal(toPairs(typedConfig.items, false));
      }
      // Callbacks run once per batch, even when every entry was skipped.
      store.notifyCallbacks();
   }

   public static void applyConfigItems(OcConfigStore store, ItemBatch batch) {
      store.saveCustom(toPairs(batch.getItems(), true));
      store.notifyCallbacks();
   }


}
