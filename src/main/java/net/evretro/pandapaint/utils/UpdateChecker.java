/*
 * Sets up and runs the app's update check through the plugin's UpdateBuilder. The first
 * checkUpdate builds the download notification, a version rule, the UpdateDialog prompt, an
 * install strategy and the check URL, then caches the builder so later calls only run check again.
 * showResultToast is read only during that first build, while respectIgnore is read on every
 * check. Request code 4345 links requestInstallPermission to the two result callbacks, which run
 * the check again.
 */
package net.evretro.pandapaint.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.utils.network.CommonParamsInterceptor;

import okhttp3.HttpUrl;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.base.CheckCallback;
import org.lzh.framework.updatepluginlib.base.InstallStrategy;
import org.lzh.framework.updatepluginlib.model.Update;
import org.lzh.framework.updatepluginlib.util.ActivityManager;
import org.lzh.framework.updatepluginlib.util.UpdatePreference;

public class UpdateChecker {
  /**
   * Built lazily by the first checkUpdate and reused; onActivityResult and onPermissionsResult
   * assume it already exists.
   */
  private UpdateBuilder updateManager;
  private boolean showResultToast = false;
  private boolean respectIgnore = true;

  @SuppressLint("WrongConstant")
  public void checkUpdate(final Activity activity) {
    if (updateManager == null) {
      NotificationCompat.Builder builder;
      NotificationManager notificationManager =
          (NotificationManager) activity.getSystemService(NotificationManager.class);
      if (Build.VERSION.SDK_INT >= 26) {
        String chanelName = StringDecoder.decode("");
        String chanelId = StringDecoder.decode("");
        String chanelDescription = StringDecoder.decode("");
        // The channel is created only once; later builds reuse the existing channel with the same
        // id.
        if (notificationManager.getNotificationChannel(chanelId) == null) {
          final NotificationChannel notificationChannel =
              new NotificationChannel(chanelId, chanelName, NotificationManager.IMPORTANCE_HIGH);
          notificationChannel.setDescription(chanelDescription);
          notificationChannel.enableVibration(false);
          notificationChannel.setSound(null, null);
          notificationManager.createNotificationChannel(notificationChannel);
        }
        builder =
            new NotificationCompat.Builder(activity, chanelId);
        builder
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(
                ResourceHelper.getString(R.string.downloading_new_version))
            .setContentText(ResourceHelper.getString(R.string.new_version_update))
            .setDefaults(8)
            .setAutoCancel(true)
            .setOngoing(true);
      } else {
        // Before API 26 there are no channels, so the builder is made without a channel id.
        builder = new NotificationCompat.Builder(activity);
        builder
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(
                ResourceHelper.getString(R.string.downloading_new_version))
            .setContentText(ResourceHelper.getString(R.string.new_version_update))
            .setDefaults(8)
            .setOngoing(true)
            .setAutoCancel(true);
      }

      updateManager = UpdateBuilder.create();
      // Each download task gets a new DownloadProgressNotifier sharing the single builder and
      // manager built above.
      updateManager.setDownloadNotifier(
          (task, lifecycleOwner) -> new DownloadProgressNotifier(this, builder, notificationManager, 1));
      updateManager.setUpdateChecker(
          new org.lzh.framework.updatepluginlib.base.UpdateChecker() {
            @Override
            public boolean check(Update updateInfo)
                throws PackageManager.NameNotFoundException {
              int v = getVersionCode(ActivityManager.get().getApplicationContext());
              // An update is offered only when its version code is above the installed one and it
              // is forced, ignoring is switched off, or its code is not among the saved ignored
              // versions. Example: installed 10, server 12, 12 already ignored and not forced
              // gives false while respectIgnore is true.
              return updateInfo.getVersionCode() > v && (updateInfo.isForced() ||
                  !respectIgnore || !UpdatePreference.getIgnoreVersions()
                  .contains(String.valueOf(updateInfo.getVersionCode())));
            }

            public int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
              return context.getPackageManager()
                  .getPackageInfo(context.getPackageName(), 0).versionCode;
            }
          });
      updateManager.setCheckNotifier(new UpdateDialog(this));
      updateManager.setInstallStrategy(
          new InstallStrategy() {
            @Override
            public void install(
                Context context, String s, Update updateInfo) {
              // The downloaded file path s goes into an install intent started from the given
              // context.
              context.startActivity(com.vondear.rxtools.RxIntentTool.getInstallAppIntent(context, s));
            }
          });
      int version = com.vondear.rxtools.RxAppTool.getAppVersionCode(activity);
      // The query URL is built from a base constant, decoded parts and the installed version code,
      // which is also passed to buildUrl; a null result becomes an empty URL.
      HttpUrl url = CommonParamsInterceptor.buildUrl(
              StringConstants.eleventhValue + StringDecoder.decode("") +
                      StringDecoder.decode("") + version, version);
      updateManager.setUrl(url == null ? "" : url.toString());
      // Toasts for check errors and no-update results are attached only when requested; the other
      // callbacks do nothing.
      if (showResultToast) {
        updateManager.setCheckCallback(new CheckCallback() {
          @Override
          public void hasUpdate(Update updateInfo) {

          }

          @Override
          public void onCheckIgnore(Update updateInfo) {

          }

          @Override
          public void onCheckError(Throwable throwable) {
            ToastHelper.show(ResourceHelper.getString(R.string.get_version_info_error), ToastHelper.ToastType.ERROR);
          }

          @Override
          public void onCheckStart() {

          }

          @Override
          public void onUserCancel() {

          }

          @Override
          public void noUpdate() {
            ToastHelper.show(ResourceHelper.getString(R.string.app_is_newest_version), ToastHelper.ToastType.INFO);
          }
        });
      }
    }
    updateManager.check();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    // Returning from the activity that requestInstallPermission started with 4345 runs the check
    // again.
    if (requestCode == 4345) {
      updateManager.check();
    }
  }

  public void onPermissionsResult(int requestCode, List<String> perms, Activity activity) {
    if (requestCode == 4345) {
      updateManager.check();
    }
  }

  public void requestInstallPermission(int requestCode, List<String> perms, Activity activity) {
    if (requestCode == 4345) {
      // An activity is started only from API 26; on older versions nothing happens and no result
      // arrives.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        activity
            .startActivityForResult(new Intent(StringDecoder.decode(""),
                    Uri.parse(StringDecoder.decode("") +
                            activity.getPackageName())),
                4345);
      }
    }
  }

  public void setRespectIgnore(boolean respectIgnore) {
    this.respectIgnore = respectIgnore;
  }

  public void setShowResultToast(boolean showResultToast) {
    this.showResultToast = showResultToast;
  }
}
