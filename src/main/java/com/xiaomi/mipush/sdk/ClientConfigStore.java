/*
 * Keeps one process-wide copy of the push client's app and registration state, loaded once from
 * the private "mipush" preferences file and written back as it changes. The outer class is a
 * lazily built singleton whose methods mostly forward to the nested AppInfo, which holds the
 * fields and does most of the persisting. Registration counts as usable only when the stored id
 * and secret are non-empty and the stored device id still matches this device. Per-app hybrid
 * entries are kept in a map that starts empty on each load, though each entry is also written to
 * the same preferences file.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.log.api.Logger;
import com.xiaomi.push.DeviceInfo;
import com.xiaomi.push.PackageUtils;

import java.util.HashMap;
import java.util.Map;

public class ClientConfigStore {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ClientConfigStore instance;
    String pendingTag;
    private AppInfo appInfo;
    private Map<String, AppInfo> hybridAppInfos;
    private Context context;

    private ClientConfigStore(Context context) {
        this.context = context;
        this.loadAppInfo();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE; every read and write of this state goes through this one
     * file.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("mipush", 0);
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static ClientConfigStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientConfigStore.class) {
                if (instance == null) {
                    instance = new ClientConfigStore(context);
                }
            }
        }

        return instance;
    }

    /**
     * Runs once from the constructor; missing keys fall back to null, valid=true, paused=false and
     * envType=1, the same defaults AppInfo's fields start with.
     */
    private void loadAppInfo() {
        appInfo = new AppInfo(context);
        hybridAppInfos = new HashMap();
        SharedPreferences prefs = getPreferences(context);
        appInfo.appId = prefs.getString("appId", null);
        appInfo.appToken = prefs.getString("appToken", null);
        appInfo.regId = prefs.getString("regId", null);
        appInfo.regSec = prefs.getString("regSec", null);
        appInfo.devId = prefs.getString("devId", null);
        // Replace a stored device id that no longer passes the check with a freshly computed one
        if (!TextUtils.isEmpty(appInfo.devId) && DeviceInfo.shouldRefreshDeviceId(appInfo.devId)) {
            // Written back at once so later loads see the refreshed id and do not recompute it.
            appInfo.devId = DeviceInfo.getDeviceId(context);
            prefs.edit().putString("devId", appInfo.devId).commit();
        }

        appInfo.vName = prefs.getString("vName", null);
        appInfo.valid = prefs.getBoolean("valid", true);
        appInfo.paused = prefs.getBoolean("paused", false);
        appInfo.envType = prefs.getInt("envType", 1);
        appInfo.regResource = prefs.getString("regResource", null);
        appInfo.appRegion = prefs.getString("appRegion", null);
    }

    public void setAppCredentials(String appId, String appToken, String region) {
        appInfo.setAppCredentials(appId, appToken, region);
    }

    public int getEnvType() {
        return appInfo.envType;
    }

    public String getAppId() {
        return appInfo.appId;
    }

    /**
     * Memory is updated before the commit, so the value reads back even if the write fails.
     */
    public void setEnvType(int envType) {
        appInfo.setEnvType(envType);
        getPreferences(context).edit().putInt("envType", envType).commit();
    }

    /**
     * Also wipes the whole "mipush" file, hybrid entries included, and leaves valid false.
     */
    public void clearAppInfo() {
        appInfo.reset();
    }

    public void setVName(String versionName) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("vName", versionName);
        editor.commit();
        appInfo.vName = versionName;
    }

    /**
     * If serialization fails, toJsonString returns null, and putString with null removes the key
     * instead of storing text.
     */
    public void putHybridAppInfo(String appId, AppInfo info) {
        hybridAppInfos.put(appId, info);
        String serialized = AppInfo.toJsonString(info);
        String key = "hybrid_app_info_" + appId;
        getPreferences(context)
                .edit()
                .putString(key, serialized)
                .commit();
    }

    public void setPaused(boolean paused) {
        appInfo.setPaused(paused);
        getPreferences(context).edit().putBoolean("paused", paused).commit();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a missing stored vName reports a change
     * unless the version name also comes back null.
     */
    public boolean isVersionChanged() {
        return !TextUtils.equals(
                PackageUtils.getVersionName(context, context.getPackageName()), appInfo.vName);
    }

    /**
     * Besides matching the given pair, this needs a non-empty regId and regSec and a devId that
     * equals the current or fallback device id.
     */
    public boolean isValidFor(String accessKey, String secretKey) {
        return appInfo.matchesCredentials(accessKey, secretKey);
    }

    public void invalidate() {
        appInfo.invalidate();
    }

    public String getAppToken() {
        return appInfo.appToken;
    }

    public void setRegistrationInfo(String regId, String regSec, String region) {
        appInfo.setRegistration(regId, regSec, region);
    }

    /**
     * Same test as isInitialized, plus a log line when it fails; the valid flag is not consulted.
     */
    public boolean ensureInitialized() {
        if (!appInfo.isCredentialsValid()) {
            Logger.logInfo("Don't send message before initialization succeeded!");
            return false;
        }

        return true;
    }

    public String getRegId() {
        return appInfo.regId;
    }

    public boolean isInitialized() {
        return appInfo.isCredentialsValid();
    }

    public boolean isPaused() {
        return appInfo.paused;
    }

    public String getRegSecret() {
        return appInfo.regSec;
    }

    public String getRegResource() {
        return appInfo.regResource;
    }

    /**
     * Reads only the flag set by invalidate or registration, not the credential check.
     */
    public boolean isInvalid() {
        return !appInfo.valid;
    }

    /**
     * Plain holder whose public fields are read directly by the outer class; setters differ in
     * whether they persist.
     */
    public static class AppInfo {
        public String appId;
        public String appToken;
        public String regId;
        public String regSec;
        public String devId;
        public String vName;
        public String regResource;
        public String appRegion;
        public boolean valid = true;
        public boolean paused = false;
        public int envType = 1;
        private Context context;

        public AppInfo(Context context) {
            this.context = context;
        }

        private String currentVName() {
            return PackageUtils.getVersionName(context, context.getPackageName());
        }

        /**
         * appRegion and the context are not included; any exception is logged and yields null.
         */
        public static String toJsonString(AppInfo info) {
            try {
                org.json.JSONObject json = new org.json.JSONObject();
                json.put("appId", info.appId);
                json.put("appToken", info.appToken);
                json.put("regId", info.regId);
                json.put("regSec", info.regSec);
                json.put("devId", info.devId);
                json.put("vName", info.vName);
                json.put("valid", info.valid);
                json.put("paused", info.paused);
                json.put("envType", info.envType);
                json.put("regResource", info.regResource);
                return json.toString();
            } catch (Throwable e) {
                Logger.logException(e);
                return null;
            }
        }

        /**
         * Because devId must still match, a device id change makes this false even when appId,
         * appToken, regId and regSec are unchanged.
         */
        public boolean matchesCredentials(String appId, String appToken) {
            return TextUtils.equals(this.appId, appId)
                    && TextUtils.equals(this.appToken, appToken)
                    && !TextUtils.isEmpty(regId)
                    && !TextUtils.isEmpty(regSec)
                    && (TextUtils.equals(devId, DeviceInfo.getDeviceId(context))
                    || TextUtils.equals(devId, DeviceInfo.getFallbackDeviceId(context)));
        }

        /**
         * Unlike the load defaults, valid becomes false here; regResource and appRegion keep their
         * in-memory values.
         */
        public void reset() {
            ClientConfigStore.getPreferences(context).edit().clear().commit();
            appId = null;
            appToken = null;
            regId = null;
            regSec = null;
            devId = null;
            vName = null;
            valid = false;
            paused = false;
            envType = 1;
        }

        public void setEnvType(int envType) {
            this.envType = envType;
        }

        public void setAppCredentials(String appId, String appToken, String regResource) {
            this.appId = appId;
            this.appToken = appToken;
            this.regResource = regResource;
            SharedPreferences.Editor editor = ClientConfigStore.getPreferences(context).edit();
            editor.putString("appId", this.appId);
            editor.putString("appToken", appToken);
            editor.putString("regResource", regResource);
            editor.commit();
        }

        /**
         * Updates memory only; nothing here is committed to preferences, unlike setRegistration.
         */
        public void setRegIdAndSecret(String regId, String regSec) {
            this.regId = regId;
            this.regSec = regSec;
            this.devId = DeviceInfo.getDeviceId(context);
            this.vName = currentVName();
            this.valid = true;
        }

        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Compares the fields with themselves, so this really tests only the registration fields
         * and the device id.
         */
        public boolean isCredentialsValid() {
            return matchesCredentials(appId, appToken);
        }

        public void invalidate() {
            valid = false;
            ClientConfigStore.getPreferences(context)
                    .edit()
                    .putBoolean("valid", valid)
                    .commit();
        }

        /**
         * Stamps the current device id and version name so that matchesCredentials and
         * isVersionChanged compare against this registration.
         */
        public void setRegistration(String regId, String regSec, String appRegion) {
            this.regId = regId;
            this.regSec = regSec;
            this.devId = DeviceInfo.getDeviceId(context);
            this.vName = currentVName();
            this.valid = true;
            SharedPreferences.Editor editor = ClientConfigStore.getPreferences(context).edit();
            editor.putString("regId", regId);
            editor.putString("regSec", regSec);
            editor.putString("devId", devId);
            editor.putString("vName", currentVName());
            editor.putBoolean("valid", true);
            editor.putString("appRegion", appRegion);
            editor.commit();
        }
    }
}
