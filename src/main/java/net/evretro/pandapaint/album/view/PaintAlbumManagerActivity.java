/*
 * Manages the works of one album in a three-column grid. Works are loaded from the server, can be
 * previewed, reordered by dragging in edit mode, and added either from the user's works or by
 * importing local images. Every change ends in saveWorks, which posts the full AlbumWork list. On
 * success it either finishes with RESULT_OK or reloads through refresh. Imports run on a cached
 * thread pool via ImageImportTask, whose listeners share progressDialog and call back into
 * saveWorks. Edit mode is read back from the top bar's right text view.
 */
package net.evretro.pandapaint.album.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.activities.LocalImageActivity;
import net.evretro.pandapaint.album.adapter.PaintAlbumManagerAdapter;
import net.evretro.pandapaint.album.model.PaintAlbumWork;
import net.evretro.pandapaint.album.model.PaintAlbumWorkResult;
import net.evretro.pandapaint.album.ui.GridSpacingItemDecoration;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetApi;
import net.evretro.pandapaint.net.bean.AlbumWork;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;
import net.evretro.pandapaint.view.emptyview.EmptyRecyclerView;
import net.evretro.pandapaint.view.emptyview.NoDataAndErrorDataView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 画册管理页
 */
public class PaintAlbumManagerActivity extends BaseActivity
    implements View.OnClickListener {

    /**
     * Its right text view is both the edit toggle and the source that isEditMode reads.
     */
    private TopBar topBar;
    // 无数据显示
    private NoDataAndErrorDataView noDataView;
    /**
     * Its empty view is noDataView, and its attached children give the on-screen bounds used by
     * the image preview.
     */
    private EmptyRecyclerView recyclerView;

    // 参数
    public static String EXTRA_POSITION = StringDecoder.decode("");
    /**
     * Replaced from the intent in setActiContentView, and -1 when the extra is absent. Used by
     * both the load and the save requests.
     */
    private int albumId = 0;

    // 底部按钮
    private Button saveButton;

    // 适配器
    private PaintAlbumManagerAdapter adapter;

    // 列表项监听器
    private ItemListener itemListener;

    // 对话框
    private ProgressDialog progressDialog;

    // 线程池
    private ExecutorService executor;

    // 防止多次刷新
    private boolean loading = false;

    // 预览大图显示内容
    private ArrayList<ViewData> viewDataList = new ArrayList<>();

    // 作品请求call
    Call<PaintAlbumWorkResult> workCall = null;

    // 上传OSS
    OssUploader ossUploader;

    /**
     * Clears the field after dismissing it, so later calls from the import task, upload listeners,
     * showProgressDialog or onDestroy do nothing.
     */
    final void dismissProgressDialog(){
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 保存作品到画册
     */
    final void saveWorks(List<AlbumWork> list, final boolean closeManager){
        // Posts the given list for this album and the logged-in user. Callers pass the grid in its
        // current order, works picked in AllWorkGridActivity, or the grid plus newly uploaded
        // images.
        showBaseLoadingDialog(false, false, StringDecoder.decode(""));
        final int userId = AppState.loginUser.getId();
        NetApi api = RetrofitManager.getInstance().createPrimaryService(NetApi.class);
        Call<ResultBase> call = api.addWorksToAlbum(userId, albumId, list);
        call.enqueue(new Callback<ResultBase>() {
            @Override
            public void onFailure(Call<ResultBase> call, Throwable t) {
                ToastHelper.show(t.getMessage(), ToastHelper.ToastType.ERROR);
                dismissBaseLoadingDialog();
            }

            @Override
            public void onResponse(Call<ResultBase> call, Response<ResultBase> response) {
                ResultBase body = response.body();
                // Success needs a body with status 1. Otherwise the body's message is shown, or
                // the HTTP message when there is no body.
                if (null == body || 1 != body.getStatus()) {
                    ToastHelper.show(null == body ? response.message() : body.getMsg(), ToastHelper.ToastType.ERROR);
                    dismissBaseLoadingDialog();
                    return;
                }
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                dismissBaseLoadingDialog();
                // RESULT_OK lets a caller that used startForResult know the album changed.
                // closeManager is true only from the save button; adding works reloads the grid
                // instead.
                setResult(RESULT_OK);
                if(closeManager) {
                    finish();
                }else{
                    refresh();
                }
            }
        });
    }

    /**
     * 是否处于编辑模式
     */
    private boolean isEditMode() {
        // Edit mode means the toggle is visible and shows one specific label. refresh hides the
        // toggle, and a load with no works keeps it hidden, so neither case can be in edit mode.
        TextView textView_right = topBar.getTextView_right();
        int visibility = textView_right.getVisibility();
        CharSequence text = textView_right.getText();
        String editText = StringDecoder.decode("");
        return visibility == View.VISIBLE && text.toString().equals(editText);
    }

    /**
     * 收集画册作品元数据
     */
    final List<AlbumWork> collectAlbumWorks(){
        // Builds the list from the adapter's current order, so a drag reorder is captured by
        // position. ImageImportTask also calls this from the worker thread.
        List<AlbumWork> list = new ArrayList<>();
        List<PaintAlbumWork> works = adapter.getWorks();
        for(PaintAlbumWork work : works){
            list.add(new AlbumWork(work.getId(), work.getImgPath(), work.getWidth(), work.getHeight(),
                work.getType()));
        }
        return list;
    }

    /**
     * @param context    上下文
     */
    public static void start(Context context, int albumId) {
        // Opens the manager without asking for a result; startForResult does the same with request
        // code 100.
        Intent intent = new Intent(context, PaintAlbumManagerActivity.class);
        intent.putExtra(EXTRA_POSITION, albumId);
        context.startActivity(intent);
    }

    /**
     * 显示添加作品对话框
     */
    private void showAddWorkDialog() {
        // Offers two sources. Existing works open AllWorkGridActivity with request code 100, and
        // local images open LocalImageActivity with request code 101. onActivityResult switches on
        // these codes.
        BottomSheetDialog dialog = new BottomSheetDialog(PaintAlbumManagerActivity.this);
        View view = LayoutInflater.from(PaintAlbumManagerActivity.this).inflate(R.layout.dialog_add_album_work, null);
        view.findViewById(R.id.tv_work).setOnClickListener(v -> {
            AllWorkGridActivity.start(PaintAlbumManagerActivity.this, adapter.getWorks(), albumId, 100);
            dialog.dismiss();
        });

        view.findViewById(R.id.tv_gallery).setOnClickListener(v -> {
            Intent intent = new Intent(PaintAlbumManagerActivity.this, LocalImageActivity.class);
            intent.putExtra(StringDecoder.decode(""), 2);
            intent.putExtra(StringDecoder.decode(""), 10);
            startActivityForResult(intent, 101);
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 获取列表项监听器
     */
    private ItemListener getItemListener() {
        // Created once and reused, so the adapter always holds the same listener instance.
        if (itemListener == null) {
            itemListener = new ItemListener();
        }
        return itemListener;
    }

    /**
     * 列表项点击监听器
     */
    private class ItemListener implements PaintAlbumManagerAdapter.OnAlbumActionListener {

        @Override
        public void onItemPreview(PaintAlbumWork item, int position) {
            // Rebuilt on each tap: one entry per attached child, with its screen position,
            // measured size and adapter position. This lets the previewer restore to whichever
            // visible cell matches the image being shown.
            viewDataList.clear();
            //增加图片预览跳转
            ImageView imageView = null;
            int size = recyclerView.getChildCount();
            for (int i = 0; i < size; i++) {
                View view = recyclerView.getChildAt(i);
                int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                int[] location = new int[2];
                recyclerView.getChildAt(i).getLocationOnScreen(location);
                ViewData viewData = new ViewData();
                viewData.left = location[0];
                viewData.top = location[1];
                viewData.width = recyclerView.getChildAt(i).getMeasuredWidth();
                viewData.height = recyclerView.getChildAt(i).getMeasuredHeight();
                viewData.position = childAdapterPosition;
                viewDataList.add(viewData);
                // Only the tapped cell's image is kept as the opening view. If that cell is not
                // attached, imageView stays null and fromView is skipped.
                if (childAdapterPosition == position) {
                    imageView = recyclerView.getChildAt(i).findViewById(R.id.iv_pic);
                }
            }
            ImagePreviewBuilder builder = ImagePreviewBuilder.create();
            builder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            builder.setImageDataList(adapter.getDataList());
            builder.setStartPosition(position);
            builder.setRestoreStyle(RestoreStyle.BACK_TO_ORIGIN);
            builder.setViewDataList(viewDataList);
            if(null != imageView){
                builder.fromView(imageView);
            }
            builder.show(PaintAlbumManagerActivity.this);
        }

        @Override
        public void onAddWork(int position, ArrayList<PaintAlbumWork> workList) {
            // The position and list are ignored; the bottom sheet decides where the new works come
            // from.
            showAddWorkDialog();
        }
    }

    /**
     * Any earlier dialog is dismissed first, so only one is tracked. The dialog can be cancelled
     * with back but not by touching outside it.
     */
    private void showProgressDialog(){
        dismissProgressDialog();
        DialogUtils.ProgressOptions po = new DialogUtils.ProgressOptions();
        po.setCanceledOnTouchOutside(false);
        po.setCancelable(true);
        po.setMessage(StringDecoder.decode(""));
        progressDialog = DialogUtils.createProgressDialog(this, po);
    }

    private void importImages(List<String> paths){
        // Shown on the UI thread before the task starts. The task or its listeners close it when a
        // decode fails, an upload fails, or all uploads finish.
        showProgressDialog();
        executor.execute(new ImageImportTask(PaintAlbumManagerActivity.this, paths));
    }

    public static void startForResult(Activity activity, int albumId) {
        Intent intent = new Intent(activity, PaintAlbumManagerActivity.class);
        intent.putExtra(EXTRA_POSITION, albumId);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 支持拖动功能
     */
    private void setupDragSort() {
        // Three columns, with 3dp spacing passed to the grid decoration for the same column count.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        // 让两列之间的距离均等
        int spacingPixels = SmartUtil.dp2px(3);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingPixels,  true));
        new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder sourceHolder,
                                  @NonNull RecyclerView.ViewHolder targetHolder) {
                // Moves the item only in edit mode but returns true either way; getMovementFlags
                // already blocks drags outside edit mode.
                if (isEditMode()) {
                    int fromPosition = sourceHolder.getAdapterPosition();
                    int toPosition = targetHolder.getAdapterPosition();
                    onItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int flag = 0;
                // 处于可拖动
                if (isEditMode() &&
                    viewHolder instanceof PaintAlbumManagerAdapter.RealDataViewHolder) {
                    flag |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(flag, 0);
            }
        }).attachToRecyclerView(recyclerView);
    }

    @Override
    protected void bindListener() {
        adapter.setListener(getItemListener());
        setupDragSort();
        topBar.setNavigationClickListener(null);
        saveButton.setOnClickListener(this);
        noDataView.setRetryHandler(() -> refresh());
        // The toggle starts unselected, meaning not editing. Each tap flips its selected state,
        // its label, the adapter's edit mode and the save button's visibility together.
        topBar.getTextView_right().setSelected(false);
        topBar.setRightText(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = topBar.getTextView_right().isSelected();
                // Leaving edit mode hides the save button without saving; the new order stays only
                // in the adapter until a save or reload.
                if(isSelected){
                    topBar.setRightText(StringDecoder.decode(""));
                    adapter.setEditMode(false);
                    topBar.getTextView_right().setSelected(false);
                    saveButton.setVisibility(View.GONE);
                }else{
                    topBar.setRightText(StringDecoder.decode(""));
                    adapter.setEditMode(true);
                    topBar.getTextView_right().setSelected(true);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The uploader and executor must exist before any import can start; refresh then starts
        // the first load.
        ossUploader = new OssUploader();
        executor = Executors.newCachedThreadPool();
        refresh();
    }

    @Override
    protected void initView() {
        topBar = (TopBar)findViewById(R.id.topbar);
        // The title holds the work count. It starts at 0 and is updated after each successful
        // load.
        topBar.setTitle(String.format(getString(R.string.album_work_manage), 0));
        noDataView = findViewById(R.id.view_no_data);
        recyclerView = findViewById(R.id.rv);
        adapter = new PaintAlbumManagerAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        // noDataView shows both the empty state and, through its retry handler, the error state.
        recyclerView.setEmptyView(noDataView);
        saveButton = findViewById(R.id.btn_save);
    }

    public void onItemMoved(int fromPosition, int toPosition) {
        if(adapter != null){
            // The adapter may be null before initView has run, so the move is skipped then.
            adapter.moveItem(fromPosition, toPosition);
        }
    }

    public void refresh(){
        // Drops overlapping loads, for example a retry tap while a reload after a save is running.
        // Both fetchWorks callbacks clear the flag.
        if(loading){
            return;
        }
        loading = true;
        // Hiding the toggle turns off isEditMode, and so dragging, until the data arrives.
        topBar.getTextView_right().setVisibility(View.GONE);
        recyclerView.setLoading();
        fetchWorks();
    }

    public void fetchWorks() {
        final int userId = AppState.loginUser.getId();
        showBaseLoadingDialog();
        AlbumApi api = RetrofitManager.getInstance().createPrimaryService(AlbumApi.class);
        // The request is kept in workCall, with the album id sent as a string.
        workCall = api.getAlbumWorks(userId, String.valueOf(albumId));
        workCall.enqueue(new retrofit2.Callback<PaintAlbumWorkResult>() {
            @Override
            public void onFailure(Call<PaintAlbumWorkResult> call, Throwable t) {
                dismissBaseLoadingDialog();
                adapter.setDataLoaded(false);
                recyclerView.setError();
                topBar.getTextView_right().setVisibility(View.GONE);
                loading = false;
            }

            @Override
            public void onResponse(Call<PaintAlbumWorkResult> call, Response<PaintAlbumWorkResult> response) {
                dismissBaseLoadingDialog();
                boolean success = false;
                try {
                    PaintAlbumWorkResult body = response.body();
                    if (null != body && 1 == body.getStatus()) {
                        // The toggle appears only when there is at least one work, so an empty
                        // album cannot enter edit mode.
                        if (body.getData().getWorks().size() > 0) {
                            topBar.getTextView_right().setVisibility(View.VISIBLE);
                        }else{
                            topBar.getTextView_right().setVisibility(View.GONE);
                        }
                        adapter.setDataLoaded(true);
                        adapter.setWorks(body.getData().getWorks());
                        topBar.setTitle(String.format(getString(R.string.album_work_manage), adapter.getCount()));
                        recyclerView.reset();
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Cleared even when parsing throws, so later refresh calls are not blocked.
                    loading = false;
                }
                // Any failure, such as a missing body, a status other than 1, or an exception
                // while reading data, falls through to the error state.
                if (!success) {
                    adapter.setDataLoaded(false);
                    recyclerView.setError();
                    topBar.getTextView_right().setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored, whatever their code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        // Picked works arrive as a serializable list. They are converted and
                        // saved, and the manager stays open and reloads.
                        List<PaintAlbumWork> list = (ArrayList<PaintAlbumWork>) data.getSerializableExtra(AllWorkGridActivity.EXTRA_SELECTED_WORKS);
                        List<AlbumWork> albumWorks = new ArrayList<>();
                        for(PaintAlbumWork w : list){
                            albumWorks.add(new AlbumWork(w.getId(), w.getImgPath(), w.getWidth(), w.getHeight(),
                                w.getType()));
                        }
                        saveWorks(albumWorks, false);
                    }
                    break;
                case 101: {
                    // Paths of the picked local images. The import runs in the background and
                    // saves once every upload has finished.
                    ArrayList<String> selectPath = data.getStringArrayListExtra(StringDecoder.decode(""));
                    importImages(selectPath);
                }
                break;
            }
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_pa_manager);
        // The album id is read here, together with setting the layout.
        this.albumId = getIntent().getIntExtra(EXTRA_POSITION, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
            {
                // Saves the grid in its current order and closes the manager on success.
                saveWorks(collectAlbumWorks(), true);
            }
            break;
            default:break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are closed so they do not outlive the activity's window.
        dismissProgressDialog();
        dismissBaseLoadingDialog();
        // Stops new imports and interrupts a running ImageImportTask.
        executor.shutdownNow();
    }
}
