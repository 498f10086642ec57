/*
 * Hosts the local and cloud draft lists as two fragments in one container and switches between
 * them by show and hide, so each page keeps its state. The launch extra sourceType decides the
 * mode. Mode 0 opens normally and shows the tabs. Any other value starts the screen for a result
 * and shows only the local page. The header actions and the selection bar are shared views. The
 * fragments call back into showSelectionBar, hideSelectionBar and the select-all setters, while
 * onClick and onBackPressed forward user actions to whichever fragment is showing.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fragments.CloudDraftFragment;
import net.evretro.pandapaint.fragments.LocalDraftFragment;
import net.evretro.pandapaint.paint.DRAFT_OPT_TYPE;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.TopBar;

/**
 * 草稿箱：本地草稿与云草稿两页。
 * sourceType 0 打开草稿箱；1 选草稿发给聊天；2 选草稿给灵感；3 选草稿给网页。1-3 以 startActivityForResult 打开，
 * 选好的草稿文件随结果返回。
 */
public class DraftActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item IDs in the sort menu are these ordinals, so a menu item ID maps straight back through
     * values().
     */
    public enum DRAFT_SORT_TYPE {
        TIME,
        NAME,
        CUSTOM
    }

    /**
     * Request code used for every non-zero source type. The caller receives the selected draft in
     * onActivityResult under this code.
     */
    public static final int REQUEST_SELECT_DRAFT = 500;
    private static final String EXTRA_SOURCE_TYPE = "source_type";
    private static final String TAG_LOCAL = "local_draft";
    private static final String TAG_CLOUD = "cloud_draft";

    /**
     * 标题栏右侧的操作（新建文件夹、排序、管理、回收站），选择草稿时隐藏
     */
    public View headerActionView;

    private TopBar topBar;
    private View tabLayout;
    private TextView localTab;
    private TextView cloudTab;
    private View selectionBar;
    private CheckBox selectAllBox;

    /**
     * Read once from the intent in initData. It also decides whether the tab strip is shown again
     * when selection ends.
     */
    private int sourceType = 0;
    /**
     * Tracks which fragment is visible and routes manage, cancel, select-all and back actions to
     * it.
     */
    private boolean showingCloud = false;
    private LocalDraftFragment localFragment;
    private CloudDraftFragment cloudFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DraftActivity.class));
    }

    /**
     * Source type 0 is a plain launch. Any other value expects a result under
     * REQUEST_SELECT_DRAFT.
     */
    public static void start(Activity activity, int sourceType) {
        Intent intent = new Intent(activity, DraftActivity.class);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        if (sourceType == 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, REQUEST_SELECT_DRAFT);
        }
    }

    public static void startDraftActivity(Activity activity) {
        start(activity);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draft);
    }

    @Override
    protected void initView() {
        topBar = findViewById(R.id.topBar);
        tabLayout = findViewById(R.id.draft_tab_layout);
        localTab = findViewById(R.id.tv_tab_local);
        cloudTab = findViewById(R.id.tv_tab_cloud);
        headerActionView = findViewById(R.id.header_action_layout);
        selectionBar = findViewById(R.id.selection_bar);
        selectAllBox = findViewById(R.id.cb_select_all);
        topBar.setTitle(R.string.activity_draft);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras default to 0, so the plain start(Context) overload opens the normal draft
        // box.
        sourceType = getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0);
        // 选草稿时只用本地草稿
        tabLayout.setVisibility(sourceType == 0 ? View.VISIBLE : View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by tag to avoid adding duplicates to the container.
        localFragment = (LocalDraftFragment) fm.findFragmentByTag(TAG_LOCAL);
        cloudFragment = (CloudDraftFragment) fm.findFragmentByTag(TAG_CLOUD);
        if (localFragment == null) {
            localFragment = LocalDraftFragment.newInstance(sourceType);
            fm.beginTransaction().add(R.id.draft_container, localFragment, TAG_LOCAL).commit();
        }
        // Always opens on the local page. A restored cloud fragment is hidden here.
        showPage(false);
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        localTab.setOnClickListener(this);
        cloudTab.setOnClickListener(this);
        selectAllBox.setOnClickListener(this);
        findViewById(R.id.tv_cancel_select).setOnClickListener(this);
        findViewById(R.id.tv_new_folder).setOnClickListener(this);
        findViewById(R.id.tv_sort).setOnClickListener(this);
        findViewById(R.id.tv_manage).setOnClickListener(this);
        findViewById(R.id.tv_recycle_bin).setOnClickListener(this);
    }

    /**
     * Builds one transaction that adds the cloud fragment the first time it is needed and
     * otherwise only shows and hides. Both fragments stay attached after that.
     */
    private void showPage(boolean cloud) {
        showingCloud = cloud;
        localTab.setSelected(!cloud);
        cloudTab.setSelected(cloud);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (cloud) {
            if (cloudFragment == null) {
                cloudFragment = CloudDraftFragment.newInstance();
                transaction.add(R.id.draft_container, cloudFragment, TAG_CLOUD);
            } else {
                transaction.show(cloudFragment);
            }
            // localFragment is non-null here, because initData always finds or creates it before
            // any tab can be clicked.
            transaction.hide(localFragment);
        } else {
            transaction.show(localFragment);
            if (cloudFragment != null) {
                transaction.hide(cloudFragment);
            }
        }
        transaction.commit();
        // 本地页的新建文件夹、排序、回收站在云草稿页不可用
        int localOnly = cloud ? View.GONE : View.VISIBLE;
        findViewById(R.id.tv_new_folder).setVisibility(localOnly);
        findViewById(R.id.tv_sort).setVisibility(localOnly);
        findViewById(R.id.tv_recycle_bin).setVisibility(localOnly);
    }

    /**
     * Select-all starts unchecked, and tabs plus header actions are hidden so the page cannot
     * change during a selection.
     */
    public void showSelectionBar() {
        selectAllBox.setChecked(false);
        selectionBar.setVisibility(View.VISIBLE);
        headerActionView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    public void hideSelectionBar() {
        selectionBar.setVisibility(View.GONE);
        headerActionView.setVisibility(View.VISIBLE);
        // Restores the tabs only in normal mode, matching initData. In selection modes they stay
        // hidden.
        tabLayout.setVisibility(sourceType == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 云草稿页退出选择
     */
    public void exitEditMode() {
        hideSelectionBar();
    }

    public void setSelectAllChecked(boolean checked) {
        selectAllBox.setChecked(checked);
    }

    public void updateSelectAllState(boolean allSelected) {
        setSelectAllChecked(allSelected);
    }

    private void showSortMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(0, DRAFT_SORT_TYPE.TIME.ordinal(), 0, R.string.draft_sort_time);
        menu.add(0, DRAFT_SORT_TYPE.NAME.ordinal(), 1, R.string.draft_sort_default);
        menu.add(0, DRAFT_SORT_TYPE.CUSTOM.ordinal(), 2, R.string.draft_sort_name);
        // The stored value is checked against the enum range before use, because findItem would
        // return null for an unknown ID.
        int current = PrefsHelper.getInt(StringDecoder.decode(""), DRAFT_SORT_TYPE.TIME.ordinal());
        // Exclusive checkable group, so the menu shows a single radio-style mark on the current
        // sort.
        menu.setGroupCheckable(0, true, true);
        if (current >= 0 && current < DRAFT_SORT_TYPE.values().length) {
            menu.findItem(current).setChecked(true);
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            DRAFT_SORT_TYPE sortType = DRAFT_SORT_TYPE.values()[item.getItemId()];
            PrefsHelper.setInt(StringDecoder.decode(""), sortType.ordinal());
            // NAME reloads the current folder from storage instead of sorting in memory.
            if (sortType == DRAFT_SORT_TYPE.NAME) {
                // 按保存顺序：重新读取
                localFragment.loadDrafts(false, localFragment.getCurrentFolderId());
            } else {
                localFragment.sortDrafts(sortType, true, true);
            }
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_local) {
            if (showingCloud) {
                showPage(false);
            }
        } else if (id == R.id.tv_tab_cloud) {
            if (!showingCloud) {
                showPage(true);
            }
        } else if (id == R.id.tv_new_folder) {
            localFragment.showCreateFolderDialog();
        } else if (id == R.id.tv_sort) {
            showSortMenu(v);
        } else if (id == R.id.tv_recycle_bin) {
            RecentDelDraftActivity.start2(this);
        } else if (id == R.id.tv_manage) {
            // In the cloud page manage only offers deletion, while the local page gets the full
            // option set.
            showSelectionBar();
            if (showingCloud) {
                cloudFragment.enterSelectionMode(DRAFT_OPT_TYPE.DELETE);
            } else {
                localFragment.setOptType(DRAFT_OPT_TYPE.FULL);
            }
        } else if (id == R.id.tv_cancel_select) {
            // Each fragment is told to leave selection mode, and the fragment is expected to call
            // back to hide the bar.
            if (showingCloud) {
                cloudFragment.exitSelectionMode();
            } else {
                localFragment.exitSelectionMode();
            }
        } else if (id == R.id.cb_select_all) {
            // The box has already toggled when the click arrives, so isChecked is the new state.
            boolean checked = selectAllBox.isChecked();
            if (showingCloud) {
                cloudFragment.selectAll(checked);
            } else {
                // setSelectAll(true) 清空选择，setSelectAll(false) 全选
                localFragment.setSelectAll(!checked);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In the cloud page, back first leaves selection mode. In the local page, the fragment may
        // consume back, for example to leave selection or a folder.
        if (selectionBar.getVisibility() == View.VISIBLE && showingCloud) {
            cloudFragment.exitSelectionMode();
            return;
        }
        if (!showingCloud && localFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
