/*
 * Lets the user pack either the crash-log folder or the web-log folder into one zip file, then
 * share it locally or upload it through OssUploader. A tap on one of the two rows calls
 * showUploadDialog with the log type. The bottom sheet sets shareMode, requestStoragePermission
 * gates packLogs, and packLogs sends the zip to shareToQq or uploadToOss. logType and shareMode
 * are fields shared across these steps, so both must be set before packLogs reads them. Upload
 * results come back through messageHandler, and a switch stores whether web logging is on and
 * shows or hides the web-log row.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.vondear.rxtools.RxZipTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.LocalShareUtil;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 工厂模式
 */

public class FactoryActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Rows that start packing: the first for crash logs (logType 0), the second for web logs
     * (logType 1). The second row is visible only while the web-log switch is on.
     */
    private View layoutZipCrash;
    private View layoutZipWebLog;

    private SwitchCompat webLogSwitch;

    /**
     * Holds the uploader from the latest uploadToOss call; each call replaces it with a new
     * instance.
     */
    private OssUploader uploadTask;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * 分享模式
     * 1:分享给好友
     * 2.分享至OSS
     */
    private int shareMode = 1;

    /**
     * 0：打包Crash log
     * 1：打包web log
     */
    private int logType = 0;

    /**
     * Created while the activity is constructed, so messages run on the thread that built it. Code
     * 2 carries the error text in obj and shows it in the upload-error format. Code 3 clears the
     * log files and shows success. Any other code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    //上传log失败
                    String message = (String) msg.obj;
                    ToastHelper.show(String.format(ResourceHelper.getString(R.string.upload_crash_log_error), message), ToastHelper.ToastType.ERROR);
                    break;
                case 3:
                    //上传crash log成功
                    clearLogFiles();
                    ToastHelper.showRes(R.string.upload_success, ToastHelper.ToastType.SUCCESS);
                    break;
            }
        }
    };

    /**
     * 清除Log文件
     */
    private void clearLogFiles(){
        // Reads the current logType, so it removes the zip and folder of whichever type was last
        // chosen in showUploadDialog.
        File zipFile = new File(FileHelper.getLogZipPath(logType));
        if (zipFile.exists()){
            zipFile.delete();
        }
        // Stays empty for any logType other than 0 or 1, and then no folder is touched.
        String rootFolder = "";
        if (logType == 0){
            //日志列表
            rootFolder = FileHelper.getCrashLogDir();
        }else if (logType == 1){
            //WebLog
            rootFolder = FileHelper.getWebLogDir();
        }

        if (!TextUtils.isEmpty(rootFolder)){
            File file = new File(rootFolder);
            if(file.exists()){
                file.delete();
            }
        }
    }
    /**
     * On grant it packs the logs directly. On denial it asks again through EasyPermissions with
     * request code 1, whose result arrives in onPermissionsGranted or onPermissionsDenied.
     */
    private void requestStoragePermission() {
        PermissionUtils.requestPermissionGroup1(mActivity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                packLogs();
            }

            @Override
            public void onDenied(String[] perms) {
                EasyPermissions.requestPermissions(mActivity, StringDecoder.decode(""), 1, perms);
            }
        });
    }

    private void uploadToOss(String path){

        // The loading dialog stays up until one of the upload callbacks dismisses it.
        showBaseLoadingDialog( false, false,  ResourceHelper.getString(R.string.uploading));

        uploadTask = new OssUploader();

        // The object key comes from PublishLauncher.generateTimestampId, so each upload gets its
        // own key.
        String objectKey = PublishLauncher.generateTimestampId();
        uploadTask.uploadFile(path, objectKey, new OssUploader.UploadListener() {
            @Override
            public void onUploaded(String url) {
                // Both outcomes dismiss the loading dialog first, then pass the result to
                // messageHandler, which does the toast and the cleanup.
                dismissBaseLoadingDialog();
                messageHandler.sendEmptyMessage(3);
            }

            @Override
            public void onError(String message) {
                dismissBaseLoadingDialog();

                Message msgError = new Message();
                msgError.what = 2;
                // A null message is replaced by an empty string, so the toast shows nothing after
                // the format text instead of the word null.
                msgError.obj = message == null ? "" : message;
                messageHandler.sendMessage(msgError);

            }

            // Upload progress is received but not shown.
            @Override
            public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

    }

    /**
     * 分享打包的Log到QQ
     */
    private void shareToQq(String path){
        LocalShareUtil.shareFile(mActivity,path, LocalShareUtil.ShareType.QQ);
    }

    private void showUploadDialog(int type) {

        // Stored before the sheet opens because packLogs and clearLogFiles read logType later,
        // after the permission step.
        logType = type;

        bottomSheetDialog = new BottomSheetDialog(this, R.style.AppTheme_DialogStyle_FullScreen);
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_upload_crash_log, null);

        TextView tvShareViaQQ = dialogView.findViewById(R.id.tv_share_crash_log_to_qq);
        TextView tvShareToOss= dialogView.findViewById(R.id.tv_share_crash_log_to_oss);
        tvShareViaQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the sheet, sets shareMode and then takes the same
                // permission path. packLogs reads shareMode to pick the destination.
                bottomSheetDialog.dismiss();
                shareMode = 1;//分享到QQ好友
                requestStoragePermission();
            }
        });
        tvShareToOss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                shareMode = 2;
                //分享到OSS
                requestStoragePermission();
            }
        });

        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();

    }

    /**
     * Collects only regular, non-empty files directly inside the chosen log folder; subfolders and
     * zero-length files are skipped. For example, a folder holding a.log (120 bytes), b.log (0
     * bytes) and one subfolder yields only a.log.
     */
    private void packLogs() {
        List<File> files = new ArrayList<>();
        String rootFolder = "";
        if (logType == 0){
            //日志列表
            rootFolder = FileHelper.getCrashLogDir();
        }else if (logType == 1){
            //WebLog
            rootFolder = FileHelper.getWebLogDir();
        }

        if (!TextUtils.isEmpty(rootFolder)){
            File file = new File(rootFolder);
            if(file.exists()){
                if (file.isDirectory()){
                    // listFiles can return null on an I/O error, and that case is treated like an
                    // empty folder.
                    File[] allFiles = file.listFiles();
                    if (allFiles != null && allFiles.length > 0){
                        for (int i = 0; i < allFiles.length; i++) {
                            File fileItem = allFiles[i];
                            if (fileItem.exists() && fileItem.isFile()){
                                if (fileItem.length() > 0) {
                                    files.add(fileItem);
                                }
                            }
                        }
                    }

                }
            }
        }

        // When no file was collected, an error toast is shown instead of packing.
        if (files.size() > 0){
            try {
                //先判断要保存的ZIP文件是否存在,存在则先删除
                File zipFile = new File(FileHelper.getLogZipPath(logType));
                if (zipFile.exists()){
                    zipFile.delete();
                }
                // If zipFiles returns false, nothing else happens: there is no share, no upload
                // and no toast.
                if (RxZipTool.zipFiles(files, FileHelper.getLogZipPath(logType))) {
                    //打包完毕，上传log
                    if (shareMode == 1){
                        //分享给QQ好友
                        shareToQq(FileHelper.getLogZipPath(logType));
                    }else {
                        //上传到OSS
                        uploadToOss(FileHelper.getLogZipPath(logType));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // The exception's localized message fills the same error format used for failed
                // uploads.
                ToastHelper.show(String.format(ResourceHelper.getString(R.string.upload_crash_log_error), e.getLocalizedMessage()), ToastHelper.ToastType.ERROR);
            }
        } else {
            ToastHelper.show(ResourceHelper.getString(R.string.cant_find_crash_file), ToastHelper.ToastType.ERROR);
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request code 1, the code used in requestStoragePermission, is handled. DialogUtils
        // gets the denied permissions with the storage rationale text.
        if (requestCode == 1) {
            DialogUtils.checkPermissions(this, perms, ResourceHelper.getString(R.string.sd_write_permission_rational));
        }
    }

    @Override
    protected void bindListener() {
        layoutZipCrash.setOnClickListener(this);
        layoutZipWebLog.setOnClickListener(this);
        // Saves the switch state and shows or hides the web-log row to match. initData applies the
        // same rule on start.
        webLogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsHelper.setWebLogEnabled(isChecked);
                if (isChecked){
                    layoutZipWebLog.setVisibility(View.VISIBLE);
                }else{
                    layoutZipWebLog.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Restores the saved web-log setting. It uses webLogSwitch and layoutZipWebLog, so
        // initView must have found those views already.
        boolean isVisible = PrefsHelper.isWebLogEnabled();
        webLogSwitch.setChecked(isVisible);
        if (isVisible){
            layoutZipWebLog.setVisibility(View.VISIBLE);
        }else{
            layoutZipWebLog.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        layoutZipCrash = findViewById(R.id.layout_zip_crash);
        layoutZipWebLog = findViewById(R.id.layout_zip_web_log);
        webLogSwitch = (SwitchCompat) findViewById(R.id.web_log_switch);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A second route to packing, reached when the permission is granted after the
        // EasyPermissions request.
        if (requestCode == 1) {
            packLogs();
        }
    }


    @Override
    public void onClick(View view) {
        // Maps the two rows to log types 0 and 1. Any other view id does nothing.
        switch (view.getId()) {
            case R.id.layout_zip_crash:
                showUploadDialog(0);
                break;
            case R.id.layout_zip_web_log:
                showUploadDialog(1);
                break;
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_factory);
    }
}
