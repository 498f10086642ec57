/*
 * Shows the works of one painting album in a vertical or landscape reader fragment overlaid with
 * danmaku (scrolling comments), and lets the viewer subscribe, seek, toggle danmaku and delete or
 * report a comment. initData reads the album from the launching intent, looks up the last read
 * position in a JSON history file and requests the work list. onSuccess2 and onError2 handle
 * network replies by the code of the request param. showReader installs the fragment chosen by
 * scanMode as danmuHost, which holds the current position, and finish writes that position back to
 * the history file. Delete and report actions travel through EventBus as OwnerBinding events, from
 * the danmaku popup dialog to onDanmuActionEvent.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.github.clans.fab.FloatingActionButton;
import com.vondear.rxtools.RxTool;

import java.util.ArrayList;
import java.util.Objects;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.ui.widget.DanmakuView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.danmaku.DanmuCache;
import net.evretro.pandapaint.danmaku.DanmuHost;
import net.evretro.pandapaint.danmaku.DanmuItem;
import net.evretro.pandapaint.danmaku.DanmuPopupDialog;
import net.evretro.pandapaint.danmaku.DanmuSource;
import net.evretro.pandapaint.danmaku.OnCountChangedListener;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.fragment.ReadAlbumLandFragment;
import net.evretro.pandapaint.album.fragment.ReadAlbumVerticalFragment;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.model.PaintAlbumWorkResult;
import net.evretro.pandapaint.callback.IntCallback;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.AlbumPictureDialog;
import net.evretro.pandapaint.dialog.SeekDialog;
import net.evretro.pandapaint.event.AddDanmuEvent;
import net.evretro.pandapaint.event.OwnerBinding;
import net.evretro.pandapaint.fans.LoginGuard;
import net.evretro.pandapaint.model.AlbumReadHistory;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.DanmuBean;
import net.evretro.pandapaint.net.bean.DanmuPushResult;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.AlbumSubscribeParam;
import net.evretro.pandapaint.net.param.work.album.AlbumUnSubscribeParam;
import net.evretro.pandapaint.net.param.work.album.AlbumWorkListParam;
import net.evretro.pandapaint.net.param.work.album.DanmuDelParam;
import net.evretro.pandapaint.net.param.work.album.DanmuPushParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.theme.UiMode;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.AlbumManagerView;
import net.evretro.pandapaint.view.DanmuPopUpWindow;
import net.evretro.pandapaint.view.emptyview.NO_DATA_TYPE;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadAlbumActivity extends BaseActivity implements View.OnClickListener, NetCallback<ResultBase>, DanmuPopUpWindow.OnDanmuSendListener,
        OnCountChangedListener, IDanmakuView.OnDanmakuClickListener, IntCallback {

    /**
     * Intent extra keys; launch writes the album and the subscribed flag under the first two, and
     * initData reads them back under the same keys.
     */
    public static String EXTRA_ALBUM = StringDecoder.decode("");
    public static String EXTRA_SUBSCRIBED = StringDecoder.decode("");
    public static String EXTRA_WORK_ID = StringDecoder.decode("");
    public static String EXTRA_READ_MODE = StringDecoder.decode("");
    public static final String EXTRA_WORKS = "works";
    public static final String EXTRA_USER = "user";

    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.iv_send_tanmu)
    FloatingActionButton ivSendTanmu;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_danmu)
    ImageView ivTanmu;
    @BindView(R.id.iv_seek)
    ImageView ivSeek;
    @BindView(R.id.tv_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.iv_manager)
    ImageView ivManager;
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;

    /**
     * Popup for writing a danmaku; it is dismissed and set to null after a successful push or on
     * any AddDanmuEvent.
     */
    private DanmuPopUpWindow danmuWindow;
    private ReadAlbumVerticalFragment verticalFragment;
    private ReadAlbumLandFragment landFragment;
    /**
     * Text of the last danmaku sent, kept because the push reply carries only the new id and the
     * local DanmuBean is built from this text.
     */
    private String danmuContent;
    /**
     * Set by onDanmuActionEvent and read again when the delete reply arrives, to remove the entry
     * from DanmuCache.
     */
    private DanmuItem selectedDanmu;

    /**
     * Reader fragment currently installed; it stays null until the first work list reply, so seek
     * and danmaku toggle clicks do nothing before then and finish saves no history.
     */
    private DanmuHost danmuHost;
    private ArrayList<PaintAlbumWork> works;
    private PaintAlbum album;
    private BaseUser albumUser;
    private NetContract.Presenter presenter;
    private boolean subscribed = false;
    private AlbumManagerView managerView;
    /**
     * A value of 2 selects the vertical fragment and any other value the landscape one; initData
     * replaces it with the album's mode and the manager view can change it.
     */
    private int scanMode = 2;
    private int currentPosition = 0;
    /**
     * Read from preferences when the activity is created, defaulting to true, and written back
     * each time the danmaku icon is toggled.
     */
    private boolean danmuEnabled = PrefsHelper.getBoolean(StringDecoder.decode(""), true);
    /**
     * Position from the read history, used only by the first showReader call, before any danmuHost
     * exists.
     */
    private int savedPosition;
    /**
     * Loaded by findLastReadPosition and updated and rewritten by finish, so entries for other
     * albums are kept.
     */
    private AlbumReadHistory readHistory;

    /**
     * Passes subscribed as false, so the subscribe button stays unstyled until the work list reply
     * reports the real state.
     */
    public static void launch(Context context, PaintAlbum album) {
        launch(context, album, false);
    }

    @Override
    public boolean getDarkModeByUiMode(int uiMode) {
        // Dark mode is used for every UI mode except LIGHT.
        return uiMode != UiMode.LIGHT.ordinal();
    }

    public static void launch(Context context, PaintAlbum album, boolean subscribed) {
        Intent intent = new Intent(context, ReadAlbumActivity.class);
        intent.putExtra(EXTRA_ALBUM, album);
        intent.putExtra(EXTRA_SUBSCRIBED, subscribed);
        context.startActivity(intent);
    }

    /**
     * The album owner gets the manager icon instead of a subscribe button, while everyone else
     * gets the button styled by the subscribed flag; AppState.loginUser must be non-null here.
     */
    private void updateSubscribeState() {
        ivSeek.setVisibility(View.VISIBLE);
        if (album.getUserId() == AppState.loginUser.getId()) {
            tvSubscribe.setVisibility(View.GONE);
            ivManager.setVisibility(View.VISIBLE);
        } else {
            if (subscribed) {
                tvSubscribe.setText(ResourceHelper.getString(R.string.Subscribed));
                // Rounded background with a 15 dp corner radius in the disabled colours, marking
                // the album as already subscribed.
                tvSubscribe.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(15.0F), getResources().getColor(R.color.disable_btn_bg)));
                tvSubscribe.setTextColor(getResources().getColor(R.color.disable_btn_txt));
            } else {
                tvSubscribe.setText(StringDecoder.decode("") + ResourceHelper.getString(R.string.subscription));
                tvSubscribe.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(15.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
                tvSubscribe.setTextColor(Color.WHITE);
            }
            tvSubscribe.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return ThemeUtils.resolveAttrFromContext(this, R.attr.read_album_bg).data;
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_read_album);
    }

    @Override
    protected void bindListener() {
        // Registration is needed for the two @Subscribe handlers and is undone in onDestroy.
        EventBus.getDefault().register(this);
        ivBack.setOnClickListener(this);
        ivSeek.setOnClickListener(this);
        tvSubscribe.setOnClickListener(this);
        ivManager.setOnClickListener(this);
        ivTanmu.setOnClickListener(this);
        ivSendTanmu.setOnClickListener(this);
        // The retry button on the error view simply repeats the work list request.
        view_no_data.setRetryHandler(() -> loadWorks());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);
        album = getIntent().getParcelableExtra(EXTRA_ALBUM);
        subscribed = getIntent().getBooleanExtra(EXTRA_SUBSCRIBED, false);
        // The album's own scan mode replaces the default of 2 before any fragment is built.
        scanMode = album.getScanMode();
        tvTitle.setText(album.getAlbumName());
        savedPosition = findLastReadPosition(album.getId());
        // When launched as subscribed the state is shown at once; otherwise the button waits for
        // the work list reply, which sets subscribed from the server.
        if (subscribed) {
            updateSubscribeState();
        }
        loadWorks();
    }

    /**
     * Scans the history linearly and returns the first entry matching the album id, or 0 when the
     * file gives no history, no data or no match; the loaded history is cached in readHistory for
     * finish.
     */
    private int findLastReadPosition(int albumId) {
        readHistory = JsonUtils.readObject(FileHelper.getReadHistoryFile(), AlbumReadHistory.class);
        if (readHistory != null && readHistory.getData() != null) {
            for (AlbumReadHistory.AlbumReadHistoryItem item : readHistory.getData()) {
                if (item.getAlbumId() == albumId) {
                    return item.getLastPos();
                }
            }
        }
        return 0;
    }

    @Override
    protected void initView() {
        // The icon's selected state mirrors the stored danmaku preference.
        ivTanmu.setSelected(danmuEnabled);
        if (PrefsHelper.getUiMode() == UiMode.LIGHT.ordinal()) {
            ivManager.setColorFilter(Color.parseColor(StringDecoder.decode("")));
        }
    }

    @Override
    public boolean onViewClick(IDanmakuView danmaku) {
        // Since && binds tighter than ||, this reads as "vertical fragment visible or landscape
        // fragment visible".
        if (verticalFragment != null && verticalFragment.isVisible() || (landFragment != null && landFragment.isVisible())) {
            // The work is stored on the danmaku view as a tag under R.id.iv_work; only a work with
            // a positive id and type 1 opens WorkDetailActivity, and returning false leaves the
            // click unconsumed.
            PaintAlbumWork work = (PaintAlbumWork) ((DanmakuView) danmaku).getTag(R.id.iv_work);
            if (work != null && work.getId() > 0 && 1 == work.getType()) {
                Intent intent = new Intent(this, WorkDetailActivity.class);
                intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
                intent.putExtra(StringDecoder.decode(""), work.getId() + "");
                startActivity(intent);
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // The history is saved after super.finish; nothing is saved if no reader was ever shown.
        // Example: history [A, B, C] while reading B at position 7 sets B to 7, removes it from
        // index 1 and appends it, giving [A, C, B]; an unseen album D is appended as a new entry.
        super.finish();
        if (danmuHost != null) {
            currentPosition = danmuHost.getPosition();
            if (readHistory == null) {
                readHistory = new AlbumReadHistory();
            }
            if (readHistory.getData() == null) {
                readHistory.setData(new ArrayList<>());
            }
            // i counts the entries before the match, so after the break it is the matching index
            // used by remove(i).
            int i = 0;
            boolean has = false;
            for (AlbumReadHistory.AlbumReadHistoryItem item : readHistory.getData()) {
                if (item.getAlbumId() == album.getId()) {
                    item.setLastPos(currentPosition);
                    has = true;
                    break;
                }
                i++;
            }
            // The most recently read album moves to the end of the list
            if (!has) {
                AlbumReadHistory.AlbumReadHistoryItem item = new AlbumReadHistory.AlbumReadHistoryItem();
                readHistory.getData().add(item);
                item.setAlbumId(album.getId());
                item.setLastPos(currentPosition);
            } else {
                AlbumReadHistory.AlbumReadHistoryItem item = readHistory.getData().remove(i);
                readHistory.getData().add(item);
            }
            // Keep at most 200 entries, dropping the oldest ones
            while (readHistory.getData().size() > 200) {
                readHistory.getData().remove(0);
            }
            // The whole history, with entries of other albums, is rewritten to the same file it
            // was read from.
            JsonUtils.writeObject(FileHelper.getReadHistoryFile(), readHistory);
        }
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        dismissBaseLoadingDialog();
        if (107004 == param.code()) {
            view_no_data.setVisibility(View.GONE);
            PaintAlbumWorkResult res = (PaintAlbumWorkResult) result;
            // The server's subscribed flag overrides the one taken from the intent.
            subscribed = res.getData().isSubscribed();
            updateSubscribeState();
            works = res.getData().getWorks();
            albumUser = res.getData().getUser();
            // A user already on the album is kept; the reply's user only fills a missing one.
            if (album.getUser() == null) {
                album.setUser(albumUser);
            }
            // reload true rebuilds the fragment so it gets the newly loaded works.
            showReader(true);

        } else if (107005 == param.code()) {
            ToastHelper.showToastRes(R.string.Successfully_subscribe, ToastHelper.ToastType.SUCCESS);
            subscribed = true;
            updateSubscribeState();

        } else if (107006 == param.code()) {
            ToastHelper.showToastRes(R.string.Successfully_cancel, ToastHelper.ToastType.SUCCESS);
            subscribed = false;
            updateSubscribeState();

        } else if (107009 == param.code()) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            if (danmuWindow != null) {
                danmuWindow.dismiss();
                danmuWindow = null;
            }
            // The reply's data is the new danmaku id; the bean is assembled locally from the
            // logged-in user and danmuContent and added to the host without reloading the list.
            DanmuPushResult r = (DanmuPushResult) result;
            DanmuBean danmaku = new DanmuBean();
            danmaku.setId(r.getData());
            danmaku.setUser(AppState.loginUser);
            danmaku.setUserId(AppState.loginUser.getId());
            danmaku.setContent(danmuContent);
            danmuHost.addDanmu(danmaku);

        } else if (107011 == param.code()) {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            // The cache entry is removed by the selected item's position and bean id, and the
            // danmaku object carried by the delete param gets a duration of -1.
            DanmuCache.getInstance().removeDanmu(selectedDanmu.getPosition(), selectedDanmu.getBean().getId());
            ((DanmuDelParam) param).getDanmaku().setDuration(-1L);
        }
    }

    @Override
    public void onError2(IParam param, ApiException exception) {
        dismissBaseLoadingDialog();
        if (exception.isConnectionFailed()) {
            if (107004 == param.code()) {
                view_no_data.showType(NO_DATA_TYPE.ERROR);
            } else {
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            }
        } else {
            if (!TextUtils.isEmpty(exception.getErrorMessage())) {
                ToastHelper.showToast(exception.getErrorMessage(), ToastHelper.ToastType.ERROR);
            } else {
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Reached through onDanmuSend and needs danmuHost to be set; the host's source supplies the
     * type and work id, and without a source only a warning toast appears and no request is sent.
     */
    public void sendDanmu(String content) {
        danmuContent = content;
        DanmuSource source = danmuHost.getSource();
        if (source != null) {
            DanmuPushParam param = new DanmuPushParam();
            DanmuPushParam.QueryParam queryParam = param.new QueryParam();
            DanmuPushParam.FieldParam fieldParam = Objects.requireNonNull(param).new FieldParam(source.getType(), source.getWorkId(), content);
            param.setQueryParam(queryParam);
            param.setFieldParam(fieldParam);
            showBaseLoadingDialog();
            presenter.postFormQueryRequest(param);
        } else {
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
        }
    }

    /**
     * The list is requested by album owner id and album id; the reply comes back to onSuccess2 or
     * onError2 under code 107004.
     */
    public void loadWorks() {
        showBaseLoadingDialog();
        AlbumWorkListParam param = new AlbumWorkListParam(album.getUserId(), album.getId());
        presenter.getRequest(param);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only an OK result for request code 100 reloads the works; other results are ignored.
            if (100 == requestCode) {
                loadWorks();
            }
        }
    }

    /**
     * Any AddDanmuEvent closes the writing popup, if one is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddDanmuEvent(AddDanmuEvent event) {
        if (danmuWindow != null) {
            danmuWindow.dismiss();
            danmuWindow = null;
        }
    }

    /**
     * Posted from the dialog in onDanmakuClick: position 1 sends a delete request, position 0
     * opens the report screen with type 5 and the danmaku author's nick, and other values do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDanmuActionEvent(OwnerBinding binding) {
        selectedDanmu = binding.owner;
        int id = selectedDanmu.getBean().getId();
        if (1 == binding.position) {
            showBaseLoadingDialog();
            DanmuDelParam param = new DanmuDelParam(album.getId(), id, binding.source);
            presenter.postRequest(param);
        } else if (0 == binding.position) {
            ReportActivity.startForType(mActivity, 5, selectedDanmu.getBean().getUser().getNick(), id, true);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and pairs the EventBus registration from bindListener.
        super.onDestroy();
        presenter.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The delay is pushed to the host only while danmaku is enabled; callers pass the work
     * position.
     */
    private void notifyReaderPosition(int num) {
        if (danmuEnabled) {
            danmuHost.setDelay(num);
        }
    }

    /**
     * Moves the host to currentPosition first, then sends the same number as the danmaku delay.
     */
    private void updateReadPosition() {
        danmuHost.setWorkPosition(currentPosition);
        notifyReaderPosition(currentPosition);
    }

    @Override
    public boolean onDanmakuLongClick(IDanmakus danmu) {
        return false;
    }

    /**
     * If the manager view is already showing it only updates its layout type; otherwise any
     * earlier fragment with the same tag is removed and a fresh one shown. Choosing a layout
     * stores it in scanMode and calls showReader(false), which reuses an existing fragment for
     * that mode.
     */
    private void showManagerView() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (managerView != null && managerView.isVisible()) {
            managerView.setLayoutType(scanMode);
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(StringDecoder.decode(""));
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        managerView = new AlbumManagerView();
        managerView.setOnSelectListener(new AlbumManagerView.OnLayoutSelectListener() {
            @Override
            public void onSelect(int layoutType) {
                ReadAlbumActivity.this.scanMode = layoutType;
                showReader(false);
            }
        });
        managerView.setAlbum(album);
        managerView.setLayoutType(scanMode);
        managerView.show(getSupportFragmentManager(), StringDecoder.decode(""));
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the previous one are dropped.
        if (RxTool.isFastClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_subscribe:
                if (subscribed) {
                    unsubscribeAlbum();
                } else {
                    subscribeAlbum();
                }
                break;
            case R.id.iv_seek:
                if (null == danmuHost) {
                    return;
                }
                // works is non-null here because danmuHost and works are both set in the work list
                // reply.
                SeekDialog seekDialog = new SeekDialog(this, danmuHost.getPosition(), works.size());
                seekDialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        seekDialog.setProgress(progress);
                        if (!fromUser) {
                            currentPosition = progress;
                            updateReadPosition();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        currentPosition = seekBar.getProgress();
                        updateReadPosition();
                    }
                });
                seekDialog.show();
                break;
            case R.id.iv_manager:
                showManagerView();
                break;
            case R.id.iv_danmu:
                if (null == danmuHost) {
                    return;
                }
                // The new state is stored in preferences so the next opening starts with it.
                danmuEnabled = !danmuEnabled;
                PrefsHelper.setBoolean(StringDecoder.decode(""), danmuEnabled);
                ivTanmu.setSelected(danmuEnabled);
                danmuHost.setPaused(danmuEnabled);
                break;
            case R.id.iv_send_tanmu:
                // The send button only shows a not-yet-open toast.
                ToastHelper.showToast(ResourceHelper.getString(R.string.not_open_yet), ToastHelper.ToastType.WARNING);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void unsubscribeAlbum() {
        // When the guard redirects to login it returns true and no request is sent;
        // unsubscribeAlbum uses the same check.
        if (LoginGuard.redirectToLogin(this)) {
            return;
        }
        showBaseLoadingDialog();
        AlbumUnSubscribeParam param = new AlbumUnSubscribeParam(album.getId());
        presenter.postFormRequest(param);
    }

    private void subscribeAlbum() {
        if (LoginGuard.redirectToLogin(this)) {
            return;
        }
        showBaseLoadingDialog();
        AlbumSubscribeParam param = new AlbumSubscribeParam(album.getId());
        presenter.postFormRequest(param);
    }

    @Override
    public void onDanmuSend(String content) {
        sendDanmu(content);
    }

    /**
     * Only the first danmaku of the clicked group is used, and its DanmuItem is read from tag 1.
     * Playback state is switched while the dialog shows and switched back on dismiss; returning
     * true consumes the click.
     */
    @Override
    public boolean onDanmakuClick(IDanmakus danmu) {
        BaseDanmaku item = danmu.first();
        DanmuPopupDialog dialog = new DanmuPopupDialog(this, item, album.getUserId());
        setFragmentState(false);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RxTool.isFastClick(500)) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.iv_del:
                        // Delete and report go through EventBus rather than direct calls, and
                        // onDanmuActionEvent picks the action from the last argument: 1 for
                        // delete, 0 for report.
                        EventBus.getDefault().post(new OwnerBinding(item, (DanmuItem) item.getTag(1), 1));
                        dialog.dismiss();
                        break;
                    case R.id.iv_report:
                        EventBus.getDefault().post(new OwnerBinding(item, (DanmuItem) item.getTag(1), 0));
                        dialog.dismiss();
                        break;
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFragmentState(true);
            }
        });
        return true;
    }

    /**
     * With an existing host the current position carries over, so switching layouts keeps the
     * place. On first show the saved position is clamped: with 10 works, 12 is >= 11 and becomes
     * 10, while 10 stays 10 and -3 becomes 0.
     */
    private void showReader(boolean reload) {
        if (danmuHost != null) {
            currentPosition = danmuHost.getPosition();
        } else {
            // Clamp the saved position to the range of loaded works
            currentPosition = savedPosition;
            if (currentPosition < 0) {
                currentPosition = 0;
            } else if (works != null && currentPosition >= works.size() + 1) {
                currentPosition = works.size();
            }
        }
        if (2 == scanMode) {
            if (null == verticalFragment || reload) {
                verticalFragment = ReadAlbumVerticalFragment.newInstance(album, works, albumUser, this);
            }
            verticalFragment.setItemClickListener(this);
            danmuHost = verticalFragment;
        } else {
            if (null == landFragment || reload) {
                landFragment = ReadAlbumLandFragment.newInstance(album, works, albumUser, this);
            }
            landFragment.setLinkListener(this);
            danmuHost = landFragment;
        }
        danmuHost.setCountListener(this);
        // commitAllowingStateLoss keeps the replace from throwing if the reply arrives after the
        // activity state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, (Fragment) danmuHost).commitAllowingStateLoss();
        // The fragment commit is asynchronous, so the position update is posted to run later on
        // the main thread instead of being called directly.
        ivManager.post(new Runnable() {
            @Override
            public void run() {
                updateReadPosition();
            }
        });
    }

    /**
     * Only the visible fragment is told: the vertical one through updatePlayback, the landscape
     * one through updateDanmaku. Callers pass false when a dialog opens and true when it is
     * dismissed.
     */
    private void setFragmentState(boolean pause) {
        if (verticalFragment != null && verticalFragment.isVisible()) {
            verticalFragment.updatePlayback(pause);

        } else if (landFragment != null && landFragment.isVisible()) {
            landFragment.updateDanmaku(pause);
        }
    }

    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();
        if (verticalFragment != null && verticalFragment.isAdded()) {
            verticalFragment.onReload();
        }
        if (landFragment != null && landFragment.isAdded()) {
            landFragment.onReload();
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (count > 0) {
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(int position) {
        if (album.getUserId() == AppState.loginUser.getId()) {
            return;
        }
        AlbumPictureDialog dialog = new AlbumPictureDialog(mActivity);
        setFragmentState(false);
        dialog.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RxTool.isFastClick(500)) {
                    return;
                }
                ReportActivity.startForUser(mActivity, album.getUser().getRealName(), album.getId(), position);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setFragmentState(true);
            }
        });
    }
}
