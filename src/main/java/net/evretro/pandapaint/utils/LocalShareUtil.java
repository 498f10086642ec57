/*
 * Shares a local file with other apps through ACTION_SEND. The file is exposed as a FileProvider
 * content URI with read permission, and the intent is pinned to the ShareType's app package when
 * it has one, otherwise the system chooser opens.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import net.evretro.pandapaint.R;

/**
 * 用系统分享把本地文件发给其他应用（微信、QQ 或由用户选择）
 */
public class LocalShareUtil {

    public enum ShareType {
        /**
         * DEFAULT has no package and always goes through the chooser; the other two pin the intent
         * to a fixed package.
         */
        DEFAULT(null), WECHAT("com.tencent.mm"), QQ("com.tencent.mobileqq");

        final String packageName;

        ShareType(String packageName) {
            this.packageName = packageName;
        }
    }

    public static void shareImage(Activity activity, String path, ShareType type) {
        share(activity, new File(path), "image/*", type);
    }

    public static void shareFile(Activity activity, String path, ShareType type) {
        File file = new File(path);
        share(activity, file, getMimeType(file), type);
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (dot >= 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return mime == null ? "*/*" : mime;
    }

    private static void share(Activity activity, File file, String mimeType, ShareType type) {
        if (!file.exists()) {
            ToastHelper.show(R.string.chat_file_not_exist, ToastHelper.ToastType.ERROR);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, AndroidUtils.getAppIdentifier(), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (type != null && type.packageName != null) {
            intent.setPackage(type.packageName);
        }
        try {
            activity.startActivity(type == null || type.packageName == null
                    ? Intent.createChooser(intent, null) : intent);
        } catch (ActivityNotFoundException e) {
            // If the target app is not installed, the package is cleared and the chooser opens
            // instead of failing.
            activity.startActivity(Intent.createChooser(intent.setPackage(null), null));
        }
    }
}
