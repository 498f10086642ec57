package net.evretro.pandapaint.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.OooOO0O;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.InflaterInputStream;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.adapters.WordsFontAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.FontsResult;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.user.HHUser;
import net.evretro.pandapaint.paint.BrushFastSetttingView;
import net.evretro.pandapaint.paint.GifMakeView;
import net.evretro.pandapaint.paint.PaintChatView;
import net.evretro.pandapaint.paint.PaintParentView;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.ReferPicDialog;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.model.ExportDraftInfoModel;
import net.evretro.pandapaint.paint.model.PaintVariables;
import net.evretro.pandapaint.utils.AppPrefs;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.MediaImageLoader;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CanvasRateView;
import net.evretro.pandapaint.view.DraftInfoDialog;
import net.evretro.pandapaint.view.LayerManagerView;
import net.evretro.pandapaint.view.LayerSettingView;
import net.evretro.pandapaint.view.PaintColorIndicatorView;
import net.evretro.pandapaint.view.PaintTextView;
import net.evretro.pandapaint.view.PaletteView;
import net.evretro.pandapaint.view.PlacePhotoView;
import net.evretro.pandapaint.view.paint.ExportPictureView;

import pub.devrel.easypermissions.EasyPermissions;

public class PaintActivity extends BaseSocketActivity implements
        View.OnClickListener, LayerManagerView.LayerManagerEventListener, LayerSettingView.LayerSettingListener,
        CanvasRateView.SizeSelectListener, PlacePhotoView.PlacePhotoListener, PaintView.PaintViewListener,
        EasyPermissions.PermissionCallbacks, ExportPictureView.ExportListener, ReferPicDialog.ReferPicCallback, ExportPictureView.ShareCallback {
    PaintView paintView;
    private PaintParentView paintParentView;

    DrawIdea drawIdea;
    private int activeId = -1;
    private PaintChatView chatView;

    private RecyclerView fontRecyclerView;
    private int drawIndex = -1;

    private View dialogView;
    private View firstPanelView;

    private static final String keyC, keyD;
    private static final String exportDialogTag;
    private static final String draftInfoDialogTag;
    private PaintTextView paintTextView;

    public final String placeholderText = StringDecoder.decode("");

    private LinkedHashMap<String, Integer> colorCacheMap;
    private LinkedHashMap<String, Integer> otherPaletteColors;
    //GIF
    private GifMakeView gifMakeView;
    private PaintVariables paintVariables;
    private View drawToolButton, brushButton, eraserIcon;
    private BrushFastSetttingView brushFastSettingView;
    private int brushState = 0;

    private LayerManagerView layerManagerView;

    private View groupButton;
    private PaintColorIndicatorView colorIndicatorView;

    private EditText wordsEditText;

    private View fourthToolView;
    private ImageView fourthImageView;
    private ImageView orientationToggleView;
    private ImageView penChooseIcon;
    private ImageView extraToolIcon;

    private View eighthToolView, gridButton, eclipseView, exportButton;
    private boolean baseColorTop = false;
    private View inviteButton;
    private View draftInfoButton;

    public void showExportPictureDialog() {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), exportDialogTag);
        ExportPictureView pictureView = new ExportPictureView();
        pictureView.setExportListener(this);
        ExportPictureView.FormatOptions formatOptions = new ExportPictureView.FormatOptions();

        //set picture formats
        formatOptions.png = true;
        formatOptions.jpg = true;
        formatOptions.psd = !isInRoom();
        //set GIF | MP4
        if (!isInRoom() && gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE) {
            formatOptions.mp4 = true;
            formatOptions.gif = true;

        } else {
            formatOptions.mp4 = false;
            formatOptions.gif = false;
        }
        pictureView.setFormatOptions(formatOptions);
        pictureView.show(getSupportFragmentManager(), exportDialogTag);
    }


    public void loadDrawData() {
        if (paintVariables.getLoadMode() == 1) {
            if (drawIdea == null && activeId < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppPrefs.isOptionOn()) {
                            showCantPublishDialog();
                        } else {
                            showCanvasRateDialog();
                        }
                    }
                });
            } else {
                showCanvasRateDialog();
            }
        } else if (paintVariables.getLoadMode() == 5) {
            importPicture(paintVariables.getPicPath());
        }
    }

    public void showDraftInfoDialog() {
        DrawInfo drawInfo = paintView.getDrawInfo();
        if (drawInfo != null) {
            BaseDialogFragment.dismissByTag(getSupportFragmentManager(), draftInfoDialogTag);
            DraftInfoDialog draftInfoDialog = new DraftInfoDialog();
            Bundle bundle = new Bundle();

            ExportDraftInfoModel.ExportDraftInfo.Builder exportDraftInfo = drawInfo.getExportDraftInfo();
            DrawModel.DrawData.Builder autoSaveDrawDataBuilder = drawInfo.getAutoSaveDrawDataBuilder();

            bundle.putLong(StringDecoder.decode(""), exportDraftInfo.getCreateTime());
            //图片宽高
            if (exportDraftInfo.getPaintVer() <= 12) {
                bundle.putInt(StringDecoder.decode(""), exportDraftInfo.getCoverWidth());
                bundle.putInt(StringDecoder.decode(""), exportDraftInfo.getCoverHeight());
            } else {
                bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getCanvasWidth());
                bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getCanvasHeight());
            }

            bundle.putInt(StringDecoder.decode(""), paintView.getDrawLineCount(false));
            bundle.putLong(StringDecoder.decode(""), paintView.getPaintTime());
            bundle.putInt(StringDecoder.decode(""), autoSaveDrawDataBuilder.getPpi());

            draftInfoDialog.setArguments(bundle);
            draftInfoDialog.setOnTypeSelectedListener(new DraftInfoDialog.OnTypeSelectedListener() {

                @Override
                public void onTypeSelected(int type) {
                    prepareShare(type);
                }
            });
            draftInfoDialog.show(getSupportFragmentManager(), draftInfoDialogTag);
        }
    }

    @Override
    public void undoPhotoDeformation() {
        paintView.photoDeformationUndo();
    }


    @Override
    public void onCanvasBgClicked() {
        if (layerManagerView != null) {
            layerManagerView.hideOrShow(View.GONE);
        }
        showPaletteDialog(3);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == 1) {
            showExportPictureDialog();
        } else if (requestCode == 11002) {
            chatView.showVoiceRecordView();
        } else if (requestCode == 2) {
            MediaImageLoader.saveTempImageToAlbum();
        }
    }

    public void showPaletteDialog(int mode) {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), keyD);
        PaletteView paletteView = new PaletteView();
        if (mode == 1) {
            paletteView.setInitialColor(AppState.brushCache.get(paintView.MINE_KEY).getColor());
            paletteView.setMemoryColors(colorCacheMap);
        } else if (mode == 2) {
            paletteView.setInitialColor(AppState.currentColor);
            paletteView.setMemoryColors(otherPaletteColors);
        } else if (mode == 3) {
            paletteView.setInitialColor(paintView.getDrawInfo().getAutoSaveDrawDataBuilder().getBgColor());
            paletteView.setMemoryColors(colorCacheMap);
        }
        paletteView.setTopExpanded(baseColorTop);
        paletteView.setMode(mode);
        paletteView.setCurrentPage(brushState);
        paletteView.setConfirmCallback(new DialogCallbackWithPalette(new WeakReference<>(this),
                new WeakReference<>(paletteView)));
        paletteView.setListener(new PaletteView.PaletteListener() {
            @Override
            public void onTitleToggled(boolean isTopExpanded) {
                baseColorTop = isTopExpanded;
                AppPrefs.setPaletteTopExpanded(baseColorTop);
                setGifPanelVisible(baseColorTop);
            }

            @Override
            public void onColorPicked(int newColor) {
                showAddColorDialog(newColor);
            }

            @Override
            public void onColorCommitted(int newColor, boolean addToCache, int currentPanel) {
                applyColor(newColor, addToCache, currentPanel);
            }

            @Override
            public void onMemoryPickRequested() {
                paintView.showPickColor();
            }
        });
        paletteView.show(getSupportFragmentManager(), keyD);
    }

    static class DialogCallbackWithPalette implements BaseDialogFragment.DismissCallback {
        private WeakReference<PaintActivity> activityRef;
        private WeakReference<PaletteView> paletteRef;

        public DialogCallbackWithPalette(WeakReference<PaintActivity> activityRef, WeakReference<PaletteView> paletteRef) {
            this.activityRef = activityRef;
            this.paletteRef = paletteRef;
        }

        @Override
        public void onConfirm() {
            if (activityRef.get() != null) {
                PaintActivity paintActivity = activityRef.get();
                if (paletteRef.get() != null) {
                    paintActivity.applyPaletteState(paletteRef.get());
                }
            }
        }
    }


    @Override
    public void refreshBrushValues() {
        runOnUiThread(() -> brushFastSettingView.setValues(true));
    }


    @Override
    public void onDevicePenChange(boolean isSize, float val) {
        if (brushFastSettingView.getVisibility() == View.VISIBLE) {
            int percent = 3;
            if (isSize) {
                brushFastSettingView.changePenWidthByDevice(percent, val);
            } else {
                brushFastSettingView.changePenOpacityByDevice(percent, val);
            }
        }
    }


    public void onAddPicClick(View addPicButton, View positionView, int containerWidth,
                              int maxPerScreen, int referPicMax, View clickedView) {
        dialogView.setVisibility(View.GONE);
        if (clickedView.getId() == R.id.pic_disable) {
            return;
        }
        if (clickedView.equals(addPicButton) && activeId > 0) {
            if (AppState.loginUser == null || AppState.loginUser.getStatus() != 1) {
                boolean whetherLogin = LoginHelper.getLoginRequest().requireLogin(this, LoginHelper.RESIDENT_OPT.ADD_PIC,
                        new LoginInfoCallback(this, positionView),
                        AppState.loginUser != null ? AppState.loginUser.getVipId() : 0);
                if (!whetherLogin) {
                    return;
                }
            } else {
                if (containerWidth <= 0) {
                    if (AppState.loginUser.getVipId() < 1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(this);
                        builder.setTitle(R.string.hint);
                        builder.setMessage(String.format(getString(R.string.not_vip_most_add_pic_count), referPicMax, maxPerScreen));
                        builder.setCancelable(true);
                        builder.setConfirmButton(R.string.open_up_membership, new PaintVipClickListener(this));
                        builder.setCancelButton(R.string.no_more, null);
                        builder.build().show();
                        return;
                    } else {
                        HHUser.VipPackage vipPackage = AppState.loginUser.getVipPackage();//参考图数量已达最大值
                        if (vipPackage == null) {
                            return;
                        }
                        if (maxPerScreen >= vipPackage.getMultiPic()) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(this);
                            builder.setTitle(R.string.hint);
                            builder.setMessage(String.format(getString(R.string.most_add_pic_count), referPicMax, maxPerScreen));
                            builder.setCancelable(true);
                            builder.setConfirmButton(R.string.sure, null);
                            builder.build().show();
                            return;
                        }
                    }
                    return;
                }
            }
        }

        onClick(clickedView);
    }


    @Override
    public void onModeChanged(int modeContinuous) {
        if (modeContinuous == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUndoRedoButtons();
                }
            });
        }
    }

    public void applyFont(FontsResult.FontResult fontItem) {
        WordsFontAdapter adapter = (WordsFontAdapter) fontRecyclerView.getAdapter();
        String fontPath = fontItem.getLocalPath();
        String fontId = String.valueOf(fontItem.getId());
        if (fontId.equals(StringDecoder.decode(""))) {
            paintTextView.setTypeface(Typeface.DEFAULT);
            AppPrefs.setStringA(fontId);
            if (adapter != null) {
                adapter.setSelectedId(fontId);
            }
            return;
        }
        if (new File(fontPath).exists()) {
            Typeface typeface = AppState.loadTypeface(fontPath);
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paintTextView.setTypeface(typeface);
                if (adapter != null) {
                    adapter.setSelectedId(fontId);
                }
                AppPrefs.setStringA(fontId);
            } else {
                boolean isLocalFont = placeholderText.equals(fontItem.getFilePath());
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setTitle(R.string.hint);
                builder.setMessage(isLocalFont ? R.string.read_local_font_failed : R.string.read_font_failed);
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isLocalFont) {
                            if (PaintLocalDao.getInstance().deleteByCondition(fontId)) {
                                com.vondear.rxtools.OooOO0O.OooOOo(fontPath);
                                if (adapter != null) {
                                    adapter.removeFont(fontId);
                                }
                            }
                        } else {
                            fontItem.setDownloadState(0);
                            PaintLocalDao.getInstance().saveFont(fontItem, false);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            onFontSelect(fontItem);
                        }
                    }
                });
                builder.setCancelButton(R.string.cancel, null);
                builder.build().show();
            }
        } else {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }
    }

    public void showLayerSettingDialog(Layer layer) {
        BaseDialogFragment.dismissByTag(getSupportFragmentManager(), keyC);
        LayerSettingView settingView = new LayerSettingView();
        settingView.setListener(this);
        settingView.setLayer(layer);
        settingView.setBelowLayer(paintView.getForeLayer(paintView.MINE_KEY, layer));
        settingView.setLayerCount(paintView.getLayerCount());
        settingView.setFramesVisibleEnabled(gifMakeView != null && gifMakeView.getVisibility() == View.VISIBLE);
        settingView.show(getSupportFragmentManager(), keyC);
    }

    public void loadScaledImage(String imagePath, boolean isClippingImage) {
        try {
            ImageUtils.ImageItem imageItem = ImageUtils.getImageItem(imagePath);
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(StringDecoder.decode(""), ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    int tmp = imageItem.height;
                    imageItem.height = imageItem.width;
                    imageItem.width = tmp;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            int requestWidth = 1080;
            int requestHeight = 1080;
            if (imageItem.width > 0 && imageItem.height > 0) {
                float scale = 1;
                float scaleLimit = (float) Math.sqrt(2500 * 2500f / (imageItem.width * imageItem.height));
                float aW = 1f * paintView.getmWidth() / imageItem.width;
                float aH = 1f * paintView.getmHeight() / imageItem.height;

                scale = Math.min(scale, scaleLimit);
                scale = Math.min(scale, Math.min(aW, aH));
                requestWidth = (int) (scale * imageItem.width);
                requestHeight = (int) (scale * imageItem.height);
            }

            paintView.showPaintLoadingView(true);
            OooOO0O options = new OooOO0O()
                    .OooOOO0(DecodeFormat.PREFER_ARGB_8888)
                    .o000oOoO(requestWidth, requestHeight)
                    .OooOO0o()
                    .OooooOo(true)
                    .OooO0oo(com.bumptech.glide.load.engine.OooOOO0.OooO00o);

            boolean createLayer = false;
            if (paintVariables.getLoadMode() == 5 && isClippingImage) {
                createLayer = true;
            }

            GlideUtil.getGlideFromFragmentActivity(this)
                    .OooO0o()
                    .o00000(imagePath)
                    .OooO00o(options)
                    .o0ooOoO(new PhotoPlaceTarget(this, imageItem, createLayer));
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
            paintView.showPaintLoadingView(false);
        }
    }

    public byte[] readInflatedBytes(InflaterInputStream iis) {
        int BUFFER = 1024 * 4;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            byte[] buf = new byte[BUFFER];
            int len;
            while ((len = iis.read(buf, 0, BUFFER)) != -1) {
                byteOut.write(buf, 0, len);
            }

            byte[] data = byteOut.toByteArray();
            byteOut.close();
            return data;
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        return null;
    }

}
