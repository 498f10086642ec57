package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.vondear.rxtools.OooOO0O;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.api.UrlApi;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.ExtendTimeResult;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.paint.utils.MpLogManager;
import net.evretro.pandapaint.utils.ByteUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.progress.ProgressHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import okhttp3.ResponseBody;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener,
        LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener,
        CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback,
        ExportPictureView.ShareCallback {

    /** 当前绘制信息 */
    public static DrawInfo currentDrawInfo;

    private PaintParentView paintParentView;
    private PaintColorIndicatorView colorIndicatorView;
    PaintView paintView;

    private EditText wordsEditText;
    private View inputPanelView;
    private View addLocalFontButton;

    /** 当前用户id*/
    int currentUserId;

    /** 绘画相关变量 */
    private PaintVariables paintVariables;

    private Bitmap capturedBitmap;
    private ProgressDialog progressDialog2;
    private RecyclerView fontRecyclerView;
    public final String placeholderText = StringDecoder.decode("");

    /** 防止重复请求加时 */
    private boolean extendingTime = false;
    boolean capturing = false;
    /** 防止重复点击分享按钮 */
    private boolean sharePreparing = false;
    /** 防止重复移除房间成员 */
    private boolean kickLock = false;
    private boolean hasSavedDraft = false;

    /** 历史绘画记录同步锁 */
    private final Object replayLock = new Object();
    private boolean finishedFlag = false;

    boolean isCanvasLoaded = false;

    /**
     *
     * Function: 获取历史绘画记录数据并回放
     *
     */
    private void fetchReplayPaintData(String url) {
        ProgressHelper.ProgressListener progressListener = (bytesRead, contentLength, done) ->
                //主线程中更新进度
                runOnUiThread(() -> updateProgress(bytesRead, contentLength));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (replayLock) {
                    Call<ResponseBody> call = RetrofitManager.createService(UrlApi.class, RetrofitManager.createRetrofit(progressListener))
                            .fetchUrl(url);
                    try {
                        ResponseBody body = call.execute().body();
                        if (body != null) {
                            ZipInputStream zipInputStream = new ZipInputStream(body.byteStream());
                            ZipEntry zipEntry;
                            byte[] arrayOfBytes;
                            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                                if (!zipEntry.isDirectory()) {
                                    // 获取二进制数据
                                    if ((arrayOfBytes = readInflatedBytes(zipInputStream)) == null) {
                                        break;
                                    } else {
                                        InputStream is = new ByteArrayInputStream(arrayOfBytes);
                                        byte[] buf = new byte[4];
                                        while (is.available() > 0) {
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int type = ByteUtils.readIntLE(buf, 0);
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int index = ByteUtils.readIntLE(buf, 0);
                                            if (is.read(buf) != 4) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final int size = ByteUtils.readIntLE(buf, 0);
                                            if (size < 0 || size > is.available()) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            final byte[] data = new byte[size];
                                            if (is.read(data) != data.length) {
                                                MpLogManager.logAndThrow(StringDecoder.decode(""));
                                                break;
                                            }
                                            paintView.queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    paintView.addPaintData(new PaintView.HistoryPaintData(data, index, type));
                                                }
                                            });
                                        }
                                        is.close();
                                    }
                                }
                            }
                            zipInputStream.close();
                            replayLock.notify();
                        } else {
                            MpLogManager.logAndThrow(StringDecoder.decode(""));
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSyncFailDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 封装Bitmap 资源图片加载
     */
    public static Bitmap loadBitmapFromDrawable(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     *
     * Function: 加时间
     *
     */
    private void extendRoomTime() {
        final WebSocketDataEntity.RoomInitData roomInfo = paintView.getRoomData();
        if (roomInfo == null) {
            return;
        }
        if (extendingTime) {
            ToastHelper.showToast(R.string.extending_time);
            return;
        }
        extendingTime = true;

        int roomNum = roomInfo.getRoom().getId();
        RetrofitManager.getInstance()
                .createSecondaryService(RoomApi.class)
                .extendTime(roomNum, currentUserId)
                .enqueue(new Callback<ExtendTimeResult>() {
                    @Override
                    public void onResponse(Call<ExtendTimeResult> call, Response<ExtendTimeResult> response) {
                        ExtendTimeResult entity = response.body();
                        if (entity != null) {
                            if (entity.getStatus() == 0) {
                                ToastHelper.showTypedMessage(getString(R.string.extending_time_success),
                                        ToastHelper.ToastType.SUCCESS);
                            } else {
                                ToastHelper.showTypedMessage((TextUtils.isEmpty(entity.getMsg())
                                                ? String.format(getString(R.string.extending_time_fail), "")
                                                : entity.getMsg()),
                                        ToastHelper.ToastType.ERROR);
                            }
                        } else {
                            ToastHelper.showTypedMessage(String.format(getString(R.string.extending_time_fail), ""),
                                    ToastHelper.ToastType.ERROR);
                        }
                        extendingTime = false;
                    }

                    @Override
                    public void onFailure(Call<ExtendTimeResult> call, Throwable throwable) {
                        ToastHelper.showTypedMessage(String.format(getString(R.string.extending_time_fail), ""),
                                ToastHelper.ToastType.ERROR);
                        extendingTime = false;
                    }
                });
    }

    /**
     * 加载同步历史绘画
     */
    private void loadHistoryPaint(final WebSocketDataEntity.RoomInitData roomInfo, int startDraw) {
        int roomNum = roomInfo.getRoom().getId();
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .getRoomMessages(roomNum, currentUserId, startDraw, 0)
                .enqueue(new Callback<WebSocketDataEntity.HistoryPaintData>() {
                    @Override
                    public void onResponse(Call<WebSocketDataEntity.HistoryPaintData> call,
                                           Response<WebSocketDataEntity.HistoryPaintData> response) {
                        WebSocketDataEntity.HistoryPaintData entity = response.body();
                        if (entity != null && entity.getStatus() == 0) {
                            ArrayList<WebSocketDataEntity.HistoryPaintItem> drawList = entity.getData();
                            if (drawList != null) {
                                replayHistory(drawList);
                            } else {
                                showSyncFailDialog();
                            }

                        } else {
                            showSyncFailDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<WebSocketDataEntity.HistoryPaintData> call, Throwable throwable) {
                        showSyncFailDialog();
                    }
                });
    }

    /**
     * 打开画板并附带创意
     */
    public static void launchWithIdea(Context context, DrawInfo drawInfo, PaintVariables variables, DrawIdea idea) {
        if (context != null) {
            Intent intent = new Intent(context, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            intent.putExtra(StringDecoder.decode(""), idea);
            context.startActivity(intent);
        }
    }

    /**
     * 打开画板
     */
    public static void launch(Context context, DrawInfo drawInfo, PaintVariables variables) {
        if (context != null) {
            Intent intent = new Intent(context, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            context.startActivity(intent);
        }
    }

    /**
     * 计算 view 在祖先 ancestor 坐标系中的点击区域
     */
    private Rect getHitRectInAncestor(View view, View ancestor) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        for (ViewGroup parent = (ViewGroup) view.getParent(); parent != ancestor; parent = (ViewGroup) parent.getParent()) {
            float x = parent.getX();
            float y = parent.getY();
            rect.left = (int) (rect.left + x);
            rect.right = (int) (rect.right + x);
            rect.top = (int) (rect.top + y);
            rect.bottom = (int) (rect.bottom + y);
        }
        return rect;
    }

    /**
     * 打开画板并等待返回结果
     */
    public static void launchForResult(Activity activity, DrawInfo drawInfo, PaintVariables variables, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, PaintActivity.class);
            PaintActivity.currentDrawInfo = drawInfo;
            intent.putExtra(StringDecoder.decode(""), variables);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     *
     * Function: 导入字体
     *
     */
    private void importFont(String path) {
        Typeface typeface = AppState.loadTypeface(path);
        if (null != typeface && typeface != Typeface.DEFAULT) {
            String id = "" + System.currentTimeMillis();
            String localPath = FileHelper.getFontFilePath(id);

            OooOO0O.OooO0oO(path, localPath);
            /* 导入本地字体，下载进度100 */
            FontsResult.FontResult result = new FontsResult.FontResult();
            result.setId(id);
            result.setDownloadProgress(100f);
            result.setDownloadState(2);
            result.setFilePath(placeholderText);
            result.setLocalPath(localPath);
            result.setFileSize(FileHelper.formatFileSize(OooOO0O.OooOo0O(localPath)));
            String name = FileHelper.getNameWithoutExtension(new File(path).getName());
            result.setName(name);
            postFontSelected(result, true);
            ToastHelper.showTypedToast(R.string.import_success, ToastHelper.ToastType.SUCCESS);
            WordsFontAdapter wordsFontAdapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
            if (wordsFontAdapter != null) {
                wordsFontAdapter.addFont(result);
            }
        } else {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessageGravity(Gravity.CENTER);
            builder.setMessage(R.string.invalid_font_file);
            builder.setCanceledOnTouchOutside(false);
            builder.setConfirmButton(R.string.ok, null);
            builder.build().show();
        }
    }

    /**
     *
     * Function: 隐藏文字输入面板
     *
     */
    private void hideFontInput() {
        inputPanelView.setVisibility(View.GONE);

        wordsEditText.clearFocus();
        wordsEditText.setFocusable(false);
        wordsEditText.setFocusableInTouchMode(false);

        InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(""));
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     *
     * Function: 判断是否在房间内
     *
     */
    private boolean isInRoom() {
        return paintVariables.getRoomNum() > -1;
    }

    /**
     *
     * Function: 移除房间人员
     *
     */
    final void removeRoomMember(final int userId) {
        if (kickLock) {
            ToastHelper.showMessage(StringDecoder.decode(""));
            return;
        }
        kickLock = true;
        RetrofitManager retrofitManager = RetrofitManager.getInstance();
        retrofitManager.createSecondaryService(RoomApi.class)
                .kickUser(paintVariables.getRoomNum(), currentUserId, userId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase != null && resultBase.getStatus() == 0) {
                            ToastHelper.showTypedToast(R.string.remove_success, ToastHelper.ToastType.SUCCESS);
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.kickMember(userId);
                                    updateRoomMembers(paintView.getRoomData());
                                }
                            });
                        } else {
                            ToastHelper.showTypedMessage(String.format(ResourceHelper.getString(R.string.remove_failed),
                                    (resultBase == null || TextUtils.isEmpty(resultBase.getMsg())) ? ""
                                            : resultBase.getMsg()),
                                    ToastHelper.ToastType.ERROR);
                        }
                        kickLock = false;
                    }

                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable throwable) {
                        ToastHelper.showTypedMessage(String.format(ResourceHelper.getString(R.string.remove_failed), ""),
                                ToastHelper.ToastType.ERROR);
                        kickLock = false;
                    }
                });
    }

    /**
     * 回放历史绘画
     * @param drawList
     *            历史绘画列表
     */
    private void replayHistory(final ArrayList<WebSocketDataEntity.HistoryPaintItem> drawList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (replayLock) {
                    for (int i = 0; i < drawList.size(); i++) {
                        if (finishedFlag) {
                            return;
                        }
                        final WebSocketDataEntity.HistoryPaintItem item = drawList.get(i);
                        if (item.getType() == 2) {
                            paintView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    paintView.addPaintData(item);
                                }
                            });
                        } else {
                            fetchReplayPaintData(item.getMsg());
                            try {
                                replayLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    paintView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            paintView.notifyStartReplayMultiPaint();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     *
     * Function: 字体设置菜单
     *
     */
    private void showFontMenu() {
        WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
        if (null == adapter) {
            return;
        }
        final FontsResult.FontResult result = adapter.getSelectedFont();
        if (null == result) {
            return;
        }
        final boolean isDefaultFont = placeholderText.equals(result.getFilePath());
        final String id = result.getId();
        final String localPath = result.getLocalPath();
        PopupMenu popupMenu = new PopupMenu(PaintActivity.this, addLocalFontButton, Gravity.BOTTOM);
        popupMenu.setOnMenuItemClickListener(new FontMenuItemClickListener(
                this,
                result,
                id,
                localPath,
                adapter));
        popupMenu.inflate(R.menu.font_setting_menu);
        Menu menu = popupMenu.getMenu();
        MenuItem deleteItem = menu.findItem(R.id.delete_font);
        MenuItem changeItem = menu.findItem(R.id.change_name);
        if (!isDefaultFont) {
            deleteItem.setVisible(false);
        }
        changeItem.setVisible(false);
        popupMenu.show();
    }

    /**
     *
     * Function: 选择绘画线条类型
     *
     */
    private void applyLineType(DrawModel.DrawLine.LineType lineType) {
        PrefsHelper.setLineType(lineType);
    }

    /**
     *
     * Function: 准备作品分享
     *
     */
    private void prepareShare(final int action) {
        if (sharePreparing) {
            return;
        }
        sharePreparing = true;
        if (progressDialog2 == null) {
            DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
            options.setMessage(ResourceHelper.getString(R.string.pre_share_draw_progress));
            options.setCancelable(false);
            options.setCanceledOnTouchOutside(false);
            progressDialog2 = DialogUtils.createProgressDialog(this, options);
            progressDialog2.show();
        }
        final Runnable capturedRunnable = new Runnable() {
            @Override
            public void run() {
                sharePreparing = false;
                dismissProgressDialog();
                if (saveBitmapAsImage(capturedBitmap, action)) {
                    File file = new File(FileHelper.getShareImagePath());
                    if (!file.exists()) {
                        ToastHelper.showTypedMessage(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    onPickAction(action);
                }
            }
        };
        int width = paintView.getmWidth();
        int height = paintView.getmHeight();
        paintView.captureBitmap(width * height * 4, true, false, new PaintView.CaptureCallback() {

            @Override
            public void onCaptureProgress(Bitmap bitmap, int x, int y) {

            }

            @Override
            public void onCaptured(Bitmap bitmap) {
                new Thread(() -> {
                    capturedBitmap = bitmap;
                    runOnUiThread(capturedRunnable);
                }).start();
            }

            @Override
            public void onCaptureFailed(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        capturing = false;
                        ToastHelper.showTypedMessage(msg + StringDecoder.decode(""),
                                ToastHelper.ToastType.ERROR);
                        dismissProgressDialog();
                    }
                });
            }
        });
    }
}
