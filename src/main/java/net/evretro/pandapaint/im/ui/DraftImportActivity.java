/*
 * Shows a file received in chat, downloads it and imports it as drafts or as brushes. start()
 * hands the message over through the static pendingDraft. initData takes that message, clears the
 * slot, works out the local path, size text and file type, and picks the first button state from
 * the download manager and the local file. A tap in state 1 starts the download and a tap in state
 * 3 imports. Download progress arrives as EventBus LabelItem events matched by message id, and
 * each one relabels the button.
 */
package net.evretro.pandapaint.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.DraftArchive;
import net.evretro.pandapaint.event.LabelItem;
import net.evretro.pandapaint.im.model.ChatMessageItem;
import net.evretro.pandapaint.im.model.FileMessage;
import net.evretro.pandapaint.imhelper.FileDownloadManager;
import net.evretro.pandapaint.paint.manager.BrushFileManager;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.paint.model.DrawInfo;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天中收到的草稿/画笔文件的下载与导入视图
 */
public class DraftImportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handoff slot written by start and read once by initData. Being static it holds one item
     * only, so a second start before the activity reads it replaces the first.
     */
    public static FileMessage pendingDraft;

    @BindView(R.id.rl_top_content)
    TopBar rl_top_content;

    @BindView(R.id.opt_btn)
    Button opt_btn;

    @BindView(R.id.draft_name)
    TextView draft_name;

    /**
     * Set only in initData. If the activity opens with no pending item it stays null, and onClick
     * and onDownloadEvent then return at once.
     */
    private FileMessage draftItem;

    /**
     * The download directory plus the last segment of the received file name. Both the downloaded
     * check and the import read this path.
     */
    private String localPath;
    /**
     * Taken from the message's custom element, or a decoded default when the message has fewer
     * than two elements. It picks the import branch and the label shown once the file is
     * downloaded.
     */
    private String draftExt;
    private String fileSizeText;
    /**
     * 1 means waiting to download, 2 downloading, 3 downloaded. It is written only through
     * updateOptButton.
     */
    private int downloadState;

    /**
     * Blocks a second import while one runs. The draft branch clears it in onComplete; the brush
     * and unsupported branches clear it at once.
     */
    private boolean importing = false;

    @Override
    protected void bindListener() {
        opt_btn.setOnClickListener(this);
    }

    private void startDownload() {
        // Switches to the downloading label at 0% before the download starts, so state is no
        // longer 1 and another tap cannot start it again.
        updateOptButton(2, 0);
        draftItem.startDownload();
    }

    /**
     * 启动导入视图
     */
    public static void start(Context context, FileMessage fileMessage) {
        Intent starter = new Intent(context, DraftImportActivity.class);
        // The intent carries no extras, so the message travels through the static field for
        // initData to pick up.
        pendingDraft = fileMessage;
        context.startActivity(starter);
    }

    /**
     * 导入已下载的文件
     */
    private void importDraft() {
        if (importing) return;
        importing = true;
        //草稿导入
        if (draftExt.equals(StringDecoder.decode(""))) {
            showBaseLoadingDialog(false, false, ResourceHelper.getString(R.string.importing));
            DraftArchive.importDrafts(localPath, FileHelper.getDraftDir(), new DraftArchive.DraftCallback() {
                @Override
                public void onResult(List<DrawInfo> infoList, List<String> failList, int failCount, final String errors) {
                    // Example: 3 drafts read with failCount 0 gives a success toast naming 3. With
                    // 3 read and failCount 2, a dialog shows 3, 2 and the errors text.
                    if (failCount == 0) {
                        ToastHelper.showToast(String.format(ResourceHelper.getString(R.string.import_draft_success), infoList.size()), ToastHelper.ToastType.SUCCESS);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String content = String.format(ResourceHelper.getString(R.string.import_draft_fail_info),
                                        infoList.size(), failCount, errors);

                                new AlertDialog.Builder(DraftImportActivity.this)
                                        .setCancelable(false)
                                        .setTitle(ResourceHelper.getString(R.string.hint))
                                        .setMessage(content)
                                        .setPositiveButton(ResourceHelper.getString(R.string.ok), ((dialog, which) -> dialog.dismiss()))
                                        .create()
                                        .show();
                            }
                        });
                    }
                }

                @Override
                public void onComplete() {
                    // Cleared before the loading dialog is dismissed, so a tap after completion
                    // can import again.
                    importing = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissBaseLoadingDialog();
                        }
                    });
                }
            }, "");
        } else if (draftExt.equals(StringDecoder.decode("")) || draftExt.equals(StringDecoder.decode(""))) {//画笔导入
            new BrushFileManager().importBrushes(this, localPath, null);
            importing = false;
        } else {
            // Any other type only shows a cancelable not-supported dialog.
            importing = false;
            //不支持的文件类型
            new AlertDialog.Builder(this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.not_support_file)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, null)
                    .create().show();
        }
    }

    // state: 1 待下载, 2 下载中, 3 已下载
    private void updateOptButton(int state, int progress) {
        // Stored before the label is set so onClick acts on the new state. Values other than 1 to
        // 3 are stored but leave the text unchanged.
        downloadState = state;
        if (downloadState == 1) {
            opt_btn.setText(String.format(ResourceHelper.getString(R.string.draft_download), fileSizeText));
        } else if (downloadState == 2) {
            // Example: progress 42 shows the downloading text filled with 42 and the formatted
            // size.
            opt_btn.setText(String.format(ResourceHelper.getString(R.string.draft_downloading), progress, fileSizeText));
        } else if (downloadState == 3) {
            // Uses the same type test as the draft branch of importDraft. Any other type gets the
            // brush label, even one the import will reject.
            if (draftExt.equals(StringDecoder.decode(""))) {
                opt_btn.setText(ResourceHelper.getString(R.string.draft_import));
            } else {
                opt_btn.setText(ResourceHelper.getString(R.string.import_brush));
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null on any later creation, since the slot is cleared here. The screen then keeps its
        // layout defaults and ignores taps.
        if (pendingDraft != null) {
            draftItem = pendingDraft;
            pendingDraft = null;

            TIMMessage message = draftItem.getMessage();
            TIMFileElem elem = ChatMessageItem.getFileElem(message);
            // Splits the name on a decoded separator and keeps the last piece, so only the final
            // segment names the local file.
            String[] name = elem.getFileName().split(StringDecoder.decode(""));
            String fileName = name[name.length - 1];
            localPath = FileHelper.getDownloadDir() + File.separator + fileName;
            fileSizeText = FileHelper.formatFileSize(elem.getFileSize());

            draft_name.setText(fileName);

            // Messages with two or more elements carry a custom element whose ext bytes give the
            // file type.
            if (message.getElementCount() >= 2) {
                TIMCustomElem customElem = ChatMessageItem.getCustomElem(message);
                draftExt = new String(customElem.getExt());
            } else {
                draftExt = StringDecoder.decode("");
            }

            File localFile = new File(localPath);
            // An active download is checked first. A file counts as downloaded only when its
            // length equals the announced size, so a partial file falls back to state 1.
            if (FileDownloadManager.getInstance().isDownloading(message.getMsgId())) {
                updateOptButton(2, FileDownloadManager.getInstance().getProgress(message.getMsgId()));
            } else if (localFile.exists() && localFile.length() == elem.getFileSize()) {
                updateOptButton(3, 100);
            } else {
                updateOptButton(1, 0);
            }
        }
    }

    @Override
    protected void initView() {
        rl_top_content.setNavigationClickListener(null);

        // Rounded button background with an 8dp radius in the theme's accent color.
        opt_btn.setBackground(ThemeDrawables.createSolidRoundedDrawable(
                SmartUtil.dp2px(8.0F),
                ThemeUtils.resolveAttrFromContext(mActivity, R.attr.colorAccent).data
        ));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.opt_btn) {
            return;
        }
        if (draftItem == null) return;

        // Taps in state 2 are ignored.
        if (downloadState == 1) {
            startDownload();
        } else if (downloadState == 3) {
            importDraft();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draft_import);
        // Paired with the unregister in onDestroy. Events that arrive before initData has set
        // draftItem are dropped by the null check.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(LabelItem event) {
        if (draftItem == null) return;
        if (event.label.equals(draftItem.getMessage().getMsgId())) {
            if (event.active) {
                if (event.priority >= 100) {
                    updateOptButton(3, event.priority);
                } else {
                    updateOptButton(2, event.priority);
                }
            } else {
                updateOptButton(1, event.priority);
            }
        }
    }
}
