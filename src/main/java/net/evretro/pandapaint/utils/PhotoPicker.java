/*
 * Launches activities for result and turns what comes back into an image file path or file for the
 * callback, cropping with UCrop on the way for request codes 2 and 1. init fixes the target file
 * and its URIs and must run before the launch and result methods, which read the activity, config
 * and URIs it sets. The host activity must forward onActivityResult and onRequestPermissionsResult
 * here. Crop completion reports tempFile's path, while code 5 hands tempFile back uncropped.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.StringDecoder;

public class PhotoPicker {

    public interface PhotoPickerCallback {
        void onPathReady(String path);
        void onFileReady(File file);
    }

    /**
     * Target file shared by cameraUri and outputUri: launched activities and UCrop write into it,
     * and the result handlers read it back.
     */
    private File tempFile;
    private Uri outputUri;
    private Uri cameraUri;
    private PhotoPickerCallback callback;

    private Activity activity;
    private CropConfig cropConfig;

    public void startCrop(Uri startUri, Uri outputUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setShowCropGrid(false);
        UCrop uCrop = UCrop.of(startUri, outputUri)
                .withOptions(options);

        // A fixed ratio and size cap apply only when both aspect parts are positive, which also
        // keeps computeMaxHeight from dividing by zero; otherwise UCrop keeps the source image's
        // ratio with no size cap.
        if (cropConfig.aspectX > 0 && cropConfig.aspectY > 0) {
            uCrop.withAspectRatio(cropConfig.aspectX, cropConfig.aspectY)
                    .withMaxResultSize(cropConfig.maxWidth, computeMaxHeight())
                    .start(activity);
        } else {
            uCrop.useSourceImageAspectRatio().start(activity);
        }
    }

    public void pickImage() {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.setType(StringDecoder.decode(""));
        activity.startActivityForResult(intent, 2);
    }

    public void openCamera() {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(StringDecoder.decode(""),0);
        intent.putExtra(StringDecoder.decode(""), cameraUri);
        activity.startActivityForResult(intent,1);
    }

    public void captureToTempFile() {
        Intent intent = new Intent(StringDecoder.decode(""));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(StringDecoder.decode(""),0);
        intent.putExtra(StringDecoder.decode(""), cameraUri);
        activity.startActivityForResult(intent, 5);
    }

    public int computeMaxHeight() {
        // Height follows the configured ratio from maxWidth and is truncated: maxWidth 1080 with
        // aspect 4:3 gives 1080 * 0.75 = 810.
        return (int) (cropConfig.maxWidth * (cropConfig.aspectY * 1.0f / cropConfig.aspectX));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent datas) {
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 2 && datas != null) {
            Uri dataUri = datas.getData();
            if (dataUri != null) {
                startCrop(dataUri, outputUri);
            } else {
                ToastHelper.show(StringDecoder.decode(""),
                        ToastHelper.ToastType.INFO);
            }
        } else if (requestCode == 1) {
            // Code 1 crops from cameraUri, which points at tempFile, back into tempFile through
            // outputUri.
            startCrop(cameraUri, outputUri);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (callback != null) {
                // UCrop wrote to outputUri, which is tempFile, so the file's existence is the sign
                // of a usable result.
                if (tempFile.exists()) {
                    callback.onPathReady(tempFile.getPath());
                } else {
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.ERROR);
                }
            }
        } else if (requestCode == 4 ) {
            Uri dataUri = datas.getData();
            if (dataUri != null) {
                String path = com.vondear.rxtools.RxFileTool.getPathFromUri(DrawApplication.getInstance(), dataUri);
                if (callback != null) {
                    callback.onPathReady(path);
                }
            } else {
                ToastHelper.show(StringDecoder.decode(""),
                        ToastHelper.ToastType.INFO);
            }
        } else if (requestCode == 5){
            if (callback != null) {
                callback.onFileReady(tempFile);
            }
        } else if (requestCode == 6 && datas != null) {
            if (callback != null) {
                callback.onPathReady(tempFile.getAbsolutePath());
            }
        }
    }

    public void init(Activity activity, String path, String authority, CropConfig config) {
        this.activity = activity;
        this.cropConfig = config;
        tempFile = new File(path, cropConfig.fileName);
        outputUri= Uri.fromFile(tempFile);
        // Below API 24 a plain file URI for tempFile is used. From 24 on, file URIs can't be
        // passed to other apps in intents, so a FileProvider content URI for the same file is
        // built with the given authority.
        if (Build.VERSION.SDK_INT < 24) {
            cameraUri = Uri.fromFile(tempFile);
        } else {
            cameraUri = FileProvider.getUriForFile(this.activity, authority, tempFile);
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 11000 is the only one handled: if its first permission is granted,
        // openCamera runs. False is returned in every case.
        if (requestCode == 11000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastHelper.show(StringDecoder.decode(""),
                        ToastHelper.ToastType.INFO);
            }
        }
        return false;
    }

    public void setCallback(PhotoPickerCallback callback) {
        this.callback = callback;
    }

    public static class CropConfig {
        public String fileName;
        public int aspectX;
        public int aspectY;
        public int maxWidth;
    }
}
