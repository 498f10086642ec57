/*
 * Renders a shared artwork stored as WorkShareExtra JSON in a custom element's data. The first
 * constructor parses a received message. The second serialises an extra, sets the element's desc
 * and ext tags, and parses the same bytes back, so both paths fill workShare the same way. Binding
 * shows the artwork image and the sender name, and a tap opens the work detail screen.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WorkDetailActivity;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.net.bean.WorkShareExtra;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;

public class WorkShareMessage extends ChatMessageItem {
    private WorkShareExtra workShare;

    public WorkShareMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        parseShareInfo(elem.getData());
    }

    private void parseShareInfo(byte[] data) {
        try {
            Gson gson = new Gson();
            // The bytes are decoded with a named charset; on IOException workShare stays null, and
            // bindContent then adds nothing.
            workShare = gson.fromJson(new String(data, StringDecoder.decode("")), WorkShareExtra.class);
        } catch (IOException e) {
            Log.e(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public SpannableStringBuilder buildSummary(float paintRate, boolean emoji) {

        return new SpannableStringBuilder(ResourceHelper.getString(R.string.summary_work_share));
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener listener) {

        resetContent(holder);
        if (bindRevokedState(holder)) return;

        // Without parsed share data no view is added and the send status is not bound.
        if (this.workShare != null) {
            // The view is inflated against the content layout for its layout params but not
            // attached, because it is added explicitly below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_work_share, bindContentLayout(holder), false);
            ImageView workView = (ImageView) view.findViewById(R.id.iv_work);

            // DATA keeps the fetched source on disk. The placeholder shows while loading and the
            // error drawable shows on failure.
            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).placeholder(R.drawable.ic_img_place_holder)
                    .error(R.drawable.ic_img_load_error);

            try {
                GlideUtil.getGlideFromContext(context).asBitmap().load(workShare.imgPath).apply(requestOptions).into(workView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }

            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            textView.setText(String.format(context.getString(R.string.share_from), workShare.senderName));

            RelativeLayout container = bindContentLayout(holder);
            container.addView(view);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WorkDetailActivity.class);
                    // The work id is passed as a string extra under a decoded key.
                    intent.putExtra(StringDecoder.decode(""), "" + workShare.workId);
                    context.startActivity(intent);
                }
            });

            bindSendStatus(holder, listener);
        }
    }

    public WorkShareMessage(WorkShareExtra ext) {
        this.message = new TIMMessage();
        Gson gson = new Gson();
        String jsonString = gson.toJson(ext);
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(jsonString.getBytes());
        customElem.setDesc(StringDecoder.decode(""));
        // createMessage picks the subclass from these ext bytes, so this tag decides how the
        // message is rebuilt when it is read back.
        customElem.setExt(StringDecoder.decode("").getBytes());
        this.message.addElement(customElem);
        parseShareInfo(customElem.getData());
    }
}
