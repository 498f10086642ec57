/*
 * Runs the screen where a logged-in user asks for their account to be moved to a new phone number
 * by manual review. The user enters a zone and phone number, requests an SMS code, types the code
 * and a reason, and attaches images. LoginHelper's callbacks drive a once-a-second countdown on
 * the resend button through the shared handler and countdown field. On submit, the inputs are
 * checked and one generated key is made per image. The images are then uploaded one after another
 * through OssUploader, and applyNewPhone is sent only after the last upload succeeds. The
 * submitting flag blocks repeat submits until that chain ends, and the SMS event handler is
 * registered in onResume and unregistered in onStop and onDestroy.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.AddImageContainerAdapter;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.ZoneBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.MaskImageView;
import net.evretro.pandapaint.view.ZoneView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManualVerificationActivity extends BaseActivity implements View.OnClickListener, LoginHelper.LoginCallback, AddImageContainerAdapter.OnAddClickListener {
    @BindView(R.id.submit)
    View submit;
    @BindView(R.id.zone_view)
    ZoneView zoneView;
    @BindView(R.id.inputLayout_phone)
    CompatibalTextInputLayut inputLayout_phone;
    @BindView(R.id.inputLayout_yanzhengma)
    CompatibalTextInputLayut inputLayout_yanzhengma;
    @BindView(R.id.button_resend)
    TextView button_resend; // 重新获取验证码
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.reason_relativeLayout)
    RelativeLayout reason_relativeLayout;
    @BindView(R.id.reason_count)
    TextView reason_count;
    @BindView(R.id.reason_editText)
    EditText reason_editText;
    @BindView(R.id.image_view1)
    MaskImageView image_view1;
    @BindView(R.id.image_view2)
    MaskImageView image_view2;
    @BindView(R.id.image_view3)
    MaskImageView image_view3;

    /**
     * Created in initData; uploadImagesThenSubmit uses it for one upload at a time.
     */
    private OssUploader uploader;
    /**
     * Set true just before the first upload starts, and set false again on an upload error, a
     * server response or a network failure; while true, the submit click does nothing.
     */
    private boolean submitting;
    private AddImageContainerAdapter imageAdapter;
    /**
     * Seconds left before the resend button is enabled again; onSmsSending resets it to 60 and
     * onSmsSendFailed forces it to 0.
     */
    private int countdown = 60;
    /**
     * Created during construction on the main thread, so countdown ticks run there and may touch
     * views directly.
     */
    private Handler handler = new Handler();
    /**
     * Built in initData from this activity as the LoginHelper callback target; onResume registers
     * it with SMSSDK and onStop and onDestroy unregister it.
     */
    private EventHandler smsEventHandler;

    /**
     * The SMS error can arrive off the main thread, so the work is posted to the UI thread.
     * Setting countdown to 0 and then running the tick directly makes it -1, which takes the "<=
     * 0" branch and re-enables the resend button at once.
     */
    private void onSmsSendFailed(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.show(getString(R.string.get_sms_fail) + (TextUtils.isEmpty(msg) ? "" : msg), ToastHelper.ToastType.ERROR);
                dismissBaseLoadingDialog();
                countdown = 0;
                countdownRunnable.run();
            }
        });
    }

    /**
     * File.length returns 0 for a missing or unreadable file as well as an empty one, so all of
     * these are rejected. The upper limit is 10 × 1024 × 1024 = 10,485,760 bytes, and a file of
     * exactly that size still passes. Each rejection shows a toast before returning false.
     */
    private boolean isValidImageFile(String path) {
        File file = new File(path);
        long fileLength = file.length();
        if (fileLength == 0) {
            ToastHelper.showText(StringDecoder.decode(""));
            return false;
        } else if (fileLength > 1024 * 1024 * 10) {
            ToastHelper.showText(StringDecoder.decode(""));
            return false;
        }

        return true;
    }

    /**
     * Posted to the UI thread like the failure path; it restarts the tick chain from the current
     * countdown value.
     */
    private void onSmsSendSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissBaseLoadingDialog();
                ToastHelper.show(getString(R.string.get_sms_success), ToastHelper.ToastType.SUCCESS);
                startCountdown();
            }
        });
    }

    /**
     * Spreads horizontal gaps across grid columns so that every column gets close to the same
     * width, and adds vertical gaps between rows.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;
        private int verticalSpacing = 0;
        private boolean includeEdge = false;

        public SpacingDecoration(int spacing, int verticalSpacing, boolean includeEdge) {
            this.spacing = spacing;
            this.verticalSpacing = verticalSpacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Worked example with includeEdge false, spacing 12 and 5 columns, using integer division.
         * Left/right offsets are 0/9, 2/7, 4/4, 7/2 and 9/0. Each inner gap is therefore 11
         * pixels, and the outer edges get nothing. Only items at childPos >= spanCount, which is
         * every row after the first, get top spacing. With includeEdge true, both outer edges and
         * the first row's top are padded, and every item gets bottom spacing.
         */
        private void setOffsets(Rect outRect, int childPos, int spanIndex, int spanCount) {
            if (includeEdge) {
                outRect.left = spacing * (spanCount - spanIndex) / spanCount;
                outRect.right = spacing * (spanIndex + 1) / spanCount;

                if (childPos < spanCount) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
            } else {
                outRect.left = spacing * spanIndex / spanCount;
                outRect.right = spacing * (spanCount - 1 - spanIndex) / spanCount;
                if (childPos >= spanCount) {
                    outRect.top = verticalSpacing;
                }
            }
        }

        /**
         * GridLayoutManager is tested before LinearLayoutManager because it is a subclass;
         * reversing the order would send grids into the linear branch. In the grid branch the span
         * index is childPos % spanCount, which is correct only while every item occupies one span.
         * The staggered branch instead reads the real span from the child's layout params.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childPos = parent.getChildAdapterPosition(view);
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int spanIndex = childPos % spanCount;

                setOffsets(outRect, childPos, spanIndex, spanCount);
            } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

                setOffsets(outRect, childPos, spanIndex, spanCount);
            } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                // In a list, each item gets the full spacing on both sides.
                outRect.left = outRect.right = spacing;

                if (includeEdge) {
                    if (childPos == 0) {
                        outRect.top = verticalSpacing;
                    }
                    outRect.bottom = verticalSpacing;
                } else {
                    if (childPos > 0) {
                        outRect.top = verticalSpacing;
                    }
                }
            }
        }
    }

    /**
     * Starts this screen from any Context without extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ManualVerificationActivity.class));
    }

    /**
     * Each tick decrements the counter. At zero or below, it enables the button and restores its
     * label. Otherwise it shows the remaining seconds and schedules the next tick. Example:
     * onSmsSending sets 60, so the first tick one second later shows 59.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                button_resend.setEnabled(true);
                button_resend.setText(getString(R.string.get_sms1));
            } else {
                button_resend.setText(StringDecoder.decode("") + countdown + StringDecoder.decode(""));
                startCountdown();
            }
        }
    };

    /**
     * Clearing every pending message on the handler first keeps at most one tick chain alive, even
     * when an SMS success arrives while onSmsSending's chain is still running.
     */
    private void startCountdown() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Uses request code 1; onActivityResult treats any result whose code is not 0 as a picked
     * image.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType(StringDecoder.decode(""));
        intent.setAction(StringDecoder.decode(""));
        startActivityForResult(intent, 1);
    }

    /**
     * Uploads images one at a time. The next call happens only inside onUploaded with index + 1,
     * so keys.get(i) always names the upload of paths.get(i), and keys must have at least as many
     * entries as paths. The first onError ends the chain without calling the server. Once index
     * reaches paths.size(), the generated keys, not the returned URLs, are sent to applyNewPhone.
     */
    private void uploadImagesThenSubmit(final List<String> paths, final List<String> keys, final int index, final String phoneNums, final String code, final String zoneCode, final String reason) {
        if (index < paths.size()) {
            String path = paths.get(index);
            final String key = keys.get(index);

            uploader.uploadFile(path, key, new OssUploader.UploadListener() {
                @Override
                public void onProgress2(PutObjectRequest request, long total, long fileLength) {

                }

                @Override
                public void onError(String msg) {
                    // 有一张图片上传失败，就不再继续
                    submitting = false;
                    dismissBaseLoadingDialog();
                    ToastHelper.show(msg, ToastHelper.ToastType.ERROR);
                }

                @Override
                public void onUploaded(String absUrl) {
                    // 上传成功，继续上传下一张图片
                    uploadImagesThenSubmit(paths, keys, index + 1, phoneNums, code, zoneCode, reason);
                }
            });
        } else {
            // 图片全部上传成功，提交申请

            Call<ResultBase> call = RetrofitManager.getInstance().createPrimaryService(UserApi.class)
                    .applyNewPhone(AppState.loginUser.getId(), keys, phoneNums, code, zoneCode, reason);
            // Retrofit delivers these callbacks on the Android main thread, so views and dialogs
            // are touched directly.
            call.enqueue(new Callback<ResultBase>() {
                @Override
                public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                    submitting = false;
                    dismissBaseLoadingDialog();
                    ResultBase resultBase = response.body();
                    // Only a status of 1 counts as success. A null body, which Retrofit returns
                    // for a non-2xx response, is handled as an error with its own message.
                    if (resultBase == null || resultBase.getStatus() != 1) {
                        if (resultBase != null) {
                            ToastHelper.show(resultBase.getMsg() == null ? StringDecoder.decode("") : resultBase.getMsg(), ToastHelper.ToastType.ERROR);
                        } else {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        }
                    } else {
                        // Skips the dialog when the activity is closing, because showing a dialog
                        // on a finishing window can fail. The activity itself stays open after
                        // success.
                        if (!isFinishing()) {
                            CommonDialog.Builder builder = new CommonDialog.Builder(ManualVerificationActivity.this);
                            builder.setMessage(StringDecoder.decode(""));
                            builder.setCancelable(true);
                            builder.setCanceledOnTouchOutside(false);
                            builder.setConfirmButton(R.string.sure, null);
                            CommonDialog commonDialog = builder.build();
                            commonDialog.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResultBase> call, Throwable t) {
                    // Reached on network or conversion failure; it clears the same state as the
                    // error paths above.
                    submitting = false;
                    dismissBaseLoadingDialog();
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
            });
        }
    }

    @Override
    public void onSmsCodeSent() {
        onSmsSendSuccess();
    }

    /**
     * Forwards to onSmsSendFailed, which hops to the UI thread.
     */
    @Override
    public void onSmsError(final String errorMsg) {
        onSmsSendFailed(errorMsg);
    }

    /**
     * Runs when the request starts, so the button is disabled and the countdown begins before the
     * result is known. A later failure then cuts the countdown short.
     */
    @Override
    public void onSmsSending() {
        countdown = 60;
        button_resend.setEnabled(false);
        startCountdown();
        showBaseLoadingDialog(false, true,
                ResourceHelper.getString(R.string.getting_sms));
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_manual_verification);
    }

    /**
     * Wires the three clickable views to onClick and keeps the reason counter in step with the
     * text.
     */
    @Override
    protected void bindListener() {
        submit.setOnClickListener(this);
        zoneView.setOnClickListener(this);
        button_resend.setOnClickListener(this);

        reason_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows 100 minus the current length; for example, 30 characters display "70".
                if (editable != null) {
                    int length = editable.toString().length();
                    reason_count.setText((100 - length) + "");
                } else {
                    reason_count.setText(StringDecoder.decode(""));
                }
            }
        });
    }

    /**
     * The grid uses 5 columns and allows at most 10 images. The decoration values 12 and 12 are
     * applied directly as pixel offsets, not dp.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        uploader = new OssUploader();
        smsEventHandler = LoginHelper.createSmsHandler(this);

        imageAdapter = new AddImageContainerAdapter(mActivity);
        imageAdapter.setMaxCount(10);
        imageAdapter.setGridMetrics(12, 40, 5);
        imageAdapter.setOnAddClickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
        recyclerView.addItemDecoration(new SpacingDecoration(12,
                12, false));
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void initView() {
        // 提交按钮背景
        submit.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8.0F),
                ThemeUtils.resolveAttrFromContext(ManualVerificationActivity.this, R.attr.colorAccent).data));
        reason_relativeLayout.setBackground(ThemeDrawables.createSolidStrokeDrawable(
                SmartUtil.dp2px(5.0F), 0, SmartUtil.dp2px(1.0F),
                ThemeUtils.resolveAttrFromContext(ManualVerificationActivity.this, R.attr.big_divider).data));
        // phone
        inputLayout_phone.setHint(StringDecoder.decode(""));
        inputLayout_phone.setEms(11);
        inputLayout_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // code
        inputLayout_yanzhengma.setEms(4);
        inputLayout_yanzhengma.setHint(getString(R.string.sms_code));
        inputLayout_yanzhengma.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Gives the three sample images a 470:670 ratio of the content width, which is the screen
        // width minus 20dp on each side. Example: a 1080 px screen at density 3 gives (1080 − 120)
        // / 670 × 470 ≈ 673 px.
        int imageWidth = Math.round(((DensityUtils2.getScreenWidth(mActivity) - SmartUtil.dp2px(20.0F) * 2) / 670f) * 470f);
        // Keeps image_view1's width setting and changes only the height.
        ViewGroup.LayoutParams params = image_view1.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = imageWidth;

        // The same LayoutParams instance is set on all three views, so a later change to it
        // affects every one of them.
        image_view1.setLayoutParams(params);
        image_view2.setLayoutParams(params);
        image_view3.setLayoutParams(params);
    }

    @Override
    public void onAddClick() {
        pickImage();
    }

    /**
     * Request code 0 comes from ZoneActivity and carries a ZoneBean extra. Every other code is
     * taken as an image pick, whose URI is turned into a file path, size-checked and appended to
     * the adapter before the grid is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 0) {
                ZoneBean bean = data.getParcelableExtra(StringDecoder.decode(""));
                if (bean != null) {
                    zoneView.setZone(bean);
                }
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    String uriPath = RxFileTool.getPathFromUri(ManualVerificationActivity.this, uri);
                    if (!isValidImageFile(uriPath)) {
                        return;
                    }
                    imageAdapter.addImage(RxFileTool.getPathFromUri(ManualVerificationActivity.this, uri));
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * For resend, the zone and phone are validated, the field error is cleared, the SMS is
     * requested and focus moves to the code field. For submit, checks run in this order: phone,
     * non-empty code, non-empty reason, then at least one image, and the first failure shows a
     * toast and stops. Next, submitting is set before any async work, one generated name is built
     * per image, and the upload chain starts at index 0.
     */
    @Override
    public void onClick(View view) {
        String phoneNum, zoneCode;

        switch (view.getId()) {
            case R.id.button_resend:
                // 获取验证码
                phoneNum = inputLayout_phone.getEditText().getText().toString();

                if (!AndroidUtils.isValidInput(zoneView.getZoneCode(), phoneNum)) {
                    inputLayout_phone.setError(StringDecoder.decode(""));
                    return;
                }

                // An empty string clears the error shown after an earlier failed check.
                inputLayout_phone.setError("");

                // 请求获取验证码
                LoginHelper.sendSmsCode(phoneNum, zoneView.getZoneCode(), this, this);

                if (!inputLayout_yanzhengma.getEditText().hasFocus()) {
                    inputLayout_yanzhengma.getEditText().requestFocus();
                }

                break;
            case R.id.zone_view:
                // Request code 0 sends the chosen zone back through onActivityResult.
                startActivityForResult(new Intent(ManualVerificationActivity.this, ZoneActivity.class), 0);
                break;
            case R.id.submit:
                if (submitting) {
                    return;
                } else {
                    phoneNum = inputLayout_phone.getEditText().getText().toString();
                    zoneCode = zoneView.getZoneCode();

                    if (!AndroidUtils.isValidInput(zoneCode, phoneNum)) {
                        ToastHelper.showText(StringDecoder.decode(""));
                        return;
                    }

                    String code = inputLayout_yanzhengma.getEditText().getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        ToastHelper.showText(StringDecoder.decode(""));
                        return;
                    }
                    Editable reason_editable = reason_editText.getText();
                    if (reason_editable == null || TextUtils.isEmpty(reason_editable.toString())) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                        return;
                    }
                    String reason = reason_editable.toString();

                    List<String> localPaths = imageAdapter.getImages();
                    if (localPaths == null || localPaths.size() == 0) {
                        ToastHelper.showText(StringDecoder.decode(""));
                        return;
                    }

                    submitting = true;
                    showBaseLoadingDialog();

                    final List<String> keys = new ArrayList<>();
                    for (int pos = 0; pos < localPaths.size(); pos++) {
                        final String key = FansHelper.buildNameDefault(15);
                        keys.add(key);
                    }
                    uploadImagesThenSubmit(localPaths, keys, 0, phoneNum, code, zoneView.getZoneCode(), reason);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removing pending ticks stops countdownRunnable from touching the destroyed views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * Registered on every resume and removed in onStop, so SMS events are handled only between
     * those two points.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }
}
