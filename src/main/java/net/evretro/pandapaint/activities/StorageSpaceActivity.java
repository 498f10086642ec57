/*
 * Shows the combined size of three cache locations and lets the user open a separate screen for
 * the IM cache or wipe the other caches after confirming in a dialog. initView must bind the views
 * before initData calls updateCacheSize. updateCacheSize measures the folders on
 * BackgroundExecutor and posts the formatted total back to the UI thread. The clear row stays
 * disabled until that total arrives.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vondear.rxtools.RxFileTool;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.MultiFolderDiskLruCacheWrapper;
import net.evretro.pandapaint.utils.ToastHelper;

public class StorageSpaceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout clearImLayout;
    private RelativeLayout clearOtherLayout;
    private TextView cacheSizeText;

    /**
     * Starts this screen from any Context; the intent carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StorageSpaceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Shows a decoded interim text, then sums three locations off the UI thread: the IM cache
     * path, the IMAGE folder of MultiFolderDiskLruCacheWrapper and the other-cache path. The clear
     * row is disabled first, so it cannot be used while the sum is still running.
     */
    private void updateCacheSize() {
        clearOtherLayout.setEnabled(false);
        //get size
        String exceptCacheSize = StringDecoder.decode("");
        cacheSizeText.setText(exceptCacheSize);
        BackgroundExecutor.instance.execute(new Runnable() {
            @Override
            public void run() {
                // Sizes are added in bytes. For example, 2,097,152 + 5,242,880 + 1,048,576 gives
                // 8,388,608, which formatFileSize then turns into display text.
                long totalCache = RxFileTool.getFileOrDirSize(FileHelper.getImCachePath()) + RxFileTool.getFileOrDirSize(MultiFolderDiskLruCacheWrapper.CacheFolder.IMAGE.path) + RxFileTool.getFileOrDirSize(FileHelper.getOtherCachePath());
                final String cacheSize = FileHelper.formatFileSize(totalCache);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both fields are checked before use because this callback runs later,
                        // after the background sum has finished.
                        if (cacheSizeText != null) {
                            cacheSizeText.setText(cacheSize);
                        }
                        if (clearOtherLayout != null) {
                            clearOtherLayout.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void bindListener() {
        clearImLayout.setOnClickListener(this);
        clearOtherLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        updateCacheSize();
    }

    @Override
    protected void initView() {
        clearImLayout = (RelativeLayout) findViewById(R.id.clear_im_relativelayout);
        clearOtherLayout = (RelativeLayout) findViewById(R.id.clear_other_relativelayout);
        cacheSizeText = (TextView) findViewById(R.id.cache_size_textview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_im_relativelayout:
                ClearImCacheActivity.start(mActivity);
                break;
            case R.id.clear_other_relativelayout:
                // Clearing happens only from the confirm button; the cancel button gets a null
                // listener.
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setTitle(R.string.hint);
                builder.setMessage(R.string.storage_space_clear_othercache_tips);
                builder.setCancelButton(R.string.cancel, null);
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs in the click callback on the UI thread, in this order: it deletes
                        // the IM cache folder, empties PaintLocalDao, empties the files in Glide's
                        // photo cache directory without removing the directory, and deletes the
                        // other-cache and temp-cache folders. The size text is then set directly
                        // to a decoded string rather than recomputed by updateCacheSize.
                        RxFileTool.deleteDir(FileHelper.getImCachePath());
                        PaintLocalDao.getInstance().clearAll();
                        RxFileTool.deleteFilesInDir(Glide.getPhotoCacheDir(mActivity));
                        RxFileTool.deleteDir(FileHelper.getOtherCachePath());
                        RxFileTool.deleteDir(FileHelper.getTempCachePath());
                        cacheSizeText.setText(StringDecoder.decode(""));
                        ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    }
                });
                builder.build().show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_storage_space);
    }
}
