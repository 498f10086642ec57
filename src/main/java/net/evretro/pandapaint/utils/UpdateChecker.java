package net.evretro.pandapaint.utils;

import OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0O0_2;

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

import org.lzh.framework.updatepluginlib.util.OooO00o_2;
import org.lzh.framework.updatepluginlib.util.OooO0o;

public class UpdateChecker {
  private OooO0O0_2 updateManager;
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

      updateManager = OooO0O0_2.OooO0O0();
      updateManager.OooOo0O(
          (task, lifecycleOwner) -> new DownloadProgressNotifier(this, builder, notificationManager, 1));
      updateManager.OooOo(
          new OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooOo() {
            @Override
            public boolean OooO00o(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 updateInfo)
                throws PackageManager.NameNotFoundException {
              int v = getVersionCode(OooO00o_2.OooO00o().OooO0O0());
              return updateInfo.OooO0Oo() > v && (updateInfo.OooO0o() ||
                  !respectIgnore || !OooO0o.OooO00o()
                  .contains(String.valueOf(updateInfo.OooO0Oo())));
            }

            public int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
              return context.getPackageManager()
                  .getPackageInfo(context.getPackageName(), 0).versionCode;
            }
          });
      updateManager.OooOo0(new UpdateDialog(this));
      updateManager.OooOo0o(
          new OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooOOOO() {
            @Override
            public void OooO00o(
                Context context, String s, OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 updateInfo) {
              context.startActivity(com.vondear.rxtools.RxIntentTool.getInstallAppIntent(context, s));
            }
          });
      int version = com.vondear.rxtools.RxAppTool.getAppVersionCode(activity);
      HttpUrl url = CommonParamsInterceptor.buildUrl(
              StringConstants.eleventhValue + StringDecoder.decode("") +
                      StringDecoder.decode("") + version, version);
      updateManager.OooOoO(url == null ? "" : url.toString());
      if (showResultToast) {
        updateManager.OooOo00(new OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0Oo.OooO00o_2() {
          @Override
          public void OooO0OO(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 updateInfo) {

          }

          @Override
          public void OooO(OooO0o0.OooO0O0.OooO00o.OooO00o.OooO0o.OooO0O0_2 updateInfo) {

          }

          @Override
          public void OooO0o0(Throwable throwable) {
            ToastHelper.show(ResourceHelper.getString(R.string.get_version_info_error), ToastHelper.ToastType.ERROR);
          }

          @Override
          public void OooO0oo() {

          }

          @Override
          public void OooO0oO() {

          }

          @Override
          public void OooO0O0() {
            ToastHelper.show(ResourceHelper.getString(R.string.app_is_newest_version), ToastHelper.ToastType.INFO);
          }
        });
      }
    }
    updateManager.OooO00o();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    if (requestCode == 4345) {
      updateManager.OooO00o();
    }
  }

  public void onPermissionsResult(int requestCode, List<String> perms, Activity activity) {
    if (requestCode == 4345) {
      updateManager.OooO00o();
    }
  }

  public void requestInstallPermission(int requestCode, List<String> perms, Activity activity) {
    if (requestCode == 4345) {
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
