/*
 * Shows an options dialog for one album, which arrives through newInstance's arguments.
 * onCreateView calls initViews, then initListeners, then initData, and that order matters:
 * initData sets text on a view found by initViews and creates the presenter the click handlers
 * use. Delete (after a confirmation dialog) and the top toggle send form requests through the
 * presenter. Its results come back to onSuccess2 or onError2, and both of those dismiss the
 * dialog. The edit and manager entries are hidden, but their click handlers stay registered.
 */
package net.evretro.pandapaint.album.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.view.PaintAlbumAddActivity;
import net.evretro.pandapaint.album.view.PaintAlbumManagerActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.event.DefaultStub;
import net.evretro.pandapaint.fragments.BaseDialogFragment;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.AlbumDelParam;
import net.evretro.pandapaint.net.param.work.album.AlbumTopParam;
import net.evretro.pandapaint.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class PaintAlbumOptsDialog extends BaseDialogFragment implements View.OnClickListener, NetCallback<ResultBase> {

    /**
     * newInstance stores the album under this key and initData reads it back with the same key, so
     * the two must keep using this field.
     */
    public static String albumKey = StringDecoder.decode("");

    private TextView editTv;
    private TextView topTv;

    private TextView managerTv;
    private TextView deleteTv;
    private PaintAlbum album;

    private NetContract.Presenter presenter;

    /**
     * The album goes into the fragment's arguments Bundle, which Android keeps when it re-creates
     * the fragment.
     */
    public static PaintAlbumOptsDialog newInstance(PaintAlbum album) {
        PaintAlbumOptsDialog paintAlbumOptsDialog = new PaintAlbumOptsDialog();
        Bundle args = new Bundle();
        args.putParcelable(albumKey, album);
        paintAlbumOptsDialog.setArguments(args);
        return paintAlbumOptsDialog;
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        // The toast appears only when the error message is non-empty; the dialog closes in either
        // case.
        String message = exception.getErrorMessage();
        if (!TextUtils.isEmpty(message)) {
            ToastHelper.showToast(message,ToastHelper.ToastType.ERROR);
        }
        dismiss();
    }

    /* 删除操作弹出弹框确认，确认执行删除，取消则返回*/
    public void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*删除画集接口*/
                AlbumDelParam param = new AlbumDelParam(album.getId());
                // Confirming does not close this dialog directly; it closes when onSuccess2 or
                // onError2 runs for the request.
                presenter.postFormRequest(param);
            }
        });
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes both the confirmation alert and this options dialog.
                dialog.dismiss();
                dismiss();
            }
        });
        builder.show();
    }

    /* 添加点击事件*/
    public void initListeners() {
        editTv.setOnClickListener(this);
        managerTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        topTv.setOnClickListener(this);
    }

    /* 进入画集编辑活动*/
    public void openEditAlbum(View view) {
        // Opens the add activity with the current album, REQUEST_CODE_ADD, and 2 as the last
        // argument, then closes this dialog.
        PaintAlbumAddActivity.start3(getActivity(), album, PaintAlbumAddActivity.REQUEST_CODE_ADD, 2);
        dismiss();
    }


    /* 初始化视图*/
    public void initViews(View view) {
        editTv = (TextView) view.findViewById(R.id.tv_edit);
        managerTv = (TextView) view.findViewById(R.id.tv_pa_manager);
        deleteTv = (TextView) view.findViewById(R.id.tv_del);
        topTv = (TextView) view.findViewById(R.id.tv_top);
        // With these two entries hidden, only delete and top can be tapped.
        editTv.setVisibility(View.GONE);
        managerTv.setVisibility(View.GONE);

    }

    /* 初始化数据*/
    public void initData(Bundle arguments) {
        // If the arguments hold no album under albumKey, album is null and the isIsToped() call
        // below throws.
        album = arguments.getParcelable(albumKey);
        presenter = new NetPresenter(this);
        // The label follows the album's current state: a topped album shows the cancel-top text,
        // and any other album shows the top text.
        if (album.isIsToped()) {
            topTv.setText(getString(R.string.album_top_cancel));
        } else {
            topTv.setText(getString(R.string.album_top));
        }

    }

    // 删除、置顶请求成功后进入下面的方法
    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        ToastHelper.showToast(getString(R.string.operation_success),ToastHelper.ToastType.SUCCESS);
        // Every successful request posts a DefaultStub event, whichever operation it was.
        EventBus.getDefault().post(new DefaultStub());
        // Only when the request's code() is 107002 does the logged-in user's album count drop by
        // one, for example from 5 to 4. The updated user object is then posted on the event bus.
        if (107002 == param.code()) {
            AppState.loginUser.setPaintAlbumCount(AppState.loginUser.getPaintAlbumCount() - 1);
            EventBus.getDefault().post(AppState.loginUser);
        } else {
            param.code();
        }
        dismiss();
    }


    /* 进入画集管理*/
    public void openAlbumManager(View view) {
        PaintAlbumManagerActivity.start(view.getContext(), album.getId());
        dismiss();
    }


    /* 画集置顶 或 取消置顶*/
    public void toggleTop() {
        // The request carries the album id and its current topped flag, not the inverted one.
        AlbumTopParam azanParam = new AlbumTopParam(album.getId(), album.isIsToped());
        presenter.postFormRequest(azanParam);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_del:
                showDeleteConfirm();
                break;
            case R.id.tv_edit:
                openEditAlbum(view);
                break;
            case R.id.tv_pa_manager:
                openAlbumManager(view);
                break;
            case R.id.tv_top:
                toggleTop();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Android requires this window feature to be requested before content is added, which is
        // why it comes before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_paint_album_opt, container, false);

        initViews(view);
        initListeners();
        initData(getArguments());

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart(), once the dialog window exists. The width comes from
        // getDialogWidth() and the height wraps the content.
        getDialog().getWindow().setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
