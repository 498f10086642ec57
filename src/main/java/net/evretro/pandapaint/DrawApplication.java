/*
 * Application class that configures shared libraries once per process. Static initialization
 * enables vector drawables and sets the default pull-to-refresh header and footer.
 * attachBaseContext records the singleton and installs MultiDex. onCreate then starts, in order,
 * leak watching, JSON mapping, networking, the local database, settings, push, analytics, the
 * update checker, image decoding, the video player, foreground tracking, the X5 web core and crash
 * reporting. getInstance and getUpdateManager return null until attachBaseContext and onCreate
 * have stored their values.
 */
package net.evretro.pandapaint;

import org.lzh.framework.updatepluginlib.UpdateConfig;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.Update;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.kk.taurus.playerbase.record.PlayRecordManager;
import com.mob.MobApplication;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.smtt.sdk.QbSdk;

import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.PushManager;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.session.AppForegroundTracker;
import net.evretro.pandapaint.model.result.AppUpdateConfig;
import net.evretro.pandapaint.utils.AnalyticsInit;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import xcrash.TombstoneManager;

public class DrawApplication extends MobApplication {

    public boolean initialized = false;
    private static DrawApplication instance = null;
    public static boolean debugMode;

    private static RefWatcher updateManager;

    /**
     * Inside LeakCanary's own analyzer process this returns the disabled watcher instead of
     * installing; every other process gets an installed watcher.
     */
    private RefWatcher selectUpdateManager() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return RefWatcher.DISABLED;
        } else {
            return LeakCanary.install(this);
        }
    }

    private void setupAppUpdate() {
        final UpdateConfig updateConfig = UpdateConfig.getConfig();
        // Updates install automatically once downloaded, and both the update dialog and the
        // download dialog are shown.
        updateConfig.setUpdateStrategy(new UpdateStrategy() {
            @Override
            public boolean isAutoInstall() {
                return true;
            }

            @Override
            public boolean isShowUpdateDialog(Update result) {
                return true;
            }

            @Override
            public boolean isShowDownloadDialog() {
                return true;
            }
        });
        // Copies the parsed JSON into the library's Update model field by field; if parsing yields
        // null, the parser returns null.
        updateConfig.setUpdateParser(responseContent -> {
            AppUpdateConfig updateInfo = JsonUtils.parseObject(AppUpdateConfig.class, responseContent);
            if (updateInfo != null) {
                Update result = new Update();
                result.setForced(updateInfo.isUpdate_force());
                result.setUpdateUrl(updateInfo.getUpdate_url());
                result.setUpdateContent(updateInfo.getUpdate_content());
                result.setVersionCode(updateInfo.getUpdate_ver_code());
                result.setVersionName(updateInfo.getUpdate_ver_name());
                result.setIgnore(updateInfo.isUpdate_show_ignore());
                return result;
            } else {
                return null;
            }
        });
    }

    public static RefWatcher getUpdateManager() {
        return updateManager;
    }

    public static DrawApplication getInstance() {
        return instance;
    }

    private void initX5Environment() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
                // Logs the boolean that reports the X5 view initialization result.
                Log.d(StringDecoder.decode(""), StringDecoder.decode("") + b);
            }
        };
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }


    /**
     * Shared Glide options for avatars: the default head image is shown while loading and on
     * error, and the picture is cropped to a circle.
     */
    public static RequestOptions defaultImageOptions = new RequestOptions().
            placeholder(R.drawable.small_default_head).
                    error(R.drawable.small_default_head).
                    fitCenter().
                    transform(new CircleCrop());

    static {
        // Calling decode here forces StringDecoder and its shared instance to initialize during
        // this class's static setup.
        StringDecoder.decode("");
        /**
         * 设置矢量图
         */
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Registered globally, so each SmartRefreshLayout created afterwards gets a Material
        // header in primary and accent colors, and its content does not shift down while pulling.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {
                refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.colorAccent);
                refreshLayout.setEnableHeaderTranslationContent(false);
                return new MaterialHeader(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            // Translate style makes the footer slide up together with the list content.
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout refreshLayout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The instance is stored before onCreate, so getInstance already works for code that runs
        // during startup; MultiDex must be installed before classes from secondary dex files are
        // loaded.
        instance = this;
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The leak watcher is chosen first, so getUpdateManager has a value for everything started
        // after it.
        updateManager = selectUpdateManager();

        // The mapper must be configured before setupAppUpdate, whose parser relies on JsonUtils.
        JsonUtils.configureMapper();

        ToastHelper.init(this);
        RetrofitManager.getInstance().init();
        PaintLocalDao.getInstance().open(this);
        ColorPaletteManager.getInstance().loadSettings();
        PushManager.getInstance().init(this);
        AnalyticsInit.init(this);
        com.vondear.rxtools.RxTool.init(this);
        ActivityStack.getInstance().init(DrawApplication.this);
        setupAppUpdate();

        /**
         * 设置subsamplingscaleimageview的解码模式
         */
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);
        initPlayer();
        initReserved();
        com.zzhoujay.richtext.RichText.initCacheDir(this);
        AppForegroundTracker.register(DrawApplication.this);

        initX5Environment();
        initCrashReporter();
    }

    private void initPlayer() {
        //视频播放器
        com.kk.taurus.playerbase.config.PlayerConfig.setUseDefaultNetworkEventProducer(true);
        com.kk.taurus.playerbase.config.PlayerLibrary.init(this);
        com.kk.taurus.playerbase.config.PlayerConfig.playRecord(false);
        PlayRecordManager.RecordConfig.Builder builder = new PlayRecordManager.RecordConfig.Builder();
        // Caps the play record store at 20 entries.
        builder.setMaxRecordCount(20);
        PlayRecordManager.setRecordConfig(builder.build());
    }

    private void initCrashReporter() {
        //崩溃回调，没有紧急信息时向日志文件追加附加内容
        xcrash.ICrashCallback callback = new xcrash.ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                // Extra sections are appended to the log file only when no emergency text was
                // passed in.
                if (emergency == null) {
                    TombstoneManager.appendSection(logPath, StringDecoder.decode(""), StringDecoder.decode(""));
                    TombstoneManager.appendSection(logPath, StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }
        };


        xcrash.XCrash.InitParameters params = new xcrash.XCrash.InitParameters();

        // The crash logs are tagged with the numeric version code, converted to text.
        params.setAppVersion(String.valueOf(com.vondear.rxtools.RxAppTool.getAppVersionCode(getApplicationContext())));

        // Rethrowing lets Java crashes, native crashes and ANRs still reach the system's default
        // handling after they are logged.
        params.setJavaRethrow(true);

        // Only one log file per crash kind is kept.
        params.setJavaLogCountMax(1);

        // Only whitelisted threads have their stacks dumped, and at most one of them.
        params.setJavaDumpAllThreadsWhiteList(new String[]{StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode("")});

        params.setJavaDumpAllThreadsCountMax(1);

        params.setJavaCallback(callback);

        params.setNativeRethrow(true);

        params.setNativeLogCountMax(1);

        params.setNativeDumpAllThreadsWhiteList(new String[]{
                StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""),
                StringDecoder.decode(""), StringDecoder.decode("")});

        params.setNativeDumpAllThreadsCountMax(1);

        params.setNativeCallback(callback);

        params.setAnrRethrow(true);

        params.setAnrLogCountMax(1);

        params.setAnrCallback(callback);

        // Log file maintenance runs 1000 ms after init instead of during startup itself.
        params.setLogFileMaintainDelayMs(1000);

        // Crash logs go to the directory that FileHelper provides.
        params.setLogDir(FileHelper.getCrashLogDir());

        xcrash.XCrash.init(this, params);
    }

    private void initReserved() {//预留

    }
}
