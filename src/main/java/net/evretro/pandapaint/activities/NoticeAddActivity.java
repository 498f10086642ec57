/*
 * Screen that creates a new notice or edits an existing one, chosen by the id of the
 * TopicNoticeBean passed through start. initData fills the title, content and pin switch from that
 * bean. The top bar's right button checks both fields and posts an add or update form request
 * through NetPresenter, which answers in onSuccess2 or onError2. On success a TextPair is posted
 * on EventBus so other screens can refresh, then the activity closes; the presenter is released in
 * onDestroy.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.TextPair;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.TopicNoticeBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicNoticeAddParam;
import net.evretro.pandapaint.net.param.topic.TopicNoticeUpdateParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.TextLimitWatcher;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加或修改公告
 */
public class NoticeAddActivity extends BaseActivity implements NetCallback<ResultBase> {
    /**
     * Intent key that start writes the notice under and initData reads it back from, so both must
     * use this same constant.
     */
    public static final String EXTRA_NOTICE = StringDecoder.decode("");

    @BindView(R.id.topBar)
    TopBar topBar;

    @BindView(R.id.textView_tip20)
    TextView textView_tip20;

    @BindView(R.id.et_title)
    EditText et_title;

    @BindView(R.id.et_content)
    EditText et_content;

    @BindView(R.id.txt_content_number)
    TextView txt_content_number;

    @BindView(R.id.switch_top)
    SwitchCompat switch_top; // 是否置顶

    /**
     * Created together with the layout, before any button can send a request; released in
     * onDestroy.
     */
    private NetContract.Presenter presenter;

    /**
     * Notice being added or edited: an id of 0 selects the add request, any other id the update
     * request, and that id is echoed in the success event.
     */
    private TopicNoticeBean notice;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_topic_notice_add);
        presenter = new NetPresenter(this);
    }

    @Override
    protected void initView() {
        topBar.setRightTextBgRoundCorner();
    }

    @Override
    protected void bindListener() {
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty title or content stops here with a toast, so no request is ever sent
                // with a blank field.
                if (et_title.length() == 0) {
                    ToastHelper.show(StringDecoder.decode(""));
                    return;
                }
                if (et_content.length() == 0) {
                    ToastHelper.show(StringDecoder.decode(""));
                    return;
                }
                // The pin switch is sent as 1 when checked and 0 otherwise, matching the
                // getIsTop() == 1 test in initData.
                IParam param;
                if (notice.getId() == 0) { // 新增
                    param = new TopicNoticeAddParam(notice.getFactionId(), et_title.getText().toString(), et_content.getText().toString(), switch_top.isChecked() ? 1 : 0);
                } else { // 编辑
                    param = new TopicNoticeUpdateParam(notice.getId(), et_title.getText().toString(), et_content.getText().toString(), switch_top.isChecked() ? 1 : 0);
                }
                presenter.postFormRequest(param);
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hard cap of 20 characters: pasting 25 characters deletes positions 20 to 25,
                // leaving 20 and a remaining count of 0. The delete fires this callback again,
                // which then finds length 20 and only refreshes the counter.
                if (editable.length() > 20){
                    editable.delete(20, editable.length());
                }
                textView_tip20.setText(String.valueOf(20 - et_title.length()));
            }
        };
        et_title.addTextChangedListener(textWatcher);

        // The content field uses the shared watcher with a limit of 1000 and txt_content_number as
        // its counter view.
        TextLimitWatcher textLimitWatcher = new TextLimitWatcher(1000, et_content, txt_content_number, null);
        et_content.addTextChangedListener(textLimitWatcher);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        et_title.requestFocus();
        // May be null when no notice extra was sent; the fields then stay empty.
        notice = intent.getParcelableExtra(EXTRA_NOTICE);
        if (notice != null) {
            et_title.setText(notice.getTitle());
            et_content.setText(notice.getContent());
           // Puts the cursor after the prefilled title instead of at its start.
           et_title.setSelection(et_title.length());
            // 设置置顶
            switch_top.setChecked(notice.getIsTop() == 1);
        }
    }

    // 添加、编辑成功
    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // The request code picks the event payload: one branch posts id 0, the other the edited
        // notice's id, each with the current title and content read back from the fields.
        if (101019 == param.code()) {
            EventBus.getDefault().post(new TextPair(0, et_title.getText().toString(), et_content.getText().toString()));
        } else if (101020 == param.code()) {
            EventBus.getDefault().post(new TextPair(notice.getId(), et_title.getText().toString(), et_content.getText().toString()));
        }
        ToastHelper.showWithType(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
        finish();
    }

    // 添加、编辑失败
    @Override
    public void onError2(IParam param, ApiException mException) {
        // Error code -1002 gets its own fixed toast; otherwise the server message is shown only
        // when non-empty, so an error without a message shows nothing.
        if (-1002 == mException.getErrorCode()) {
            ToastHelper.showWithType(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        } else if (!TextUtils.isEmpty(mException.getErrorMessage())) {
            ToastHelper.showWithType(mException.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    public static void start(Context context, TopicNoticeBean notice) {
        Intent intent = new Intent(context, NoticeAddActivity.class);
        intent.putExtra(EXTRA_NOTICE, notice);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
