package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.vondear.rxtools.o000oOoO;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.event.FontHolder;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.adapters.TopPaletteViewAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.common.StringConstants;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.RoomApi;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.paint.BottomMenuView;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.adapter.JoinedUserAdapter;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.paint.model.WebSocketDataEntity;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.BrushSettingView;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;
import net.evretro.pandapaint.view.watermark.BitmapWriter;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintActivity extends BaseSocketActivity implements View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener
        , CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener, EasyPermissions.PermissionCallbacks
        , ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {

    private static final String keyDefault = StringDecoder.decode("");


    private View rootView;
    private View bottomBar;
    private View bottomBarView;
    private PaintParentView paintParentView;
    PaintView paintView;
    private ImageView cursorImage;
    private ImageView toolIconView;
    private View toolbarView;
    private EditText wordsEditText;
    private View bottomPanel;

    private View inputPanelView;

    private BrushSettingView brushSettingView;

    private TextView memberCountText;
    private View groupButton;
    private View colorPaletteButton;
    private PaintTextView paintTextView;


    PlacePhotoView placePhotoView;


    private DrawIdea drawIdea;

    private Bitmap previewBitmap;

    private PaintChatView chatView;
    JoinedUserAdapter joinedUserAdapter;

    private View gridOverlay;


    private PaintVariables paintVariables;


    private BrushFastSetttingView brushFastSettingView;


    private View gifPreviewView;

    int currentUserId;


    private BottomMenuView bottomMenuView;

    ProgressDialog progressDialog;

    public final String placeholderText = StringDecoder.decode("");


    private boolean hasPhotos = false;

    private View fillPanel;

    private View emptyStatePanel;


    private Handler countdownHandler;


    private boolean baseColorTop = false;

    private boolean isPageVisible = false;

    private View colorPalettePanel;

    private ViewStub colorPaletteStub;

    private RelativeLayout colorPickRelative;

    private RecyclerView colorRecyclerView;

    public class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int spawn;

        public MyItemDecoration(int spawn) {
            this.spawn = spawn;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spawn;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }


    private void initColorPalette() {
        if (colorPalettePanel == null) {
            colorPaletteStub = findViewById(R.id.layout_color_palette_view);
            colorPaletteStub.setLayoutResource(R.layout.layout_color_palette_top_view);
            colorPalettePanel = colorPaletteStub.inflate();

            colorPickRelative = colorPalettePanel.findViewById(R.id.color_pick_relat);
            colorPickRelative.setOnClickListener(this);
            colorRecyclerView = colorPalettePanel.findViewById(R.id.color_hori_recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            colorRecyclerView.setLayoutManager(linearLayoutManager);
            colorRecyclerView.addItemDecoration(new MyItemDecoration(DensityUtils2.dpToPx(3.0F)));

            //简单设置一下描边颜色
            Drawable background = colorPickRelative.getBackground();
            if (background != null && background instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = (GradientDrawable) background;
                Resources.Theme theme = getTheme();
                TypedValue attributeValue = new TypedValue();
                theme.resolveAttribute(R.attr.all_line_gray, attributeValue, true);
                gradientDrawable.setStroke(1, attributeValue.data);
            }

            //适配器
            topPaletteAdapter = new TopPaletteViewAdapter(mActivity);
            topPaletteAdapter.setColorSelectedListener(new TopPaletteViewAdapter.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int position) {
                    applyColor(position, false, 1);
                }
            });
            colorRecyclerView.setAdapter(topPaletteAdapter);
            topPaletteAdapter.notifyDataSetChanged();
        }
        colorRecyclerView.scrollToPosition(0);
        colorPaletteStub.setVisibility(View.VISIBLE);
    }


    private void showVideoRateDialog() {
        CommonDialog.Builder dialog = new CommonDialog.Builder(this);
        dialog.setMessage(getString(R.string.video_rate_intro, StringDecoder.decode(""), StringDecoder.decode("")));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setConfirmButton(R.string.got_it, null);
        dialog.build().show();
    }

    private PaintColorIndicatorView colorIndicatorView;

    private TopPaletteViewAdapter topPaletteAdapter;

    private void showTextInput() {
        inputPanelView.setVisibility(View.VISIBLE);
        wordsEditText.setFocusable(true);
        wordsEditText.setFocusableInTouchMode(true);
        wordsEditText.requestFocus();
        wordsEditText.findFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(StringDecoder.decode(""));
        inputManager.showSoftInput(wordsEditText, InputMethodManager.SHOW_FORCED);
    }

    final void updateToolbarState(boolean show, int mode) {
        if (show) {
            // 进入模式
            switch (mode) {
                case 0:
                case 1:
                case 2://文字

                    //拖拽相关ui
                    placePhotoView.resetState();
                    placePhotoView.setVisibility(View.VISIBLE);
                    brushFastSettingView.setVisibility(View.GONE);
                    // 文字不显示目标图层切换
                    placePhotoView.getSpinner_targetLayout().setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
                    break;
                case 3:
                    fillPanel.setVisibility(View.VISIBLE);
                    updateUndoRedoButtons2();
                    break;
            }
            bottomBar.setVisibility(View.GONE);
            bottomBarView.setVisibility(View.GONE);
            setGifPanelVisible(false);
        } else {
            // 退回模式
            switch (mode) {
                case 0:
                case 1:
                case 2:
                    placePhotoView.setVisibility(View.GONE);
                    brushFastSettingView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    fillPanel.setVisibility(View.GONE);
                    break;
            }
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarView.setVisibility(View.VISIBLE);
            setGifPanelVisible(baseColorTop);
        }
    }

    private boolean isClosingRoom = false;

    private boolean handlerStopped = false;

    private void stopPendingHandler() {
        if (isInRoom() && countdownHandler != null) {
            handlerStopped = true;
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
    }

    final void postFontSelected(FontsResult.FontResult font, boolean save) {
        if (save) {
            PaintLocalDao.getInstance().saveFont(font, false);
        }
        EventBus.getDefault().OooOO0O(new FontHolder(font));
    }

    private void updateRoomMembers(WebSocketDataEntity.RoomInitData roomData) {
        if (roomData == null) {
            return;
        }
        ArrayList<WebSocketDataEntity.Member> members = roomData.getMembers();
        WebSocketDataEntity.Room room = roomData.getRoom();
        final ArrayList<JoinedUserAdapter.JoinedUserItem> joinedUsers = new ArrayList<>();
        final ArrayList<PaintChatView.NickEntry> chatNicks = new ArrayList<>();
        int memberCount = 0;
        if (members != null) {
            for (WebSocketDataEntity.Member item : members) {
                if (item.getMemberId() != 0) {
                    memberCount++;
                    boolean isVip = false;
                    if (item.getProfiles() != null) {
                        for (int i = 0; i < item.getProfiles().size(); i++) {
                            WebSocketDataEntity.UserPraSetting setting = item.getProfiles().get(i);
                            if (setting != null) {
                                if (setting.getColumnType() == 6) {
                                    if (setting.getColumnValue() == 2) {
                                        isVip = true;
                                    }
                                }
                            }
                        }
                    }
                    JoinedUserAdapter.JoinedUserItem joinedUser = new JoinedUserAdapter.JoinedUserItem(item.getMemberId(), item.getNick(), item.getAvatar(), item.getFansCount()
                            , item.getSex(), item.getTcpStatus() == 1, isVip);
                    joinedUsers.add(joinedUser);
                    PaintChatView.NickEntry nick = new PaintChatView.NickEntry(String.valueOf(item.getMemberId()), item.getNick());
                    chatNicks.add(nick);
                }
            }
        }
        final int finalMemberCount = memberCount;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                joinedUserAdapter.setItems(joinedUsers);
                joinedUserAdapter.setSelectedId(room.getCurrOwnerId());
                joinedUserAdapter.notifyDataSetChanged();
                chatView.setNickDic(chatNicks);
                memberCountText.setText(finalMemberCount + StringDecoder.decode("") + room.getUserLimit());
                chatView.setOwnerId(room.getCurrOwnerId());
            }
        });
    }

    private boolean isLongImage(int width, int height) {
        return ImageUtils.getLongImgType(width, height) == ImageUtils.LongImgType.LONG;
    }

    private void setupBrushSizeSetting() {
        brushSettingView.setupInfo(null, getString(R.string.paint_font_size), 12, 100, 0
                , BrushSettingView.SettingType.FONT_SIZE, 1f, new BrushSettingView.BrushSettingListener() {
                    @Override
                    public void onReset() {

                    }

                    @Override
                    public void onTrackingStarted(BrushSettingView settingView) {

                    }

                    @Override
                    public void onTrackingStopped(BrushSettingView settingView) {

                    }

                    @Override
                    public void onProgressChanged(BrushSettingView settingView, float value) {
                        int intVal = (int) value;
                        paintTextView.setTextSize(intVal);
                    }

                    @Override
                    public void onProgressCommitted(BrushSettingView settingView, float value) {
                        int intVal = (int) value;
                        ColorPaletteManager.getInstance().setMaxColors(intVal);//存入变量
                    }
                });
        int maxColors = ColorPaletteManager.getInstance().getMaxColors();
        paintTextView.setTextSize((float) maxColors);
        brushSettingView.setProgressFromBrushValue((float) maxColors);
    }


    private void checkAndRunExport(int i) {
        if (PrefsHelper.getBoolean4(StringDecoder.decode(""), false)) {
            showSelectPenDialog(i);
        } else {// 仅首次检查笔刷文件
            PrefsHelper.setBoolean(StringDecoder.decode(""), true);
            File file = new File(FileHelper.getBrushFilePath());
            if (file.exists()) {
                loadBrushes(i, file);
            } else {
                showSelectPenDialog(i);
            }
        }
    }

    private boolean exportWorkFiles(final List<String> photoNames, List<String> ignoredPhotos, boolean saveAsImage, String exportFileName) {
        final List<File> fileList = paintView.getFileListExceptPhotoForShare(saveAsImage);
        if (fileList.size() != 2) {
            return false;
        } else {
            if (photoNames != null) {
                for (String photoName : photoNames) {
                    File file = new File(photoName);
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            if (ignoredPhotos != null) {
                for (String ignoredPhoto : ignoredPhotos) {
                    File file = new File(ignoredPhoto);
                    if (file.exists()) {
                        fileList.add(file);
                    }
                }
            }
            fileList.add(new File(paintView.getDrawInfo().getTexturesFolderPath()));

            Map<String, File> uniqueFiles = new HashMap<>();
            for (File file : fileList) {
                uniqueFiles.put(file.getPath(), file);
            }
            ArrayList<File> finalFileList = new ArrayList<>(uniqueFiles.values());
            try {
                boolean success = o000oOoO.OooO0oO(finalFileList, FileHelper.getZipFilePath());
                if (success) {
                    String workFolder = StringDecoder.decode("");
                    workFolder = paintView.getDrawInfo() != null ? paintView.getDrawInfo().getFolderPath() : workFolder;
                    SparseIntArray sparseIntArray = new SparseIntArray();
                    int totalLineCount = paintView.getTotalLineCount(sparseIntArray);
                    int roomId = 0;
                    if (paintView.getRoomData() != null) {
                        WebSocketDataEntity.Room room = paintView.getRoomData().getRoom();
                        roomId = room.getId();
                    }
                    PublishActivity.pendingState = new PublishActivity.PublishState(roomId, sparseIntArray);
                    int width = paintView.getmDrawWidth();
                    int height = paintView.getmDrawHeight();
                    int frameCount = 0;
                    if (!TextUtils.isEmpty(exportFileName)) {
                        int[] gifSize = ImageUtils.getImageSize(FileHelper.getOutputFilePath());
                        if (gifSize[0] > 0 && gifSize[1] > 0) {
                            width = gifSize[0];
                            height = gifSize[1];
                        }
                        frameCount = paintView.getGifFrameCount();
                    }
                    if (drawIdea == null) {
                        drawIdea = new DrawIdea();
                        drawIdea.setId(paintVariables.getActiveId());
                        drawIdea.setName(paintVariables.getActiveName());
                    }
                    PublishLauncher.openPublishType2(this, FileHelper.getOutputFilePath(), FileHelper.getZipFilePath(), exportFileName
                            , totalLineCount, width, height, hasPhotos, paintVariables.getActiveId(), paintVariables.getActiveName()
                            , paintView.getmWidth(), paintView.getmHeight(), workFolder, frameCount, drawIdea);
                    return true;
                }
            } catch (IOException e) {
                String template = StringDecoder.decode("");
                ToastHelper.showToast(template, ToastHelper.ToastType.ERROR);
            }

            return false;
        }
    }


    private void closeRoom() {
        if (isClosingRoom) {
            return;
        }
        final ProgressDialog loadingDialog = showBaseLoadingDialog(false, false, getString(R.string.closing_room));
        isClosingRoom = true;
        RetrofitManager.getInstance().createSecondaryService(RoomApi.class)
                .destroyRoom(paintVariables.getRoomNum(), currentUserId)
                .enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        String message = String.format(ResourceHelper.getString(R.string.close_room_failed), "");
                        ToastHelper.showToast(message, ToastHelper.ToastType.ERROR);
                        isClosingRoom = false;
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        ResultBase resultBase = response.body();
                        if (resultBase != null && resultBase.getStatus() == 0) {
                            CommonDialog.Builder dialog = new CommonDialog.Builder(PaintActivity.this);
                            dialog.setMessageRes(R.string.closed_room);
                            dialog.setConfirmButton(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessageGravity(Gravity.CENTER);
                            dialog.build().show();
                        } else {
                            final String message;
                            if (resultBase == null) {
                                message = "";
                            } else {
                                message = resultBase.getMsg();
                            }
                            String errorMsg = String.format(ResourceHelper.getString(R.string.close_room_failed), !TextUtils.isEmpty(message) ? message : "");
                            ToastHelper.showToast(errorMsg, ToastHelper.ToastType.ERROR);
                        }
                        isClosingRoom = false;
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 将图片保存到输出路径，selectedVersion2 不为 1 时添加水印
     *
     * @param bitmap           要保存的图片
     * @param selectedVersion2 为 1 时不加水印
     * @return true 保存成功
     */
    private boolean saveBitmapAsImage(Bitmap bitmap, int selectedVersion2) {
        if (bitmap == null) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        if (previewBitmap == null) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        BitmapWriter writer = new BitmapWriter(bitmap, w, h, selectedVersion2 != 1, selectedVersion2 != 1);
        writer.setDrawStats(paintView.getDrawLineCount(false), paintView.getPaintTime());
        if (selectedVersion2 != 1) {
            writer.setWatermarkPrefix(StringConstants.tenthValue);
            writer.setWatermark(previewBitmap, AppState.loginUser.getRealName());
            writer.setSubtitle("");
            writer.render();
        }
        FileHelper.saveBitmap(FileHelper.getOutputFilePath(), writer.getBitmap(), true, 72, 95);
        return true;
    }

    private void setPaintPotMode(boolean enabled) {
        if (enabled) {
            if (emptyStatePanel.getVisibility() != View.VISIBLE) {
                emptyStatePanel.setVisibility(View.VISIBLE);
                paintView.setLineType(DrawModel.DrawLine.LineType.PAINT_POT, paintView.MINE_KEY);
                isPageVisible = gridOverlay.getVisibility() == View.VISIBLE;
                gridOverlay.setVisibility(View.INVISIBLE);
                boolean useAll = PrefsHelper.getBoolean4(keyDefault, false);
                if (useAll) {
                    colorPaletteButton.setSelected(false);
                    groupButton.setSelected(true);
                } else {
                    colorPaletteButton.setSelected(true);
                    groupButton.setSelected(false);
                }
                paintView.setmSampleForAll(useAll);
            }
        } else {
            if (emptyStatePanel.getVisibility() == View.VISIBLE) {
                emptyStatePanel.setVisibility(View.GONE);
                if (!isPageVisible) {
                    paintView.setLineType(DrawModel.DrawLine.LineType.NORMAL, paintView.MINE_KEY);
                } else {
                    gridOverlay.setVisibility(View.VISIBLE);
                    DrawModel.DrawLine.LineType savedType = PrefsHelper.getLineType();
                    paintView.setLineType(savedType, paintView.MINE_KEY);
                    setLineTypeSelection(savedType);
                }
            }
        }
    }

}
