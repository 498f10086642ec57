/*
 * Holds the process-wide push ConfigData, the device UUID and a list of ConfigListener observers.
 * The config is loaded lazily from the private file XMCloudCfg on first read, falling back to an
 * empty ConfigData, and saveConfig writes it back to the same file. notifyListeners passes each
 * ServiceMessage to a snapshot of the listeners. When the message announces a config version newer
 * than the loaded one, it posts at most one ReloadTask at a time. The device UUID is cached in a
 * static field after it is first read from the XMPushServiceConfig preferences or created.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.push.CodedOutput;
import com.xiaomi.push.CodedInput;
import com.xiaomi.push.ConfigData;
import com.xiaomi.push.ServiceMessage;
import com.xiaomi.push.TaskExecutor;
import com.xiaomi.push.ContextHolder;
import com.xiaomi.push.FileUtils;
import com.xiaomi.push.UuidUtils;
import com.xiaomi.push.TaskScheduler.TaskBase;

import app.log.api.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送配置管理
 */
public class ServiceConfig
{
    /**
     * 推送配置的监听
     */
    public static abstract class ConfigListener
    {
        /**
         * Default no-op hooks, so subclasses override only the events they need.
         */
        public void onConfigUpdated(ConfigData config)
        {

        }

        public void onStatusChanged(ServiceMessage message)
        {

        }
    };

    // 单例的
    private static ServiceConfig instance = new ServiceConfig();

    private ConfigData config;
    List<ConfigListener> listeners = new ArrayList<ConfigListener>();

    private ServiceConfig()
    {
    }

    public static ServiceConfig getInstance()
    {
        return instance;
    }

    /**
     * Cached once found. If creation returns null, null is cached and stored nowhere, so the next
     * call tries again.
     */
    private static String deviceUuid;

    /**
     * 读取设备的UUID
     */
    public static synchronized String getDeviceId()
    {
        if (deviceUuid != null)
            return deviceUuid;

        SharedPreferences settings = ContextHolder.getContext().getSharedPreferences("XMPushServiceConfig", 0);

        String uuid = settings.getString("DeviceUUID", null);

        if (uuid == null)
        {
        	uuid = UuidUtils.createUuid(ContextHolder.getContext(), false);
            if (uuid != null)
            {
                // commit writes synchronously, so the UUID is persisted before it is returned and
                // reused on later process starts.
                settings.edit().putString("DeviceUUID", uuid).commit();
            }
        }

        return deviceUuid = uuid;
    }

    /**
     * Non-null from posting a reload until that reload's run finishes; volatile so the worker
     * thread's clearing is seen by callers.
     */
    private volatile TaskBase pendingTask;

    /**
     * 同一时间只提交一个重新加载任务
     */
    private void postReload()
    {
        // While a reload task is set, further reload requests are ignored. The task clears it
        // once it has run, so a later newer version posts a new reload.
        if (pendingTask != null)
            return;

        // The field is assigned while the argument is built, before execute is called, so a later
        // call made while the task is still queued sees it and returns.
        TaskExecutor.execute(pendingTask = new ReloadTask(this)
        {
            @Override
            public void run()
            {
                super.run();
                // The guard is cleared only after the reload itself has run.
                pendingTask = null;
            }
        });
    }

    private void ensureConfigLoaded()
    {
        // Loads at most once, because loadConfig always leaves config non-null.
        if (config == null)
        {
            loadConfig();
        }
    }

    private void loadConfig()
    {
        // 尝试从本地存储读取
        BufferedInputStream inputStream = null;
        try
        {
            FileInputStream fis = ContextHolder.getContext().openFileInput("XMCloudCfg");
            inputStream = new BufferedInputStream(fis);
            // Any exception is only logged and leaves config as it was. This includes a missing
            // file, for which openFileInput throws.
            config = ConfigData.parse(CodedInput.newInstance(inputStream));
            inputStream.close();
        }
        catch (Exception e)
        {
            Logger.logInfo("load config failure: " + e.getMessage());
        }
        finally
        {
            FileUtils.closeQuietly(inputStream);
        }

        // A missing or unreadable file yields an empty ConfigData rather than null.
        if (config == null)
        {
            config = new ConfigData();
        }
    }

    /**
     * Does nothing while no config is loaded; MODE_PRIVATE replaces the file's contents, and
     * failures are logged, not rethrown.
     */
    final void saveConfig()
    {
        BufferedOutputStream outputStream = null;
        try
        {
            if (config != null)
            {
                FileOutputStream fos = ContextHolder.getContext().openFileOutput("XMCloudCfg", Context.MODE_PRIVATE);
                outputStream = new BufferedOutputStream(fos);
                CodedOutput cos = CodedOutput.newInstance(outputStream);
                config.writeTo(cos);
                // Pushes bytes held by CodedOutput into the stream before it is closed, so they
                // reach the file.
                cos.flush();
                outputStream.close();
            }
        }
        catch (Exception e)
        {
            Logger.logInfo("save config failure: " + e.getMessage());
        }
        finally
        {
            FileUtils.closeQuietly(outputStream);
        }
    }

    synchronized void clearListeners()
    {
        listeners.clear();
    }

    int getConfigVersion()
    {
        // Triggers the lazy load, so the first version check may read the file on the calling
        // thread.
        ensureConfigLoaded();
        if (config != null)
            return config.getVersion();
        return 0;
    }

    public ConfigData getConfig()
    {
        ensureConfigLoaded();
        return config;
    }

    void notifyListeners(ServiceMessage message)
    {
        // Example: with loaded version 3, a config-update message with version 5 posts a reload,
        // while one with version 3 or lower does not.
        if (message.isConfigUpdate() && message.getVersion() > getConfigVersion())
        {
            // 延迟加载
            postReload();
        }

        ConfigListener[] array = null;
        synchronized (this)
        {
            // Copies the listeners under the lock and calls them outside it, so a listener may add
            // or clear listeners without a ConcurrentModificationException. Listeners added during
            // the loop are not called for this message.
            array = listeners.toArray(new ConfigListener[listeners.size()]);
        }

        for (ConfigListener listener : array)
        {
            listener.onStatusChanged(message);
        }
    }

    public synchronized void addListener(ConfigListener listener)
    {
        listeners.add(listener);
    }
}
