/*
 * Plays back a recorded drawing in a PaintView. The source is either a draft handed over through
 * the static drawInfo field, or a published work whose replay archive is downloaded, unzipped and
 * kept in a size-limited disk cache. initView finds and tints the controls, bindListener connects
 * clicks and replay progress to the UI, and initData chooses the source from the intent bundle
 * that start builds. The playback controls pause and resume, double the speed up to a cap, and
 * switch replay modes. Saving passes through a permission request and an export dialog before
 * saveImage captures the canvas, scaled to fit memory when not full size.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.sharesdk.framework.Platform;

import com.vondear.rxtools.RxFileTool;
import com.vondear.rxtools.RxZipTool;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activityBundles.ReplayPaintBundle;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.ReplayCache;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.manager.ReplayController;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.utils.MemoryUsageUtils;
import net.evretro.pandapaint.theme.MaskImageSetter;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.network.ProgressResponseBody.ProgressListener;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.ReplayOptView;
import net.evretro.pandapaint.view.WaterMarkView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import net.evretro.pandapaint.view.paint.ExportPictureView2;

import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance receives view clicks, replay option callbacks, export callbacks and permission
 * results, so the dialogs it shows report back here.
 */
public class ReplayActivity extends BaseActivity implements
        View.OnClickListener,
        ReplayOptView.OnOptionListener,
        ExportPictureView.ExportListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Must be set before a DRAFT replay starts, because initData dereferences it; initData then
     * clears it so the static field does not keep the draft alive.
     */
    public static DrawInfo drawInfo;
    TextView backButton;
    PaintView paintView;
    View clickView;
    TextView pauseButton;
    TextView playButton;
    TextView speedButton;
    TextView normalModeButton;
    TextView strengthenModeButton;
    TextView moreButton;
    CustomSeekbar progressSeekBar;
    View bottomView;
    WaterMarkView waterMarkView;
    /**
     * Shown only while a replay archive downloads; the progress listener stops updating it once it
     * is null or the user has cancelled.
     */
    private ProgressDialog loadingDialog;
    /**
     * Kept so the loading dialog's cancel listener can abort the in-flight request; it is assigned
     * on the background thread just before execute.
     */
    private Call<ResponseBody> downloadCall;
    /**
     * Created lazily by saveImage and cleared by dismissSaveDialog, so the next save builds a
     * fresh dialog.
     */
    private ProgressDialog saveDialog;
    //播放倍速
    private int speedMultiplier = 1;
    /**
     * Each speed tap doubles the multiplier, giving the cycle 1, 2, 4, 8, 16, 32, then back to 1.
     */
    private int maxSpeedMultiplier = 32;
    /**
     * Set when the user cancels the loading dialog; the download task checks it between every
     * step, so no further disk, database or UI work happens after a cancel.
     */
    boolean cancelled = false;
    /**
     * Read from a boolean intent extra; it decides which author name the watermark shows.
     */
    private boolean isSelfWork = false;
    /**
     * Set true at the start of saveImage; while it is true, further save requests return at once.
     */
    boolean saving = false;

    static {
        StringDecoder.decode("");
    }

    /**
     * Resumes the replay and swaps the buttons so that only pause is visible; pausePlayback does
     * the reverse.
     */
    private void resumePlayback() {
        paintView.resumeReplay();
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no dialog is showing; nulling the field lets a later saveImage create a
     * new dialog.
     */
    final void dismissSaveDialog() {
        if (saveDialog != null) {
            saveDialog.dismiss();
            this.saveDialog = null;
        }
    }

    /**
     * Packs the arguments into a ReplayPaintBundle of type WORK, so initData takes the download
     * path; isSelfWork travels as a separate boolean extra, not inside the bundle.
     */
    public static void start(Context context, Picture picture, BaseUser user, boolean isSelfWork, boolean multiPlayer, boolean isVip, String workId, int userLevel) {
        Intent intent = new Intent(context, ReplayActivity.class);

        ReplayPaintBundle argments = new ReplayPaintBundle();
        argments.setReplayType(ReplayPaintBundle.ReplayType.WORK);
        argments.setPicture(picture);
        argments.setUser(user);
        argments.setMultiPlayer(multiPlayer);
        argments.setVip(isVip);
        argments.setWorkId(workId);
        argments.setUserLevel(userLevel);
        intent.putExtra(StringDecoder.decode(""), argments.toBundle());
        intent.putExtra(StringDecoder.decode(""), isSelfWork);
        context.startActivity(intent);
    }

    private void pausePlayback() {
        paintView.pauseReplay();
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Reached from both the immediate grant in onSaveAlbumClick and onPermissionsGranted for
     * request code 1. Any dialog with the same tag is dismissed first, so only one export picker
     * is shown, and it offers PNG, JPG and PSD.
     */
    public void onSavePermissionGranted() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));
        ExportPictureView pictureView = new ExportPictureView();
        pictureView.setExportListener(this);
        ExportPictureView.FormatOptions formatOptions = new ExportPictureView.FormatOptions();
        formatOptions.png = true;
        formatOptions.jpg = true;
        formatOptions.psd = true;
        pictureView.setFormatOptions(formatOptions);
        pictureView.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    /**
     * Full-size saves use the canvas dimensions. Otherwise the side scale is the square root of
     * available memory over an estimate of (w*h + w*500)*4*1.5 bytes. For a 1000x1000 canvas the
     * estimate is 9,000,000 bytes; with 2,250,000 bytes free the ratio is sqrt(0.25) = 0.5, giving
     * 500x500. When memory exceeds the estimate, the ratio is replaced with sqrt(0.5), about
     * 0.707, which halves the pixel count.
     */
    final void saveImage(boolean fullSize, int option, int format) {
        if (saving) {
            return;
        }
        saving = true;
        if (saveDialog == null) {
            DialogUtils.ProgressOptions progressOptions = new DialogUtils.ProgressOptions();
            progressOptions.setMessage(ResourceHelper.getString(R.string.save_to_album_words_msg));
            progressOptions.setCancelable(false);
            progressOptions.setCanceledOnTouchOutside(false);
            saveDialog = DialogUtils.createProgressDialog(this, progressOptions);
            saveDialog.show();
        }

        int newWidth, newHeight;
        if (fullSize) {
            newWidth = paintView.getmWidth();
            newHeight = paintView.getmHeight();
        } else {
            long availMemory = MemoryUsageUtils.getAvailableMemory();
            int oldWidth = paintView.getmWidth();
            int oldHeight = paintView.getmHeight();
            // scale the canvas down so the capture fits into the available memory
            float memoryRatio =
                    (float) Math.sqrt(
                            availMemory / ((oldWidth * oldHeight + oldWidth * 500) * 4 * 1.5f));
            if (memoryRatio > 1) {
                memoryRatio = (float) Math.sqrt(0.5);
            }
            newWidth = (int) (oldWidth * memoryRatio);
            newHeight = (int) (oldHeight * memoryRatio);
        }

        // The first argument is a byte budget of four bytes per pixel. The second argument is true
        // only for format 0, and the callback carries format, option and fullSize through to the
        // capture result.
        paintView.captureBitmap(newWidth * newHeight * 4, format == 0, false, new ReplayCaptureCallback(this, format, option, fullSize));
    }

    /**
     * Wraps each non-null compound drawable so it can take a tint, then tints it with the theme's
     * paint_icon_tink colour. setCompoundDrawables keeps the drawables' existing bounds; the array
     * always has four slots (left, top, right, bottom), and empty slots stay null.
     */
    private void tintDrawables(TextView textView) {
        Drawable[] drawables = textView.getCompoundDrawables();
        for (int i = 0; i < drawables.length; i++) {
            if (drawables[i] != null) {
                drawables[i] = DrawableCompat.wrap(drawables[i]);
                DrawableCompat.setTint(drawables[i], ThemeUtils.resolveAttrFromContext(this, R.attr.paint_icon_tink).data);
            }
        }
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 1 is the one passed to EasyPermissions in onSaveAlbumClick, so only the
        // save-to-album request shows the rationale dialog here.
        if (requestCode == 1) {
            DialogUtils.checkPermissions(this, perms, ResourceHelper.getString(R.string.sd_write_permission_rational));
        }
    }

    @Override
    public void onShare(int option, int format, Platform shareTarget, boolean confirmed) {
        // The share target and confirmation flag are ignored; every share request becomes a
        // full-size save with the chosen option and format.
        this.saveImage(true, option, format);
    }

    @Override
    public void onSaveAlbumClick() {
        // If the permissions are already held, the export picker opens straight away; otherwise
        // EasyPermissions asks with request code 1, and its result returns through
        // onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.requestPermissionGroup1(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(String[] permissions) {
                EasyPermissions.requestPermissions(ReplayActivity.this, ResourceHelper.getString(R.string.save_to_album_permission_rational), 1, permissions);
            }

            @Override
            public void onGranted() {
                ReplayActivity.this.onSavePermissionGranted();
            }
        });
    }

    @Override
    public void bindListener() {
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        normalModeButton.setOnClickListener(this);
        strengthenModeButton.setOnClickListener(this);
        paintView.setOnClickListener(this);
        clickView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // Replay callbacks are posted to the UI thread before they touch views. On finish, the
        // seekbar is pinned at 100, the bottom bar and play button are shown, and a forced render
        // is requested, outside the UI runnable.
        paintView.setOnReplayListener(new ReplayController.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> progressSeekBar.setProgress(progress));
            }

            @Override
            public void onFinish() {
                runOnUiThread(() -> {
                    progressSeekBar.setProgress(100);
                    bottomView.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                });
                paintView.requestRenderForce();
            }
        });
    }

    @Override
    public void finish() {
        // The paint view is disposed after the activity finishes; onDestroy calls dispose(true)
        // again.
        super.finish();
        paintView.dispose(true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(StringDecoder.decode(""));
        ReplayPaintBundle argments = new ReplayPaintBundle();
        argments.readFromBundle(bundle);
        // Must be read here because start puts isSelfWork outside the ReplayPaintBundle.
        isSelfWork = intent.getBooleanExtra(StringDecoder.decode(""), false);
        PaintVariables paintVariables = new PaintVariables();
        paintVariables.setWorkId(argments.getWorkId());
        paintVariables.setVip(argments.isVip());
        // if is not self work, can't screen shot;
        if (argments.getUserLevel() == 0
                || AppState.loginUser == null
                || AppState.loginUser.getId() == argments.getUser().getId()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (argments.getReplayType() == ReplayPaintBundle.ReplayType.DRAFT) {
            // Drafts use load mode 4 and become multiplayer only when the exported draft has a
            // positive room id.
            paintVariables.setLoadMode(4);
            if (drawInfo.getExportDraftInfo().getRoomId() > 0) {
                paintVariables.setMultiPlayer(true);
            }
            paintView.setPaintVariables(paintVariables);
            paintView.setDrawInfo(drawInfo);
            paintView.setPicture(null);
            // Cleared after it is handed to the paint view, so a later launch cannot reuse a stale
            // draft.
            drawInfo = null;
            waterMarkView.setVisibility(View.GONE);
        } else if (argments.getReplayType() == ReplayPaintBundle.ReplayType.WORK) {
            // Works use load mode 3 and are drawn from the Picture, not from DrawInfo.
            paintVariables.setLoadMode(3);
            paintVariables.setMultiPlayer(argments.isMultiPlayer());
            Picture picture = argments.getPicture();
            BaseUser player = argments.getUser();
            paintView.setPaintVariables(paintVariables);
            paintView.setDrawInfo(null);
            paintView.setPicture(picture);
            // Hidden until the replay data is ready; it is shown later only to viewers who are not
            // the author.
            waterMarkView.setVisibility(View.GONE);
            waterMarkView.setAppName(StringDecoder.decode(""));
            if (!isSelfWork) {
                waterMarkView.setAutherName(player.getRealName());
            } else {
                waterMarkView.setAutherName(StringDecoder.decode(""));
            }
            waterMarkView.setAlpha(0.5f);
            // localPath receives the downloaded archive, and tempPath receives the unzipped
            // replay; tempPath is also the key of the cache record.
            String localPath = FileHelper.getReplayFilePath(picture);
            String tempPath = localPath + StringDecoder.decode("");
            boolean shouldDownload = true;
            ReplayCache replayCache = null;
            long loadedSpeed = 0;
            // Existing unzipped data is reused only if a cache record exists and its stored length
            // equals the current size on disk. Otherwise the data is deleted and downloaded again.
            if (new File(tempPath).exists()) {
                shouldDownload = false;
                replayCache = PaintLocalDao.getInstance().loadMineReploy(tempPath);
                if (replayCache != null) {
                    long fileLen = RxFileTool.getFileOrDirSize(tempPath);
                    if (replayCache.getFileLength() != fileLen) {
                        FileHelper.deleteFile(tempPath);
                        shouldDownload = true;
                    }
                    // loadedSpeed carries the recorded length into the refreshed cache record
                    // below; it is used only when no download is needed.
                    loadedSpeed = replayCache.getFileLength();

                } else {
                    FileHelper.deleteFile(tempPath);
                    shouldDownload = true;
                }
            }
            if (!shouldDownload) {
                // Rewrites the record with the current time while keeping the verified length.
                replayCache = new ReplayCache();
                replayCache.setFilePath(tempPath);
                replayCache.setCreateTime(System.currentTimeMillis() + "");
                replayCache.setFileLength(loadedSpeed);
                PaintLocalDao.getInstance().saveMineReploy(replayCache);
                if (!AppState.loginUser.isSelf(player)) {
                    waterMarkView.setVisibility(View.VISIBLE);
                }
                paintView.notifyDownloadEnd();
            } else {
                // Clears any earlier base loading dialog before showing a cancellable one for the
                // download.
                dismissBaseLoadingDialog();
                loadingDialog = showBaseLoadingDialog(false, true, StringDecoder.decode(""));
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Aborts the request if it is still running, then marks the session
                        // cancelled so the background task stops at its next check.
                        if (downloadCall != null && !downloadCall.isCanceled()) {
                            downloadCall.cancel();
                            downloadCall = null;
                        }
                        cancelled = true;
                        finish();
                    }
                });
                ProgressListener listener =
                        (bytesRead, contentLength, done) -> {
                            runOnUiThread(
                                    () -> {
                                        if (loadingDialog == null || cancelled) {
                                            return;
                                        }
                                        // Computes the percentage from bytes read; for example,
                                        // 512 KB of 2048 KB gives 0.25 * 100 = 25.
                                        int progress = (int) (bytesRead * 1.0f / contentLength * 100);

                                        String loadText = String.format(ResourceHelper
                                                .getString(R.string.replay_loading_hint), progress, FileHelper.formatFileSize(contentLength));
                                        loadingDialog.setMessage(loadText);
                                    });
                        };
                // The network request, the unzip and the cache cleanup run off the UI thread; any
                // UI change is posted back with runOnUiThread.
                BackgroundExecutor.instance.execute(
                        () -> {
                            try {
                                // Retrofit is built with the progress listener, so reading the
                                // body reports progress; the call is stored before execute so the
                                // cancel listener can reach it.
                                downloadCall = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(listener))
                                        .fetchUrl(picture.getFilePath());
                                Response<ResponseBody> response = downloadCall.execute();

                                if (cancelled) {
                                    return;
                                }
                                FileHelper.saveBody(response.body(), localPath);
                                if (cancelled) {
                                    return;
                                }
                                RxZipTool.unzipFile(localPath, tempPath);
                                // Only the unzipped replay stays on disk once extraction finishes;
                                // the archive is removed.
                                FileHelper.deleteFile(localPath);
                                if (cancelled) {
                                    return;
                                }

                                // keep the replay cache directory below 200 MB
                                long cacheLen = RxFileTool.getFileOrDirSize(FileHelper.getReplayCacheDir());
                                // The limit 209715200 is 200 * 1024 * 1024 bytes. Other cached
                                // replays are deleted one at a time, record and files together,
                                // and the directory is re-measured after each deletion; the loop
                                // stops once the size is at or below the limit, and it always
                                // keeps the replay just downloaded.
                                if (cacheLen > 209715200L) {
                                    //delete old cache
                                    ArrayList<ReplayCache> cacheFiles = PaintLocalDao.getInstance().loadMineReploys();
                                    for (int i = 0; i < cacheFiles.size(); i++) {
                                        if (cancelled) {
                                            return;
                                        }
                                        ReplayCache cache = cacheFiles.get(i);
                                        if (cache.getFilePath().equals(tempPath)) {
                                            continue;
                                        }
                                        FileHelper.deleteFile(cache.getFilePath());
                                        PaintLocalDao.getInstance().deleteMineReploy(cache);
                                        cacheLen = RxFileTool.getFileOrDirSize(FileHelper.getReplayCacheDir());
                                        if (cacheLen <= 209715200L) {
                                            break;
                                        }
                                    }
                                }
                                if (cancelled) {
                                    return;
                                }

                                // The size stored here is the one the next launch compares against
                                // the data on disk.
                                ReplayCache cache = new ReplayCache();
                                cache.setFilePath(tempPath);
                                cache.setCreateTime(System.currentTimeMillis() + "");
                                cache.setFileLength(RxFileTool.getFileOrDirSize(tempPath));
                                PaintLocalDao.getInstance().saveMineReploy(cache);
                                // Posts the post-download UI update with the author, so it can
                                // decide what to show for this viewer.
                                runOnUiThread(new ShowReplayControlsRunnable(this, player));
                                if (cancelled) {
                                    return;
                                }
                                paintView.notifyDownloadEnd();

                            } catch (SocketException e) {
                                e.printStackTrace();
                                if (!cancelled) {
                                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                                finish();
                            } finally {

                                // Runs on every exit, including the early returns after a cancel,
                                // so the loading dialog never stays open.
                                dismissBaseLoadingDialog();
                            }
                        });
            }
        }
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_btn);
        paintView = findViewById(R.id.replay_paintview);
        clickView = findViewById(R.id.clickview);
        pauseButton = findViewById(R.id.pause_btn);
        playButton = findViewById(R.id.play_btn);
        speedButton = findViewById(R.id.speed_btn);
        normalModeButton = findViewById(R.id.normal_mode);
        strengthenModeButton = findViewById(R.id.strengthen_mode);
        moreButton = findViewById(R.id.replay_more);
        progressSeekBar = findViewById(R.id.replay_progress);
        // The seekbar only displays progress and does not seek; its 0–100 range matches the values
        // sent by the replay listener.
        progressSeekBar.setEnabled(false);
        progressSeekBar.setMax(100);
        progressSeekBar.setProgress(0);
        bottomView = findViewById(R.id.replay_bottom_view);
        waterMarkView = findViewById(R.id.watermarkview);

        tintDrawables(pauseButton);
        tintDrawables(playButton);
        tintDrawables(speedButton);
        tintDrawables(normalModeButton);
        tintDrawables(strengthenModeButton);
        tintDrawables(moreButton);
        tintDrawables(backButton);

        MaskImageView shareImageView = findViewById(R.id.replay_mask);
        // Applies the mask image for the theme that the saved UI mode selects.
        MaskImageSetter maskSetter =
                new MaskImageSetter(shareImageView, R.attr.show_mask);
        maskSetter.applyTheme(this.getTheme(), this.getThemeIdByUiMode(PrefsHelper.getUiMode()));
    }

    @Override
    public void onSizeConfirmed(float sizeScale) {
        // Ignored when the replay controller is not yet available.
        ReplayController replayController = paintView.getReplayManager();
        if (replayController != null) {
            replayController.replayAtScale(sizeScale);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 1) {
            onSavePermissionGranted();
        }
    }

    @Override
    public void onFormatSelected(int format) {
        // Replaces the current export dialog with the second-step view for the chosen format; that
        // view reports back through onShare.
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));
        ExportPictureView2 exportPictureView = new ExportPictureView2();
        exportPictureView.setShareType(format);
        exportPictureView.setExportListener(this);
        exportPictureView.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.pause_btn:
                pausePlayback();
                break;
            case R.id.play_btn:
                resumePlayback();
                break;
            case R.id.speed_btn:
                // For example, 16 doubles to 32, which is still allowed, but 32 doubles to 64,
                // which is over the cap and resets the speed to 1.
                speedMultiplier *= 2;
                if (speedMultiplier > maxSpeedMultiplier) {
                    speedMultiplier = 1;
                }
                paintView.speedReplay(speedMultiplier);
                speedButton.setText(StringDecoder.decode("") + speedMultiplier);
                break;
            case R.id.normal_mode:
                // The two mode buttons swap visibility, so exactly one of them shows at a time.
                normalModeButton.setVisibility(View.GONE);
                strengthenModeButton.setVisibility(View.VISIBLE);
                paintView.setReplayMode(PaintView.REPLAY_MODE.STRENGTHEN);
                break;
            case R.id.strengthen_mode:
                normalModeButton.setVisibility(View.VISIBLE);
                strengthenModeButton.setVisibility(View.GONE);
                paintView.setReplayMode(PaintView.REPLAY_MODE.NORMAL);
                break;
            case R.id.replay_more:
                final ReplayController controller = paintView.getReplayManager();
                if (controller != null) {
                    // The pause is queued through the paint view instead of being called directly.
                    // The draft size, the current scaled size and the maximum scale are then read
                    // right away and passed to the options dialog.
                    paintView.queueEvent(
                            new Runnable() {
                                @Override
                                public void run() {
                                    controller.pauseReplay();
                                }
                            });
                    float draftWidth = controller.getDraftWidth();
                    float draftHeight = controller.getDraftHeight();
                    float scale = controller.getCanvasScale();
                    float maxScale = paintView.getReplayMaxScale();
                    BaseDialogFragment.dismissByTag(getSupportFragmentManager(), StringDecoder.decode(""));
                    ReplayOptView optView = ReplayOptView.newInstance(
                            (int) draftWidth,
                            (int) draftHeight,
                            (int) (draftWidth * scale),
                            (int) (draftHeight * scale),
                            maxScale);
                    optView.setListener(this);
                    optView.show(getSupportFragmentManager(), StringDecoder.decode(""));
                }
                break;
            case R.id.clickview:
                // Tapping the overlay view toggles the bottom control bar.
                if (bottomView.getVisibility() == View.VISIBLE) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the paint view and dismisses the loading dialog, so neither outlives the
        // activity.
        paintView.dispose(true);
        dismissBaseLoadingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the paint view so its rendering pauses with the activity.
        paintView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied on this
        // activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paintView.onResume();
    }

    @Override
    protected void setActiContentView() {
        // The window is secure before any content is shown; initData may clear the flag for
        // permitted viewers.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_replay);
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }
}
