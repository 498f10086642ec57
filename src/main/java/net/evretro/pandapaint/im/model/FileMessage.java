/*
 * Chat message that carries a file plus a custom element, whose ext bytes tag what kind of file it
 * is. One constructor wraps a received SDK message and reads the tag; the other builds an outgoing
 * message from a local path. bindContent inflates a file card, picks its title, icon and icon
 * colour by tag, and shows download status. A click opens DraftImportActivity. bindContent,
 * isFileDownloaded and startDownload share one rule: a file counts as downloaded only when it
 * exists in the download directory with exactly the size recorded in the file element.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ruffian.library.widget.RFrameLayout;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

import java.io.File;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.ui.DraftImportActivity;
import net.evretro.pandapaint.imhelper.FileDownloadManager;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;

public class FileMessage extends ChatMessageItem {

    /**
     * Kind tag compared with EXT_FILE, EXT_BRUSH and EXT_BRUSH_ALT in bindContent. It stays empty
     * when a received message has more than two elements, or two elements with no custom one.
     */
    private String extData = "";

    public FileMessage(TIMMessage msg) {
        message = msg;
        // A single-element message has no custom tag, so it gets a fixed tag from StringDecoder.
        if (msg.getElementCount() == 1) {
            extData = StringDecoder.decode("");
        } else if (msg.getElementCount() == 2) {
            TIMElem e1 = msg.getElement(0);
            TIMElem e2 = msg.getElement(1);
            TIMCustomElem tce = null;
            // With two elements, the custom one may come first or second. The first custom element
            // found supplies the tag.
            if (e1.getType() == TIMElemType.Custom) {
                tce = (TIMCustomElem) e1;
            } else if (e2.getType() == TIMElemType.Custom) {
                tce = (TIMCustomElem) e2;
            }
            if (tce != null) {
                // new String(byte[]) uses the platform default charset, matching ext.getBytes() in
                // the other constructor.
                extData = new String(tce.getExt());
            }
        }
    }

    public FileMessage(String path, String ext) {
        extData = ext;
        message = new TIMMessage();
        TIMFileElem fileElem = new TIMFileElem();
        fileElem.setPath(path);
        // The name is the part after the last occurrence of the decoded separator. If the
        // separator is absent, lastIndexOf returns -1 and the whole path is used.
        fileElem.setFileName(path.substring(path.lastIndexOf(StringDecoder.decode("")) + 1));

        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setExt(ext.getBytes());

        message.addElement(fileElem);
        message.addElement(customElem);
    }

    @Override
    public SpannableStringBuilder buildSummary(float textSize, boolean alignBottom) {
        // Revoke text, when present, replaces the file summary.
        String summary = getRevokeText();
        if (summary != null) {
            return new SpannableStringBuilder(summary);
        }
        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_file));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder viewHolder, final Context context, View.OnClickListener listener) {
        // Holders are recycled, so old content is cleared first. A revoked message is fully
        // handled by bindRevokedState and nothing else is bound.
        resetContent(viewHolder);
        if (bindRevokedState(viewHolder)) return;
        
        TIMFileElem elem = getFileElem(message);

        // Only the last path segment of the stored name is kept, so local copies sit flat in the
        // download directory: a name a/b/c.psd maps to downloadDir/c.psd.
        String[] fileNameSplit = elem.getFileName().split(File.separator);
        String fileName = fileNameSplit[fileNameSplit.length - 1];
        String filePath = FileHelper.getDownloadDir() + File.separator + fileName;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without attaching, so the click listener can be set before the card is added to
        // the layout below.
        RelativeLayout contentView = (RelativeLayout) layoutInflater.inflate(R.layout.msg_item_file, bindContentLayout(viewHolder), false);

        TextView titleText = contentView.findViewById(R.id.msg_title);
        TextView nameText = contentView.findViewById(R.id.msg_text);
        TextView textSize = contentView.findViewById(R.id.msg_size);
        TextView statusText = contentView.findViewById(R.id.msg_status);

        ImageView iconImage = contentView.findViewById(R.id.iv_icon);
        RFrameLayout iconBg = contentView.findViewById(R.id.rfl_icon);

        // The tag decides the title, icon and icon background colour. An unmatched tag keeps the
        // layout's defaults.
        if (EXT_FILE.equals(extData)) {
            titleText.setText(StringDecoder.decode(""));
            iconImage.setImageResource(R.drawable.im_file);
            iconBg.getHelper().setBackgroundColorNormal(Color.parseColor(StringDecoder.decode("")));
        } else if (EXT_BRUSH.equals(extData) || EXT_BRUSH_ALT.equals(extData)) {
            titleText.setText(StringDecoder.decode(""));
            iconImage.setImageResource(R.drawable.im_brush);
            iconBg.getHelper().setBackgroundColorNormal(Color.parseColor(StringDecoder.decode("")));
        }

        ProgressBar progressBar = contentView.findViewById(R.id.downloading_pb);

        nameText.setText(elem.getFileName());
        textSize.setText(FileHelper.formatFileSize(elem.getFileSize()));
        File file = new File(filePath);
        // An active download takes precedence and shows the label and progress bar. Otherwise, a
        // file of exactly the expected size counts as downloaded, but its label is hidden on own
        // messages that are still sending. A missing file, or one whose size differs, hides the
        // label. INVISIBLE keeps the progress bar's space in the layout.
        if (FileDownloadManager.getInstance().isDownloading(message.getMsgId())) {
            statusText.setText(ResourceHelper.getString(R.string.im_draft_downloading));
            statusText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (file.exists() && file.length() == elem.getFileSize()) {
                statusText.setText(ResourceHelper.getString(R.string.has_download));
                if (message.isSelf() && (inProgress || message.status() == TIMMessageStatus.Sending)) {
                    statusText.setVisibility(View.GONE);
                } else {
                    statusText.setVisibility(View.VISIBLE);
                }
            } else {
                statusText.setText(ResourceHelper.getString(R.string.not_download));
                statusText.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.INVISIBLE);
        }

        // The click opens the import screen with this message whatever the download state is.
        bindContentLayout(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraftImportActivity.start(context, FileMessage.this);
            }
        });

        bindContentLayout(viewHolder).addView(contentView);

        bindSendStatus(viewHolder, listener);
    }

    public String getFilePath(){
        // Same path rule as bindContent, but the split uses a decoded string, and String.split
        // treats its argument as a regular expression.
        String[] fileNameSplit = ChatMessageItem.getFileElem(message).getFileName().split(StringDecoder.decode(""));
        String fileName = fileNameSplit[fileNameSplit.length - 1];
        return FileHelper.getDownloadDir() + File.separator + fileName;
    }

    /**
     * Does nothing without a message or when the complete file is already present. Otherwise it
     * hands the message and target path to FileDownloadManager, whose isDownloading state
     * bindContent reads by message id.
     */
    public void startDownload(){
        if (message == null){
            return;
        }
        if (isFileDownloaded()){
            return;
        }
        FileDownloadManager.getInstance().downloadFile(message, getFilePath());
    }

    private boolean isFileDownloaded(){
        File file = new File(getFilePath());
        TIMFileElem fileElem = ChatMessageItem.getFileElem(message);
        return file.exists() && file.length() == fileElem.getFileSize();
    }

    /**
     * Tags compared with extData. EXT_BRUSH and EXT_BRUSH_ALT are rendered the same way.
     */
    public static final String EXT_FILE = StringDecoder.decode("");
    public static final String EXT_BRUSH = StringDecoder.decode("");
    public static final String EXT_BRUSH_ALT = StringDecoder.decode("");

}
