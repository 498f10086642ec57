/*
 * Screen for choosing, uploading, deleting and placing a watermark over a preview image, backed by
 * a server list and local preferences. A caller launches it through start, and readIntentExtras
 * pulls back the mode, the base image, its size and optional starting params. The adapter lists
 * the server watermarks, and its listener pushes each selection into posSettingView, which holds
 * the live WaterMarkParams. Opacity, quick-position choice and selected id are kept in PrefsHelper
 * under keys suffixed with userId, so setActiContentView must set userId before initView and
 * bindListener read them. Mode 1 returns the final params to the caller as a result, while mode 2
 * only persists choices.
 */
package net.evretro.pandapaint.watermark;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.jpeng.jptabbar.DensityUtils;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.CloudApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.adapters.WaterMarkSettingAdapter;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.WaterMarkResult;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.LoadingView;
import net.evretro.pandapaint.view.TopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the photo picker's callback for newly picked watermark images and as the click listener
 * for the edit toggle.
 */
public class WaterMarkSettingActivity extends BaseActivity implements PhotoPicker.PhotoPickerCallback, View.OnClickListener {

    private CustomSeekbar opacitySeekBar;
    private TextView opacityText;
    private WaterMarkPosSettingView posSettingView;
    private RecyclerView recyclerView;
    private WaterMarkSettingAdapter adapter;
    /**
     * Configured in initData with a square crop capped at 300 wide, and fed permission and
     * activity results by this activity.
     */
    private PhotoPicker imagePicker = new PhotoPicker();
    private WaterMarkSettingAdapter.AdapterListener adapterListener;
    /**
     * Guards loadWaterMarks so a retry tap or upload success during a pending request does not
     * start a second list fetch.
     */
    private boolean isLoading = false;
    private LoadingView loadingView;

    /**
     * 1 means the base image comes from a file path, 2 means from a drawable resource id, and any
     * other value makes initView finish the activity.
     */
    private int mode;
    private String imagePath;
    private int bottomImgResId;
    private int bottomImgRotation;
    /**
     * Size in pixels of the preview area once it is fitted to the image aspect ratio, set only
     * after layout in the Runnable posted in initView.
     */
    private int previewWidth;
    private int previewHeight;

    private OssUploader uploader;
    private RadioGroup posRadioGroup;
    private TextView posSettingTextView;
    private int imgWidth;
    private int imgHeight;
    /**
     * Starting params from the caller, or null, in which case saved preferences supply the
     * opacity, position and selected id.
     */
    private WaterMarkParams params;
    private int userId;
    private TextView editButton;

    /**
     * Packs the launch extras and starts for result with request code 1001, and useImgPathOrResId
     * must be a String in mode 1 or an Integer in mode 2, or the cast throws ClassCastException.
     */
    public static void start(Activity activity, WaterMarkParams defaultParams, int mode, Object useImgPathOrResId, int rotation, int imgWidth, int imgHeight) {
        Intent intent = new Intent(activity, WaterMarkSettingActivity.class);

        intent.putExtra(StringDecoder.decode(""), defaultParams);
        intent.putExtra(StringDecoder.decode(""), mode);

        // Only one form of base image is stored, and modes other than 1 and 2 send neither.
        if (mode == 1) {
            intent.putExtra(StringDecoder.decode(""), (String) useImgPathOrResId);
        } else if (mode == 2) {
            intent.putExtra(StringDecoder.decode(""), (Integer) useImgPathOrResId);
        }

        intent.putExtra(StringDecoder.decode(""), rotation);
        intent.putExtra(StringDecoder.decode(""), imgWidth);
        intent.putExtra(StringDecoder.decode(""), imgHeight);

        // Result code 1001 lets the caller recognise the params returned when mode 1 confirms.
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Asks the server to delete one watermark for the logged-in user, showing a loading dialog
     * that each callback path dismisses.
     */
    private void deleteWaterMark(int waterId) {
        showBaseLoadingDialog(false, true, getString(R.string.deleting));

        RetrofitManager.getInstance().createPrimaryService(CloudApi.class).deleteWatermark(AppState.loginUser.getId(), waterId).enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                dismissBaseLoadingDialog();
                ToastHelper.showToast(String.format(getString(R.string.delete_failed), getString(R.string.check_net)), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                // parseApiResult turns the HTTP response into a success flag and message, used to
                // pick the toast.
                AndroidUtils.ApiResult result = AndroidUtils.parseApiResult(response);

                if (result.success) {
                    ToastHelper.showToastRes(R.string.delete_success, ToastHelper.ToastType.SUCCESS);
                } else {
                    ToastHelper.showToast(String.format(getString(R.string.delete_failed), result.message), ToastHelper.ToastType.ERROR);
                }

                // The adapter is updated by watermark id after the toast, and the dialog is
                // dismissed last.
                if (adapter != null) {
                    adapter.removeItem(waterId);
                    adapter.notifyDataSetChanged();
                }

                dismissBaseLoadingDialog();
            }
        });
    }

    /**
     * Fetches the user's watermark list, shows progress in loadingView, and on success hands the
     * list to the adapter and re-selects the previously chosen id.
     */
    private void loadWaterMarks() {
        // A call while one is pending is dropped rather than queued.
        if (isLoading) {
            return;
        }

        isLoading = true;
        loadingView.showLoading();

        RetrofitManager.getInstance().createPrimaryService(CloudApi.class).getWatermarkList(AppState.loginUser.getId()).enqueue(new Callback<WaterMarkResult>() {
            @Override
            public void onFailure(Call<WaterMarkResult> call, Throwable t) {
                isLoading = false;
                loadingView.showLoadFail();
            }

            @Override
            public void onResponse(Call<WaterMarkResult> call, Response<WaterMarkResult> response) {
                AndroidUtils.ApiResult result = AndroidUtils.parseApiResult(response);

                if (result.success) {
                    WaterMarkResult watermarkRes = response.body();

                    if (watermarkRes != null) {
                        if (watermarkRes.getData() != null) {
                            // When an item's id matches the adapter's remembered id (the last used
                            // or caller-supplied one), onItemSelected is called so the preview
                            // shows that watermark before the list is redrawn.
                            for (WaterMarkResult.WaterMarkItem item : watermarkRes.getData()) {
                                if (item != null) {
                                    if (item.getId() == adapter.getSelectedId()) {
                                        adapterListener.onItemSelected(item);
                                        adapter.setSelectedItem(item);
                                    }
                                }
                            }
                        }

                        // Data is replaced even when getData() is null, then edit visibility is
                        // rechecked against the new count.
                        adapter.setData(watermarkRes.getData());
                        adapter.notifyDataSetChanged();
                        updateEditVisibility();
                    }

                    // Hides the loading area on any successful parse, including an empty or null
                    // body.
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.showLoadFail();
                    ToastHelper.showToast(getString(R.string.load_fail) + StringDecoder.decode("") + result.message, ToastHelper.ToastType.ERROR);
                }

                isLoading = false;
            }
        });
    }

    /**
     * Shows the edit toggle only when the adapter holds more than two items, otherwise hides it
     * and drops back to normal mode so delete controls cannot stay active with no way to leave.
     */
    private void updateEditVisibility() {
        if (editButton != null) {
            if (adapter != null && adapter.getItemCount() > 2) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                // Resetting the text keeps onClick's text comparison in step with the adapter
                // returning to NORMAL.
                editButton.setText(R.string.edit);
                editButton.setVisibility(View.GONE);

                if (adapter != null) {
                    adapter.setMode(WaterMarkSettingAdapter.WaterMarkAdapterMode.NORMAL);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Registers an already uploaded OSS file with the server under the given name and pixel size,
     * and on success reloads the list so the new watermark appears.
     */
    private void uploadWaterMark(String fileName, int fileWidth, int fileHeight) {
        RetrofitManager.getInstance().createPrimaryService(CloudApi.class).
                addWatermark(AppState.loginUser.getId(), fileName, fileWidth, fileHeight, 1).
                enqueue(new Callback<ResultBase>() {
                    @Override
                    public void onFailure(Call<ResultBase> call, Throwable t) {
                        ToastHelper.showToast(String.format(getString(R.string.upload_watermark_fail), getString(R.string.check_net)), ToastHelper.ToastType.ERROR);
                        dismissBaseLoadingDialog();
                    }

                    @Override
                    public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                        AndroidUtils.ApiResult result = AndroidUtils.parseApiResult(response);

                        // loadWaterMarks starts its own loading view, so dismissing the base
                        // dialog afterwards does not hide list progress.
                        if (result.success) {
                            ToastHelper.showToast(getString(R.string.upload_success), ToastHelper.ToastType.SUCCESS);
                            loadWaterMarks();
                        } else {
                            ToastHelper.showToast(String.format(getString(R.string.upload_watermark_fail), result.message), ToastHelper.ToastType.ERROR);
                        }

                        // Ends the loading dialog that onPathReady opened before the OSS upload.
                        dismissBaseLoadingDialog();
                    }
                });
    }

    /**
     * Must run before any view setup, because mode, image size and params decide the layout branch
     * and preview size in initView.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        // Mode defaults to 1 when the extra is absent.
        mode = intent.getIntExtra(StringDecoder.decode(""), 1);

        if (mode == 1) {
            imagePath = intent.getStringExtra(StringDecoder.decode(""));
        } else if (mode == 2) {
            bottomImgResId = intent.getIntExtra(StringDecoder.decode(""), 0);
        }

        bottomImgRotation = intent.getIntExtra(StringDecoder.decode(""), 0);
        imgWidth = intent.getIntExtra(StringDecoder.decode(""), 0);
        imgHeight = intent.getIntExtra(StringDecoder.decode(""), 0);
        // Params may be null when the caller passed none.
        params = (WaterMarkParams) intent.getSerializableExtra(StringDecoder.decode(""));
    }


    /**
     * Wires the opacity bar, position radio group, edit toggle and retry action, and sets the
     * bar's starting progress, using views that initView must already have found.
     */
    @Override
    protected void bindListener() {
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                opacityText.setText(i + StringDecoder.decode(""));
                // Opacity is progress over max, so with max 100 a progress of 75 gives 0.75.
                posSettingView.setOpacity((1.0f * i) / opacitySeekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only mode 2 persists the chosen opacity, and it is saved on release so dragging
                // does not write every step.
                if (mode == 2) {
                    PrefsHelper.setInt(StringDecoder.decode("") + userId, seekBar.getProgress());
                }
            }
        });

        // Without params the saved opacity is used, defaulting to 100 (fully opaque).
        if (params == null) {
            opacitySeekBar.setProgress(PrefsHelper.getInt2(StringDecoder.decode("") + userId, 100));
        } else {
            // Converts a 0 to 1 opacity to progress by truncation, so 0.755 becomes 75.
            opacitySeekBar.setProgress((int) (params.opacity * 100));
        }

        posRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each quick position places the watermark against the current preview size and
                // stores the enum ordinal, which initView reads back through values(), so
                // reordering the enum changes what saved values mean.
                switch (i) {
                    case R.id.bottom_center:
                        posSettingView.fastSettingPos(WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_CENTER, previewWidth, previewHeight);
                        // The ordinal is saved in both modes, unlike opacity.
                        PrefsHelper.setInt(StringDecoder.decode("") + userId, WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_CENTER.ordinal());
                        break;

                    case R.id.bottom_left:
                        posSettingView.fastSettingPos(WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_LEFT, previewWidth, previewHeight);
                        PrefsHelper.setInt(StringDecoder.decode("") + userId, WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_LEFT.ordinal());
                        break;

                    case R.id.bottom_right:
                        posSettingView.fastSettingPos(WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_RIGHT, previewWidth, previewHeight);
                        PrefsHelper.setInt(StringDecoder.decode("") + userId, WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_RIGHT.ordinal());
                        break;

                    case R.id.img_center:
                        posSettingView.fastSettingPos(WaterMarkPosSettingView.FAST_SETTING_POS.IMG_CENTER, previewWidth, previewHeight);
                        PrefsHelper.setInt(StringDecoder.decode("") + userId, WaterMarkPosSettingView.FAST_SETTING_POS.IMG_CENTER.ordinal());
                        break;

                    default:
                        break;
                }
            }
        });

        // Edit clicks go to this activity's onClick, which toggles adapter mode by the button
        // text.
        editButton.setOnClickListener(this);

        loadingView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadWaterMarks();
            }
        });
    }

    /**
     * Sets up the picker for 1:1 crops no wider than 300, registers this activity for its results,
     * and starts the first list load, which needs loadingView and adapter from initView.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        PhotoPicker.CropConfig cropConfig = new PhotoPicker.CropConfig();
        cropConfig.aspectX = 1;
        cropConfig.aspectY = 1;
        cropConfig.maxWidth = 300;
        cropConfig.fileName = StringDecoder.decode("");
        imagePicker.init(this, FileHelper.getTempDir(), AndroidUtils.getAppIdentifier(), cropConfig);
        imagePicker.setCallback(this);

        // The first fetch happens here, and later fetches come from retry and from a successful
        // upload.
        loadWaterMarks();
    }

    /**
     * Builds the list, preview and top bar for the chosen mode, and defers preview sizing until
     * posSettingView has been laid out.
     */
    @Override
    protected void initView() {
        // Extras are read first because mode, params and size are used throughout the rest of this
        // method.
        readIntentExtras();

        opacitySeekBar = (CustomSeekbar) findViewById(R.id.seekbar_opacity);
        opacitySeekBar.setMax(100);
        opacityText = (TextView) findViewById(R.id.opacity_degree);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        //开启linearLayoutManager　支持横向布局
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new WaterMarkSettingAdapter.WaterMarkItemHorizontalDecoration(SmartUtil.dp2px(10.0F)));

        loadingView = (LoadingView) findViewById(R.id.loading_layout);
        // Matches the adapter's item size passed below: four items across the canvas width with
        // five 10dp gaps, so for canvasWidth 1080 and 10dp at 30px the height is (1080 - 150) / 4
        // = 232.
        loadingView.getLayoutParams().height = (AppState.canvasWidth - SmartUtil.dp2px(10.0F) * 5) / 4;

        int lastUsedWaterMarkId;

        // Decides which watermark id the adapter starts as selected, with -1 from preferences when
        // nothing was saved.
        if (params == null) {
            lastUsedWaterMarkId = PrefsHelper.getInt2(StringDecoder.decode("") + userId, -1);
        } else {
            lastUsedWaterMarkId = params.id;
        }

        // Links the adapter to the preview and to the add, delete and edit flows.
        adapterListener = new WaterMarkSettingAdapter.AdapterListener() {
            @Override
            public void onDataChanged() {
                updateEditVisibility();
            }

            @Override
            public void onItemSelected(WaterMarkResult.WaterMarkItem wm) {
                // Stays -1 when the "no watermark" choice (null item) is selected, and that -1 is
                // what mode 2 persists.
                int usedWatermarkId = -1;

                if (wm != null) {
                    posSettingView.setWaterMarkImg(wm.getFileUrl(), wm.getWidth(), wm.getHeight(), previewWidth, previewHeight);
                    posSettingView.getWaterMarkParams().id = wm.getId();
                    usedWatermarkId = wm.getId();
                } else {
                    posSettingView.showWaterMark(false);
                    posSettingView.getWaterMarkParams().id = -1;
                }

                // Only mode 2 remembers the selection for the next visit.
                if (mode == 2) {
                    PrefsHelper.setInt(StringDecoder.decode("") + userId, usedWatermarkId);
                }
            }

            @Override
            public void onAddClicked() {
                DialogUtils.showHeadPicker(WaterMarkSettingActivity.this, imagePicker);
            }

            // Asks for confirmation first, and only a non-null item triggers the server delete.
            @Override
            public void onDeleteClicked(final WaterMarkResult.WaterMarkItem watermarkItem) {
                new AlertDialog.Builder(WaterMarkSettingActivity.this)
                        .setTitle(R.string.hint).setMessage(R.string.sure_delete_watermark)
                        .setCancelable(true).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (watermarkItem != null) {
                            deleteWaterMark(watermarkItem.getId());
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
            }
        };

        // Starts with no data, and loadWaterMarks fills it; stable ids are set before attaching.
        adapter = new WaterMarkSettingAdapter(this, null, adapterListener, lastUsedWaterMarkId, (AppState.canvasWidth - SmartUtil.dp2px(10.0F) * 5) / 4, getString(R.string.no_water_mark));
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        posSettingView = (WaterMarkPosSettingView) findViewById(R.id.waterMark_pos_setting);
        posRadioGroup = (RadioGroup) findViewById(R.id.default_pos_layout);

        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        editButton = (TextView) findViewById(R.id.wm_edit);
        editButton.setVisibility(View.GONE);

        // Mode 1 shows the file image with its rotation, hides quick positions, and lets a tap on
        // the preview open detailed positioning.
        if (mode == 1) {
            posRadioGroup.setVisibility(View.GONE);
            posSettingTextView = (TextView) findViewById(R.id.pos_setting_tv);
            posSettingTextView.setText(R.string.water_mark_pos_setting1);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) posSettingView.getLayoutParams();
            layoutParams.leftMargin = 0;
            posSettingView.setBottomImg(imagePath, bottomImgRotation);
            posSettingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Detailed positioning is offered only for images that getLongImgType
                    // classifies as NORMAL and only when a watermark is selected.
                    if (ImageUtils.getLongImgType(imgWidth, imgHeight) == ImageUtils.LongImgType.NORMAL) {
                        WaterMarkResult.WaterMarkItem selectedItem = adapter.getSelectedItem();

                        if (selectedItem != null) {
                            WaterMarkPosSettingActivity.start(WaterMarkSettingActivity.this, imagePath, bottomImgRotation, imgWidth, imgHeight,
                                    selectedItem.getFileUrl(), selectedItem.getWidth(), selectedItem.getHeight(), posSettingView.getWaterMarkParams());
                        } else {
                            ToastHelper.showToastRes(R.string.choose_one_watermark, ToastHelper.ToastType.WARNING);
                        }

                    } else {
                        ToastHelper.showToastRes(R.string.long_img_not_suport_watermark, ToastHelper.ToastType.WARNING);
                    }
                }
            });

            // Confirming returns the preview's current params plus the original image size to the
            // caller and closes.
            topBar.setRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra(StringDecoder.decode(""), posSettingView.getWaterMarkParams());
                    intent.putExtra(StringDecoder.decode(""), imgWidth);
                    intent.putExtra(StringDecoder.decode(""), imgHeight);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else if (mode == 2) {
            // Mode 2 uses the drawable base image, offers quick positions, and clears the confirm
            // text so nothing is returned.
            posRadioGroup.setVisibility(View.VISIBLE);
            posSettingView.setBottomImg(bottomImgResId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) posSettingView.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dp2px(this, 20);
            topBar.setRightText("");
        } else {
            // Unknown mode closes at once, though the posted Runnable below is still queued.
            finish();
        }

        // Posted so the view's width and height are measured before the preview size is derived
        // from them.
        posSettingView.post(new Runnable() {
            @Override
            public void run() {
                int width = posSettingView.getWidth();
                int height = posSettingView.getHeight();

                // Fits the image inside the view while keeping its ratio: a 2000x1000 image in an
                // 800x600 view has ratio 2 over 1.33, so width stays 800 and height becomes 800 /
                // 2000 * 1000 = 400.
                if (1.0f * imgWidth / imgHeight > (1.0f * width) / height) {
                    previewWidth = width;
                    previewHeight = (int) ((1.0f * width) / imgWidth * imgHeight);
                } else {
                    previewHeight = height;
                    previewWidth = (int) ((1.0f * height) / imgHeight * imgWidth);
                }

                // Resizes the view to the fitted preview and records the same size in its params.
                posSettingView.getLayoutParams().width = previewWidth;
                posSettingView.getLayoutParams().height = previewHeight;
                posSettingView.getWaterMarkParams().width = previewWidth;
                posSettingView.getWaterMarkParams().height = previewHeight;

                // Caller params win, otherwise the saved quick position is restored by checking
                // its radio button, which fires the listener and places the watermark using the
                // preview size set just above.
                if (params != null) {
                    posSettingView.setWaterMarkParams(params, previewWidth, previewHeight);
                } else {
                    WaterMarkPosSettingView.FAST_SETTING_POS posType;
                    // Defaults to BOTTOM_RIGHT when nothing was saved, and the stored number must
                    // be a valid ordinal of the enum.
                    posType = WaterMarkPosSettingView.FAST_SETTING_POS.values()[PrefsHelper.getInt2(StringDecoder.decode("") + userId, WaterMarkPosSettingView.FAST_SETTING_POS.BOTTOM_RIGHT.ordinal())];

                    switch (posType) {
                        case BOTTOM_RIGHT:
                            posRadioGroup.check(R.id.bottom_right);
                            break;

                        case BOTTOM_LEFT:
                            posRadioGroup.check(R.id.bottom_left);
                            break;

                        case BOTTOM_CENTER:
                            posRadioGroup.check(R.id.bottom_center);
                            break;

                        case IMG_CENTER:
                            posRadioGroup.check(R.id.img_center);
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Handles a picked and cropped image: rewrites it with a transparent border to a fresh file,
     * uploads it to OSS, then registers it with the server.
     */
    @Override
    public void onPathReady(String path) {
        File originFile = new File(path);

        if (originFile.exists()) {
            File parentDir = originFile.getParentFile();

            // The padded copy is written beside the picked file under a fixed decoded name, so any
            // earlier copy is replaced.
            final File cropedFileFile = new File(parentDir, StringDecoder.decode(""));

            // A leftover copy that cannot be deleted stops the flow, so a stale image is never
            // uploaded.
            if (cropedFileFile.exists()) {
                if (!cropedFileFile.delete()) {
                    ToastHelper.showToast(String.format(getString(R.string.img_save_failed), ""), ToastHelper.ToastType.ERROR);
                    return;
                }
            }

            try {
                if (!cropedFileFile.createNewFile()) {
                    ToastHelper.showToast(String.format(getString(R.string.img_save_failed), ""), ToastHelper.ToastType.ERROR);
                    return;
                }
            } catch (IOException e) {
                ToastHelper.showToast(String.format(getString(R.string.img_save_failed),
                        getString(R.string.check_strorage_enough)), ToastHelper.ToastType.ERROR);
                return;
            }

            // 增加一个透明边框
            Bitmap origBitmap = BitmapFactory.decodeFile(path);
            // Adds one pixel on every side, so a 300x300 crop becomes 302x302 with the original
            // drawn at offset (1, 1).
            Bitmap finalBitmap = Bitmap.createBitmap(origBitmap.getWidth() + 2, origBitmap.getHeight() + 2, Bitmap.Config.ARGB_8888);
            Canvas drawTo = new Canvas(finalBitmap);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            drawTo.drawBitmap(origBitmap, 1, 1, paint);

            try {
                // Written as PNG to keep the transparent border; the quality value has no effect
                // on PNG output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropedFileFile.getPath()));
            } catch (FileNotFoundException e) {
                ToastHelper.showToast(String.format(getString(R.string.img_save_failed),
                        getString(R.string.check_strorage_enough)), ToastHelper.ToastType.ERROR);
                return;
            }

            // The picked original is removed once the padded copy is written.
            RxFileTool.deleteFileOrDir(path);

            final String fileName = FansHelper.buildNameDefault(8);
            // Size is read back from the written file, and its width and height are what the
            // server records.
            final int[] imageSize = ImageUtils.getImageSize(cropedFileFile.getPath());

            // A non-positive size means the file could not be read, so no upload is attempted.
            if (imageSize[0] > 0 && imageSize[1] > 0) {
                showBaseLoadingDialog(false, true, getString(R.string.uploading_watermark));

                // One uploader is created lazily and reused for later picks.
                if (uploader == null) {
                    uploader = new OssUploader();
                }

                uploader.uploadFile(cropedFileFile.getPath(), fileName, new OssUploader.UploadListener() {
                    @Override
                    public void onProgress2(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onUploaded(String localPath) {
                        // The server record uses the generated name, not the local path, so it
                        // refers to the uploaded OSS object.
                        uploadWaterMark(fileName, imageSize[0], imageSize[1]);
                    }

                    @Override
                    public void onError(String error) {
                        dismissBaseLoadingDialog();
                        ToastHelper.showToast(String.format(getString(R.string.upload_watermark_fail), error), ToastHelper.ToastType.ERROR);
                    }
                });
            } else {
                ToastHelper.showToast(String.format(getString(R.string.img_save_failed),
                        getString(R.string.check_strorage_enough)), ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Picked images arrive through onPathReady, so this callback does nothing.
     */
    @Override
    public void onFileReady(File imageFile) {

    }

    /**
     * Passes every result to the picker, then applies params returned for request 1001 to the
     * preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Only a successful result carries params, and they are scaled to the current preview
            // size.
            if (requestCode == 1001) {
                WaterMarkParams paramsData = (WaterMarkParams) data.getSerializableExtra(StringDecoder.decode(""));
                posSettingView.setWaterMarkParams(paramsData, previewWidth, previewHeight);
            }
        }
    }

    /**
     * Toggles the adapter between EDIT and NORMAL, using the button text as the record of the
     * current mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wm_edit:
                TextView editTV = (TextView) view;
                String currentValue = editTV.getText().toString();
                String strEdit = getString(R.string.edit);
                String strCancel = getString(R.string.cancel);

                // Text that matches neither string leaves the mode unchanged, but the list is
                // still redrawn.
                if (currentValue.equals(strEdit)) {
                    adapter.setMode(WaterMarkSettingAdapter.WaterMarkAdapterMode.EDIT);
                    editTV.setText(strCancel);
                } else if (currentValue.equals(strCancel)) {
                    adapter.setMode(WaterMarkSettingAdapter.WaterMarkAdapterMode.NORMAL);
                    editTV.setText(strEdit);
                }

                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * The picker sees permission results before the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Sets userId before the layout is inflated, as later setup reads preference keys built from
     * it.
     */
    @Override
    protected void setActiContentView() {
        userId = AppState.loginUser.getId();
        setContentView(R.layout.activity_water_mark_setting);
    }
}
