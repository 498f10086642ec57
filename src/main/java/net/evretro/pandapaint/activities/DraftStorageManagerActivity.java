/*
 * Lists the storage locations in AppState.recentItems with their free space, and lets the user
 * pick one as the draft storage. initData registers for SD card events, refreshes the free-space
 * figures and attaches StorageAdapter. Each SD card state event recomputes the figures and rebinds
 * the list. Tapping a row reads its StorageInfo from the view tag and may ask for confirmation. If
 * write access is denied it asks FileAccessUtils for access, and only then sets
 * AppState.currentSelection and saves its label. Radio buttons are set at bind time by comparing
 * labels with AppState.currentSelection.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.vondear.rxtools.RxFileTool;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import net.evretro.pandapaint.event.SDCardStateChangeEvent;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileAccessUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftStorageManagerActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private StorageAdapter adapter;

    static {
        StringDecoder.decode("");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DraftStorageManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Overwrites freeBytes on each shared StorageInfo in place, measuring getPath2() rather than
     * path, so the adapter shows the new values after the next bind.
     */
    private void updateItemSizes() {
        for(AndroidUtils.StorageInfo info : AppState.recentItems) {
            String path = info.getPath2();
            info.freeBytes = RxFileTool.getFreeSpace(path);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so SD card events reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
        updateItemSizes();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new StorageAdapter(this);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Colour 0 is fully transparent ARGB, so the divider only adds a 1dp gap between rows.
        HorizontalDividerItemDecoration dividerItemDecoration = new HorizontalDividerItemDecoration.Builder(this).color(0).size(DensityUtil.dp2px(1.0F)).build();
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to FileAccessUtils.handleActivityResult after the base class
        // has handled it.
        FileAccessUtils.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it rebinds the RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSDCardStateChange(SDCardStateChangeEvent cardEvent) {
        updateItemSizes();
        // The adapter is created in initData after registration, so an event may arrive while it
        // is still null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Acts as the click listener for every row it creates, so one onClick handles all rows using
     * the StorageInfo stored in the clicked view's tag.
     */
    private class StorageAdapter extends RecyclerView.Adapter<StorageItemHolder> implements View.OnClickListener{

        private Activity activity;

        public StorageAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tag is set in onBindViewHolder, so it always holds the StorageInfo currently
            // shown in that row.
            final AndroidUtils.StorageInfo info = (AndroidUtils.StorageInfo) v.getTag();

            if (info == null)
                return;

            // Rows are matched by label, so tapping the storage that is already selected does
            // nothing.
            if (info.label.equals(AppState.currentSelection.label)) {
                return;
            }

            // Commits the choice: makes it the current selection, rebinds so the radio buttons
            // move, and saves the label to preferences.
            final Runnable switchAction = new Runnable() {
                @Override
                public void run() {
                    AppState.currentSelection = info;
                    notifyDataSetChanged();
                    PrefsHelper.setString(StringDecoder.decode(""), info.label);
                }
            };


            // Wraps the switch in an access check; when access is requested, switchAction is
            // passed along, so the switch happens only through that request.
            final Runnable storageAction = new Runnable() {
                @Override
                public void run() {
                    if (FileAccessUtils.isWriteAccessDenied(activity, info.path)) {
                        // 需要写权限
                        if (Build.VERSION.SDK_INT >= 21) {
                            FileAccessUtils.requestStorageAccess(DraftStorageManagerActivity.this, info, switchAction, null);
                        }
                    } else {
                        // 已经有权限
                        switchAction.run();
                    }
                }
            };

            // When this stored flag is true, the confirmation dialog is skipped for every storage.
            if (PrefsHelper.getBoolean4(StringDecoder.decode(""), false)) {
                storageAction.run();
            } else {

                // Only primary storage asks for confirmation first; other storage switches at
                // once. Cancel does nothing, and the checkbox callback stores a boolean
                // preference.
                if (info.primary) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(DraftStorageManagerActivity.this);
                    builder.setMessage(R.string.change_sd_hint)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setConfirmButton(R.string.sure, new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    storageAction.run();
                                }
                            })
                            .setCancelButton(R.string.cancel, null)
                            .setCheckBox(R.string.no_more_hint, new Runnable() {
                                @Override
                                public void run() {
                                    PrefsHelper.setBoolean(StringDecoder.decode(""), true);
                                }
                            })
                            .build()
                            .show();
                } else {
                    storageAction.run();
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull StorageItemHolder holder, int position) {
            AndroidUtils.StorageInfo info = AppState.recentItems.get(position);
            holder.nameView.setText(info.description);
            // The text is a fixed prefix followed by freeBytes formatted as a file size.
            holder.sizeView.setText(StringDecoder.decode("") + FileHelper.formatFileSize(info.freeBytes));
            // Both branches are needed because holders are reused; a recycled row would otherwise
            // keep a stale check.
            if (info.label.equals(AppState.currentSelection.label)) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            holder.itemView.setTag(info);
        }

        @NonNull
        @Override
        public StorageItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.draft_storage_item_layout, parent, false);
            return new StorageItemHolder(itemView, this);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached before any storage is
            // known.
            if (AppState.recentItems == null) {
                return 0;
            }

            return AppState.recentItems.size();
        }

    }


    static class StorageItemHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private RadioButton radioButton;
        private TextView sizeView;

        /**
         * Looks up the three row views once, so binding only sets their values.
         */
        public StorageItemHolder(View convertView, View.OnClickListener clickListener) {
            super(convertView);
            convertView.setOnClickListener(clickListener);
            nameView = (TextView) convertView.findViewById(R.id.storage_name);
            radioButton = (RadioButton) convertView.findViewById(R.id.radiobtn);
            sizeView = (TextView) convertView.findViewById(R.id.leftSize);
        }

    }



    @Override
    protected void initView() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draft_storage_manager);
    }
}
