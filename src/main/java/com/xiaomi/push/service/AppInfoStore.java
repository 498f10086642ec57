/*
 * Keeps three package-name lists in memory: unregistered packages, packages with push disabled,
 * and a cache list of disabled packages. All three are loaded once from the "mipush_app_info"
 * SharedPreferences file when the single instance is built. Each add or remove method changes its
 * list under that list's own lock. Only when the list actually changed does it write the whole
 * list back as one comma-joined string with a synchronous commit. The query methods read only the
 * in-memory lists, so they see a change as soon as the add or remove returns, without touching
 * storage.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.push.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppInfoStore {
    /**
     * Created by the first getInstance call; the Context passed on that call is the one the store
     * keeps for all later writes.
     */
    private static AppInfoStore instance;
    /**
     * 未注册的包名
     */
    private List<String> unregisteredPkgNames = new ArrayList();
    //禁用推送的包名
    private final List<String> disablePushPkgNames = new ArrayList();
    //本地缓存
    private final List<String> disablePushPkgNamesCache = new ArrayList();
    private Context context;
    private AppInfoStore(Context context) {
            // The application context lives as long as the process, so the singleton holds that
            // rather than the caller's context whenever it is available.
            this.context = context.getApplicationContext();
            if (this.context == null)
                this.context = context;
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("mipush_app_info", 0);
            // Splitting an empty or missing value gives one empty element, which the isEmpty check
            // drops, so no stored value means an empty list; "a,,b" splits to "a", "", "b" and
            // loads as a and b.
            String []unregisteredPkgNames = sharedPreferences.getString("unregistered_pkg_names", "").split(",");
            for (String unregisteredPkgName:unregisteredPkgNames){
                if(!TextUtils.isEmpty(unregisteredPkgName)){
                    this.unregisteredPkgNames.add(unregisteredPkgName);
                }
            }
            // Same parsing as the unregistered list, for the key that addDisablePushPkg and
            // removeDisablePushPkg write.
            String[] disablePushPkgNames = sharedPreferences.getString("disable_push_pkg_names", "").split(",");
            for (String disablePushPkgName:disablePushPkgNames){
                if(!TextUtils.isEmpty(disablePushPkgName)) {
                    this.disablePushPkgNames.add(disablePushPkgName);
                }
            }
            // Same parsing again, for the key that the cache add and remove methods write.
            String[] disablePushPkgCacheNames = sharedPreferences.getString("disable_push_pkg_names_cache", "").split(",");
            for (String disablePushPkgCacheName:disablePushPkgCacheNames){
            if(!TextUtils.isEmpty(disablePushPkgCacheName)) {
                this.disablePushPkgNamesCache.add(disablePushPkgCacheName);
            }
        }
    }

    /**
     * Returns the same object on every call after the first; the context argument of later calls
     * is not used.
     */
    public static AppInfoStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoStore(context);
        }
        return instance;
    }

    /**
     * 设置本地开关状态
     */
    public void addDisablePushPkg(String pkg) {
        // Locks on the list itself, the same lock removeDisablePushPkg and isDisablePushPkg take,
        // so a lookup never sees a half-applied change.
        synchronized (disablePushPkgNames) {
            if (!disablePushPkgNames.contains(pkg)) {
                disablePushPkgNames.add(pkg);
                String s = StringUtils.join(disablePushPkgNames, ",");
                // The in-memory list is already changed when this commit runs and stays changed
                // whatever commit returns; adding "b" to [a] stores "a,b".
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("disable_push_pkg_names", s).commit();
            }
        }
    }
    /**
     * 设置本地cache开关状态
     */
    public void addDisablePushPkgCache(String pkg) {
        // Mirrors addDisablePushPkg for the cache list, under its own lock and its own preference
        // key.
        synchronized (disablePushPkgNamesCache) {
            if (!disablePushPkgNamesCache.contains(pkg)) {
                disablePushPkgNamesCache.add(pkg);
                String s = StringUtils.join(disablePushPkgNamesCache, ",");
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("disable_push_pkg_names_cache", s).commit();
            }
        }
    }
    /**
     * 删除本地开关状态
     */
    public void removeDisablePushPkg(String pkg) {
        synchronized (disablePushPkgNames) {
            if (disablePushPkgNames.contains(pkg)) {
                // remove(Object) drops only the first equal entry; the add methods skip names
                // already present, so entries they add appear once.
                disablePushPkgNames.remove(pkg);
                String s = StringUtils.join(disablePushPkgNames, ",");
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("disable_push_pkg_names", s).commit();
            }
        }
    }
    /**
     * 删除本地cache开关状态
     */
    public void removeDisablePushPkgCache(String pkg) {
        synchronized (disablePushPkgNamesCache) {
            if (disablePushPkgNamesCache.contains(pkg)) {
                disablePushPkgNamesCache.remove(pkg);
                String s = StringUtils.join(disablePushPkgNamesCache, ",");
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("disable_push_pkg_names_cache", s).commit();
            }
        }
    }
    /**
     * 是否是本地开关状态
     */
    public boolean isDisablePushPkg(String pkg) {
        // Answers from memory only; nothing is read back from SharedPreferences after
        // construction.
        synchronized (disablePushPkgNames) {
            return this.disablePushPkgNames.contains(pkg);
        }
    }
    /**
     * 是否是cache开关状态
     */
    public boolean isDisablePushPkgCache(String pkg) {
        synchronized (disablePushPkgNamesCache) {
            return this.disablePushPkgNamesCache.contains(pkg);
        }
    }
    /**
     * 删除未注册的包名
     */
    public void removeUnregisteredPkg(String pkg) {
        // Shares this lock with addUnregisteredPkg and isUnregisteredPkg; nothing is written when
        // the package was not in the list.
        synchronized (unregisteredPkgNames) {
            if (this.unregisteredPkgNames.contains(pkg)) {
                this.unregisteredPkgNames.remove(pkg);
                String str = StringUtils.join(this.unregisteredPkgNames, ",");
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("unregistered_pkg_names", str).commit();
            }
        }
    }

    /**
     * 添加未注册的包名
     */
    public void addUnregisteredPkg(String pkg) {
        synchronized (unregisteredPkgNames) {
            if (!unregisteredPkgNames.contains(pkg)) {
                unregisteredPkgNames.add(pkg);
                String str = StringUtils.join(unregisteredPkgNames, ",");
                // The whole list is rewritten on each change, so the stored string always matches
                // the list as it stands after this add.
                context.getSharedPreferences("mipush_app_info", 0).edit().putString("unregistered_pkg_names", str).commit();
            }
        }
    }

    /**
     * 是否是未注册的包名
     */
    public boolean isUnregisteredPkg(String pkg) {
        synchronized (unregisteredPkgNames) {
            return this.unregisteredPkgNames.contains(pkg);
        }
    }
}
