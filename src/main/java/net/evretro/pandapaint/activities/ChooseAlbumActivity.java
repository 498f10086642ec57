/*
 * Lets the user pick at most one album from a three-column grid and returns the choice as an
 * activity result. loadAlbums sends an album-list request through the presenter. onSuccess2 then
 * fills the adapter and records a baseline of selected ids, while onError2 shows an error state or
 * a toast. Tapping a tile either toggles single selection or, past the last album, opens album
 * creation, and a saved result from that screen triggers a reload. Saving compares the selection
 * with the baseline and either reports no change, warns about the limit, or finishes with the
 * chosen albums.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.adapters.ChooseAlbumAdapter;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumResult;
import net.evretro.pandapaint.album.view.PaintAlbumAddActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.work.album.AlbumListParam;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.decoration.GridItemDecoration;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

/**
 * 用于选择画册的 Activity。
 */
public class ChooseAlbumActivity extends BaseNetActivity implements View.OnClickListener, NetCallback<PaintAlbumResult> {

    static {
        StringDecoder.decode("");
    }

    public static final String EXTRA_WORK_ID = StringDecoder.decode("");
    public static final String EXTRA_SELECTED_IDS = StringDecoder.decode("");

    /**
     * Stays zero unless the activity was opened through startFromFragment. A positive value is
     * sent with the list request and makes onSuccess2 reset the baseline from the server's joined
     * flags.
     */
    private int workId = 0;

    private ChooseAlbumAdapter adapter;
    private GridItemDecoration itemDecoration;

    /**
     * Baseline selection, filled from the launching intent and then in onSuccess2; the save
     * handler compares the adapter's selection against it.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    @BindView(R.id.recyclerView)
    EmptyRecyclerView recyclerView;
    //没有数据时显示的视图
    @BindView(R.id.view_no_data)
    NoDataAndErrorDataView view_no_data;
    @BindView(R.id.topBar)
    TopBar topbar;


    /**
     * Treats the selection as unchanged when it has the same size as the baseline and every album
     * id is in it, ignoring order. For example, baseline [4, 7] with albums 7 and 4 counts as
     * unchanged, while baseline [4] with albums 4 and 9 fails the size check.
     */
    private boolean isSelectionUnchanged(ArrayList<PaintAlbum> arrayList) {
        if (selectedIds.size() != arrayList.size()) return false;
        for (int i = 0; i < arrayList.size(); i++) {
            if (!selectedIds.contains(arrayList.get(i).getId())) return false;
        }
        return true;
    }


    public static void start(Activity context, ArrayList<Integer> ids) {
        Intent intent = new Intent(context, ChooseAlbumActivity.class);
        intent.putIntegerArrayListExtra(EXTRA_SELECTED_IDS, ids);
        // Both starters use request code 10005, so the caller receives the result under the same
        // code either way.
        context.startActivityForResult(intent, 10005);
    }

    private void addGridDecoration() {
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // Removes any earlier decoration first so the spacings don't stack, then adds 12dp gaps
        // over 3 columns, matching the grid's span count.
        itemDecoration = new GridItemDecoration(DensityUtils2.dp2px(12f), 3);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 在 Fragment 中跳转到 ChooseAlbumActivity
     *
     * @param fragment 开启 ChooseAlbumActivity 的 Fragment
     * @param workId   作品 id。
     */
    public static void startFromFragment(Fragment fragment, int workId) {
        Intent intent = new Intent(fragment.getContext(), ChooseAlbumActivity.class);
        intent.putExtra(EXTRA_WORK_ID, workId);
        fragment.startActivityForResult(intent, 10005);
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // Hides the loading dialog shown by loadAlbums. A connection failure switches the list to
        // its error view, whose retry handler reloads; any other failure only toasts its message,
        // and only when that message is non-empty.
        dismissBaseLoadingDialog();
        if (e.isConnectionFailed()) {
            recyclerView.setError();
        } else {
            if (!TextUtils.isEmpty(e.getErrorMessage())) {
                ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);

            }
        }
    }

    @Override
    protected void bindListener() {
        // Uses the adapter created in initView, so this method must run after initView.
        adapter.setItemClickListener(this);
        topbar.setRightText(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PaintAlbum> arrayList = adapter.getSelectedAlbums();
                // An unchanged selection only shows an info toast and keeps the screen open.
                if (isSelectionUnchanged(arrayList)) {
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.INFO);
                    return;
                }
                // The limit is one album: two or more selected albums show a dialog instead of
                // returning a result.
                if (arrayList.size() > 1) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                    builder.setTitle(ResourceHelper.getString(R.string.hint));
                    builder.setMessage(String.format(ResourceHelper.getString(R.string.limit_album_select_max),
                            1));
                    builder.setNeutralButton(ResourceHelper.getString(R.string.sure), null);
                    builder.build().show();
                } else {
                    // Zero or one album is returned with RESULT_OK. For example, clearing a
                    // baseline of [3] gives sizes 1 and 0, so the empty list is returned.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra(StringDecoder.decode(""), arrayList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        view_no_data.setRetryHandler(new NoDataAndErrorDataView.RetryHandler() {
            @Override
            public void retry() {
                loadAlbums();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The selected-ids extra comes from start and the work id from startFromFragment; a
        // missing work id stays 0.
        if (getIntent() != null) {
            workId = getIntent().getIntExtra(EXTRA_WORK_ID, 0);

            ArrayList<Integer> arrayList = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_IDS);
            if (arrayList != null) {
                selectedIds.clear();
                selectedIds.addAll(arrayList);
            }
        }
        loadAlbums();
    }

    @Override
    protected void initView() {
        // Three columns, the same count that is given to the grid decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        // The no-data view is shown in place of an empty list.
        recyclerView.setEmptyView(view_no_data);
        addGridDecoration();
        adapter = new ChooseAlbumAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    NetContract.Presenter createPresenter() {
        presenter = new NetPresenter(this);
        return presenter;
    }

    @Override
    public void onSuccess2(IParam param, PaintAlbumResult data) {
        if (data != null && data.getData() != null) {
            // Hands the adapter the current baseline ids before the baseline may be reset below.
            adapter.setData(data.getData());
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
            // With a work id, the baseline becomes exactly the albums the server marks as joined.
            // Without one, the joined albums are added to the ids that came from the intent.
            if (workId > 0) {
                selectedIds.clear();
            }
            for (int i = 0; i < data.getData().size(); i++) {
                PaintAlbum PaintAlbum = data.getData().get(i);
                if (PaintAlbum.isJoined()) {
                    selectedIds.add(PaintAlbum.getId());
                }
            }
        } else {
            // A null response or a null album list only shows an error toast; the loading dialog
            // is dismissed in both branches.
            ToastHelper.show(ResourceHelper.getString(R.string.rating_works_error), ToastHelper.ToastType.ERROR);

        }
        dismissBaseLoadingDialog();
    }

    //  画册列表
    public void loadAlbums() {
        // Requests the logged-in user's albums for workId, so AppState.loginUser must be set. The
        // response arrives in onSuccess2 or onError2, and both of them dismiss this dialog.
        showBaseLoadingDialog();
        AlbumListParam albumListParam = new AlbumListParam(AppState.loginUser.getId());
        albumListParam.setWorkId(workId);
        presenter.getRequest(albumListParam);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning screen whose result code equals the album screen's saved code reloads the
        // list, whatever the request code.
        if (PaintAlbumAddActivity.RESULT_CODE_SAVED == resultCode) {
            loadAlbums();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_to_album_root) {
            // Each tile carries its position as an Integer tag.
            int i = (int) v.getTag();
            // An index at or past the album count is the extra add tile, which opens album
            // creation.
            if (i >= adapter.getData().size()) {
                PaintAlbumAddActivity.start3(this, null,
                        PaintAlbumAddActivity.REQUEST_CODE_ADD, 2);
            } else {
                PaintAlbum paintAlbum = adapter.getData().get(i);
                // Single selection: the tapped album toggles and every other album is unjoined, so
                // at most one stays joined. The adapter's id list is then cleared and the grid
                // redrawn.
                for (int j = 0; j < adapter.getData().size(); j++) {
                    if (j == i) {
                        adapter.getData().get(j).setJoined(!paintAlbum.isJoined());
                    } else {
                        adapter.getData().get(j).setJoined(false);
                    }
                }
                adapter.setSelectedIds(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_choose_album);
    }
}
