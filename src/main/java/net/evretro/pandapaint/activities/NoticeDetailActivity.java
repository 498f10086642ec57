/*
 * Shows one notice read from the intent and, for a role level of 2 or more, offers editing and
 * deletion. Edit opens NoticeAddActivity with the same bean. Delete asks for confirmation in a
 * CommonDialog, then posts a delete request through NetPresenter, whose result arrives in
 * onSuccess2 or onError2. The activity registers on EventBus in bindListener and unregisters in
 * onDestroy, so the TextPair the editor posts after saving updates the shown title and content in
 * place.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import net.evretro.pandapaint.event.TextPair;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.TopicNoticeBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicNoticeDelParam;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.AtTextView;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 公告详细内容
 */
public class NoticeDetailActivity extends BaseActivity implements NetCallback<ResultBase> {
    public static final String EXTRA_NOTICE = StringDecoder.decode("");
    /**
     * Intent key for the caller's role level; when it is absent the level is 0, which hides edit
     * and delete.
     */
    public static final String EXTRA_ROLE = StringDecoder.decode("");

    @BindView(R.id.topBar)
    TopBar topBar;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.tv_time)
    TextView tv_time;

    @BindView(R.id.tv_content)
    AtTextView tv_content;

    @BindView(R.id.tv_edit)
    TextView tv_edit;

    /**
     * Bean shown on screen; onNoticeEvent writes the edited title and content back into it, so a
     * later edit starts from the new values.
     */
    private TopicNoticeBean notice;

    private int level;

    private NetContract.Presenter presenter;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_notice_detail);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindListener() {
        EventBus.getDefault().register(this);

        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeAddActivity.start(NoticeDetailActivity.this, notice);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);

        Intent intent = getIntent();
        notice = intent.getParcelableExtra(EXTRA_NOTICE);
        level = intent.getIntExtra(EXTRA_ROLE, 0);
        // Only levels 2 and up get a visible edit button and the delete text on the top bar; role
        // 1, for example, leaves both as the layout and TopBar define them.
        if (level >= 2) {
            tv_edit.setVisibility(View.VISIBLE);
            topBar.setRightText(getString(R.string.delete));
        }
        // Expects start to have been given a non-null notice.
        tv_title.setText(notice.getTitle());
        tv_time.setText(notice.getEditTime());
        tv_content.setAtText(notice.getContent());
    }

    public static final void start(Context context, TopicNoticeBean notice, int role) {
        Intent intent = new Intent(context, NoticeDetailActivity.class);
        intent.putExtra(EXTRA_NOTICE, notice);
        intent.putExtra(EXTRA_ROLE, role);
        context.startActivity(intent);
    }

    // 删除公告成功
    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        // Only request code 101021 is handled: it posts a TextPair with id 0 and empty strings,
        // shows a success toast and closes the screen.
        if (101021 == param.code()) {
            EventBus.getDefault().post(new TextPair(0, "", ""));
            ToastHelper.showWithType(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            finish();
        }
    }

    // 删除公告失败
    @Override
    public void onError2(IParam param, ApiException mException) {
        // Failures show the server message only when it is non-empty.
        if (!TextUtils.isEmpty(mException.getErrorMessage())) {
            ToastHelper.showWithType(mException.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        // Pairs the register call in bindListener, so a destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    private void showDeleteDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(StringDecoder.decode(""));
        builder.setCancelButton(R.string.cancel, null);
        builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built only on confirm, from the id of the notice currently shown.
                TopicNoticeDelParam param = new TopicNoticeDelParam(notice.getId());
                presenter.postFormRequest(param);
            }
        });
        builder.setMessageGravity(Gravity.CENTER);
        CommonDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Delivered on the main thread, so the views can be updated directly; the event's id is not
     * read, only its first and second strings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeEvent(TextPair event) {
        notice.setTitle(event.first);
        notice.setContent(event.second);
        tv_title.setText(event.first);
        tv_content.setAtText(event.second);
    }
}
