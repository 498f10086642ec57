/*
 * Lets the user pick a recommendation style (none, self or other) and a recommendation type for a
 * work, then either returns the choice to the caller or, in edit mode, sends it to the server.
 * initData reads the intent extras, checks the matching style button and builds one type radio
 * button plus one difficulty star row per type from a cached JSON file. When there is no cache, it
 * fetches the types over the network, writes the cache and builds the same rows. The top bar's
 * right text click validates the selection and then calls setResult or submitRecommend. The
 * loadingTypes and submitting flags keep each request from being started twice while it is in
 * flight.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;

import com.idlestar.ratingstar.RatingStarView;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.api.RatingApi;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.RecommendType;
import net.evretro.pandapaint.model.result.RecommendTypesResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendSettingActivity extends BaseActivity {

    public static final String EXTRA_RECOMMEND_STYLE = StringDecoder.decode("");
    public static final String EXTRA_TYPE_ID = StringDecoder.decode("");
    public static final String EXTRA_EDIT_MODE = StringDecoder.decode("");
    public static final String EXTRA_WORK_ID = StringDecoder.decode("");

    @BindView(R.id.topbar)
    TopBar topBar;

    /**
     * The three style buttons sit in a plain LinearLayout rather than a RadioGroup, so the
     * listener in bindListener is what keeps them mutually exclusive.
     */
    @BindView(R.id.recommend_other)
    AppCompatRadioButton recomendRadioOther;

    @BindView(R.id.recommend_none)
    AppCompatRadioButton recommendRadioNone; //不推荐

    @BindView(R.id.recommend_self)
    AppCompatRadioButton recommendRadioSelf;

    @BindView(R.id.recommend_radiogroup1)
    LinearLayout recommendStyleGroup;

    @BindView(R.id.textView_type)
    View textView_type;

    /**
     * Each type button's view id is set to its type id, so getCheckedRadioButtonId on this group
     * yields the chosen type id directly, or -1 when nothing is checked.
     */
    @BindView(R.id.recommend_radiogroup2)
    RadioGroup recommendTypeGroup;

    @BindView(R.id.recommend_leftCount)
    TextView recommend_leftCount;

    @BindView(R.id.layout_recommend_self)
    View layout_recommend_self;//没用到

    @BindView(R.id.layout_type)
    RelativeLayout layout_type;

    /**
     * Filled in the same loop as the type group, so its star rows follow the order of the type
     * buttons.
     */
    @BindView(R.id.layout_rating)
    LinearLayout layout_rating;

    @BindView(R.id.imageView_notify)
    View imageView_notify;

    /**
     * Shows the loading and error states of the type fetch; its retry handler calls loadTypes
     * again.
     */
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView noDataAndErrorDataView;

    /**
     * When true, the confirm click submits the choice through submitRecommend instead of returning
     * it to the caller.
     */
    private boolean editMode = false;
    /**
     * Stays -1 when the extra is absent, and submitRecommend refuses any negative id.
     */
    private int workId = -1;
    /**
     * Set while a type request is in flight and cleared in both callbacks, so repeated retries
     * start only one request.
     */
    private boolean loadingTypes = false;
    private boolean submitting = false;
    /**
     * Type list from the cache or the last successful fetch; while it is null the confirm click
     * skips type validation entirely.
     */
    private RecommendTypesResult typeResult;
    /**
     * Filled in initView and read by the shared style listener, so any style change must come
     * after initView has built this list.
     */
    private ArrayList<AppCompatRadioButton> radioButtons;
    /**
     * Created lazily by submitRecommend and released and nulled by dismissProgress.
     */
    private ProgressDialog progressDialog;

    static {
        StringDecoder.decode("");
    }


    @Override
    protected void setActiContentView() {

        setContentView(R.layout.activity_recommen_settting);
    }


    @Override
    protected void bindListener() {

        // The info icon opens a one-button dialog showing the rating tips text.
        imageView_notify.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                CommonDialog.Builder builder = new CommonDialog.Builder(RecommendSettingActivity.this);

                builder.setMessage(R.string.rating_work_tiops);

                builder.setConfirmButton(R.string.sure, null);

                builder.build().show();

            }

        });

        // Checking one style button unchecks the other two. Those setChecked(false) calls re-enter
        // this listener with isChecked false, which does nothing, so there is no recursion.
        // Picking "none" hides the type label and type section; the other styles show them.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (RadioButton radioButton : radioButtons) {
                        if (!radioButton.equals(buttonView)) {
                            radioButton.setChecked(false);
                        }
                    }

                    if (buttonView == recommendRadioNone) {

                        textView_type.setVisibility(View.GONE);
                        layout_type.setVisibility(View.GONE);

                    } else {

                        textView_type.setVisibility(View.VISIBLE);
                        layout_type.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        recommendRadioNone.setOnCheckedChangeListener(listener);
        recomendRadioOther.setOnCheckedChangeListener(listener);
        recommendRadioSelf.setOnCheckedChangeListener(listener);

        noDataAndErrorDataView.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadTypes();
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Defaults to -1, which submitRecommend later rejects.
        workId = getIntent().getIntExtra(EXTRA_WORK_ID, -1);
        editMode = getIntent().getBooleanExtra(EXTRA_EDIT_MODE, false);
        if (editMode) {
            // In edit mode the "none" button is disabled, so it cannot be chosen on this screen.
            recommendRadioNone.setEnabled(false);
            recomendRadioOther.setSelected(true);
            recommendRadioSelf.setSelected(false);
        }
        // setChecked inside fires the shared listener, which also sets the type section's
        // visibility for the initial style.
        selectStyleRadio();

        // When readObject gives null, populateTypes falls back to loadTypes and the rows are built
        // once the response arrives.
        typeResult = JsonUtils.readObject(FileHelper.getRecommendTypesCachePath(), RecommendTypesResult.class);

        populateTypes(typeResult);
        initPlaceholder();
    }

    @Override
    protected void initView() {
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the checked style to a code: other gives 1, self gives 0, and none leaves
                // -1.
                int style = -1;
                if (recomendRadioOther.isChecked()) {

                    style = 1;
                } else if (recommendRadioSelf.isChecked()) {

                    style = 0;
                }
                int typeId = -1;
                String typeName = "";
                // A type is required only when a style other than none is chosen and types are
                // loaded; otherwise typeId stays -1 and typeName stays blank.
                if (style != -1 && typeResult != null) {
                    typeId = recommendTypeGroup.getCheckedRadioButtonId();
                    if (typeId == -1) {
                        // 没类型
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                        return;
                    }

                    // 检测是不是要选gif帧动区
                    if (!getIntent().getBooleanExtra(StringDecoder.decode(""), false) && typeId == 15) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(RecommendSettingActivity.this);
                        builder.setMessage(R.string.not_gif_work_cant_sel_gif_zone);
                        builder.setMessageGravity(Gravity.CENTER);
                        builder.setConfirmButton(R.string.ok, null);
                        builder.build().show();
                        return;
                    }

                    // Finds the display name for the chosen id. There is no break, so if ids
                    // repeat, the last match wins.
                    for (RecommendType type : typeResult.getTypes()) {

                        if (type.getId() == typeId) {

                            typeName = type.getName();
                        }
                    }


                }


                // Outside edit mode, the style, type id and name go back through setResult and the
                // screen closes. In edit mode, the server call decides whether it closes.
                if (!editMode) {
                    Intent data = new Intent();
                    data.putExtra(StringDecoder.decode(""), style);
                    data.putExtra(StringDecoder.decode(""), typeId);
                    data.putExtra(StringDecoder.decode(""), typeName);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    submitRecommend(style, typeId);
                }
            }

        });

        // The shared style listener walks this list to uncheck the other buttons.
        radioButtons = new ArrayList<>();
        radioButtons.add(recommendRadioNone);
        radioButtons.add(recomendRadioOther);
        radioButtons.add(recommendRadioSelf);

        // Runs on every open but shows nothing once the user has opted out.
        showHintDialog();
    }

    //places holder
    private void initPlaceholder() {

    }

    /**
     * Builds the type rows, skipping ids 1 and 2, and preselects the id passed in EXTRA_TYPE_ID. A
     * null result starts loadTypes instead, while a result whose list is null builds nothing.
     */
    private void populateTypes(RecommendTypesResult result) {
        int checkedId = getIntent().getIntExtra(EXTRA_TYPE_ID, -1);
        if (result != null) {
            ArrayList<RecommendType> types = result.getTypes();
            if (types != null) {
                TypedValue tv = new TypedValue();
                getTheme().resolveAttribute(R.attr.item_text_color, tv, true);
                for (RecommendType rt : types) {
                    if (rt.getId() != 1 && rt.getId() != 2) {
                        RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button, null);
                        button.setText(rt.getName());

                        button.setId(rt.getId());
                        button.setTag(rt);

                        // RadioGroup notices a child that is already checked when it is added, so
                        // this preselection survives the addView below.
                        if (rt.getId() == checkedId) {
                            button.setChecked(true);
                        }
                        // The button and its star row both use a 36dp height, which keeps each
                        // star row level with its type button.
                        LinearLayout.LayoutParams typeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                AndroidUtils.dpToPx(36.0F));

                        typeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        recommendTypeGroup.addView(button, typeLayoutParams);


                        RatingStarView rating = (RatingStarView) LayoutInflater.from(this).inflate(R.layout.item_recommend_difficult, null);
                        rating.setPadding(0, AndroidUtils.dpToPx(8.0F), 0, AndroidUtils.dpToPx(8.0F));
                        rating.setRating(rt.getDifficultStart());
                        // Star count is the difficulty rounded up, with the rating filling part of
                        // the last star: a difficulty of 2.5 gives 3 stars with two and a half
                        // filled.
                        rating.setStarNum((int) Math.ceil(rt.getDifficultStart()));

                        LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                AndroidUtils.dpToPx(36.0F));
                        ratingLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                        layout_rating.addView(rating, ratingLayoutParams);

                    }
                }
            }
        } else {
            loadTypes();
        }
    }

    /**
     * Nulling the dialog means the next submit creates a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fetches the type list asynchronously; callbacks run on the main thread, so they can update
     * views directly.
     */
    private void loadTypes() {
        if (loadingTypes) {
            return;
        }
        loadingTypes = true;
        noDataAndErrorDataView.showType(NO_DATA_TYPE.LOADING);
        WorkApiService service = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class);
        Call<RecommendTypesResult> call = service.getRecommendTypes();
        call.enqueue(new Callback<RecommendTypesResult>() {
            @Override
            public void onResponse(Call<RecommendTypesResult> call, Response<RecommendTypesResult> response2) {
                RecommendTypesResult result = response2.body();
                // Only a body with a non-null type list counts as success. Retrofit's body() is
                // null for non-2xx responses, so those show the error view.
                if (result != null && result.getTypes() != null) {

                    // Caching before rendering lets later opens skip the network and build from
                    // the file in initData.
                    JsonUtils.writeObject(FileHelper.getRecommendTypesCachePath(), result);
                    typeResult = result;
                    populateTypes(result);
                    noDataAndErrorDataView.setVisibility(View.GONE);
                } else {

                    showLoadError();
                }
                // The flag is reset only after handling, so a retry tapped during handling is
                // ignored.
                loadingTypes = false;
            }

            @Override
            public void onFailure(Call<RecommendTypesResult> call, Throwable t) {
                showLoadError();
                loadingTypes = false;
            }
        });
    }

    /**
     * Opens the screen for result with request code 2001. It sets no edit mode or work id, so a
     * screen opened this way returns its choice instead of submitting it.
     */
    public static void start(Activity activity,
                             int style, int typeId, boolean ignoreGif) {
        Intent intent = new Intent(activity, RecommendSettingActivity.class);
        intent.putExtra(EXTRA_RECOMMEND_STYLE, style);
        intent.putExtra(EXTRA_TYPE_ID, typeId);
        intent.putExtra(StringDecoder.decode(""), ignoreGif);
        activity.startActivityForResult(intent, 2001);
    }

    private void selectStyleRadio() {
        // Style 0 checks "self", -1 or an absent extra checks "none", and any other value checks
        // "other": 1 and 5 both give "other".
        int style = getIntent().getIntExtra(EXTRA_RECOMMEND_STYLE, -1);
        if (style == 0) {
            recommendRadioSelf.setChecked(true);
        } else if (style == -1) {
            recommendRadioNone.setChecked(true);
        } else {
            recomendRadioOther.setChecked(true);
        }
    }

    /**
     * Makes the view visible again, since a successful load hides it.
     */
    private void showLoadError() {
        noDataAndErrorDataView.setVisibility(View.VISIBLE);
        noDataAndErrorDataView.showType(NO_DATA_TYPE.ERROR);
    }


    /**
     * Sends the edited style and type for workId on behalf of AppState.loginUser, which must be
     * set. A negative work id shows an error toast, and a call made while one is pending is
     * ignored.
     */
    private void submitRecommend(final int style, final int typeId) {
        if (workId < 0) {
            // 作品id无效
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        if (submitting) {
            return;
        }
        submitting = true;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Reuses the dialog if one is still held, otherwise the one created just above.
        progressDialog.setMessage(StringDecoder.decode(""));
        progressDialog.show();
        RatingApi service = RetrofitManager.getInstance().createPrimaryService(RatingApi.class);
        Call<ResultBase> call = service.editRecommend(AppState.loginUser.getId(), workId, style, typeId);
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response2) {
                ResultBase resultBase = response2.body();
                if (resultBase != null) {
                    // Status 1 is success: a toast, a result carrying the style and type id but no
                    // name, and finish. Status 43 and every other status show the server message
                    // in an error toast and leave the screen open.
                    if (resultBase.getStatus() == 1 || resultBase.getStatus() == 43) {
                        if (resultBase.getStatus() == 1) {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                            Intent data = new Intent();
                            data.putExtra(StringDecoder.decode(""), style);
                            data.putExtra(StringDecoder.decode(""), typeId);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            ToastHelper.show(StringDecoder.decode("") + resultBase.getMsg(), ToastHelper.ToastType.ERROR);
                        }
                    } else {
                        ToastHelper.show(StringDecoder.decode("") + resultBase.getMsg(), ToastHelper.ToastType.ERROR);
                    }
                } else {
                    // A null body, such as a non-2xx response, gets a generic error toast.
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
                // Both callbacks clear submitting and dismiss the progress dialog so the user can
                // try again.
                submitting = false;
                dismissProgress();
            }

            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                submitting = false;
                dismissProgress();
            }
        });
    }

    /**
     * Shows the hint until the stored preference flag is set; the runnable given with the checkbox
     * writes that flag. Back can dismiss the dialog, but a touch outside cannot.
     */
    private void showHintDialog() {
        boolean hasShowed = PrefsHelper.getBoolean(StringDecoder.decode(""), false);
        if (!hasShowed) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessage(R.string.recom_mark_hint);
            builder.setCheckBox(R.string.no_more_hint, new Runnable() {
                @Override
                public void run() {
                    PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                }
            });
            builder.setConfirmButton(R.string.got_it, null);
            builder.setTitle(R.string.hint);
            builder.build().show();
        }
    }
}
