/*
 * Emoji chat message backed by a face element. Index -1 marks a custom image, whose bitmap bytes
 * travel as the element data. Any other index is a built-in code whose name, when present, travels
 * as data. The received constructor rebuilds an Emoji from element 0, and the sending constructor
 * does the reverse. bindContent shows the image in a 100dp square, falling back to a text bubble
 * with the name when the built-in image cannot be decoded.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;

import java.util.Locale;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.view.face.Emoji;
import net.evretro.pandapaint.im.view.face.EmojiLoader;
import net.evretro.pandapaint.session.store.ResourcePathResolver;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.MaskImageView;

public class EmojiMessage extends ChatMessageItem {
    private Emoji emoji;

    public EmojiMessage(TIMMessage msg) {
        this.message = msg;

        TIMFaceElem face = (TIMFaceElem) msg.getElement(0);
        emoji = new Emoji();
        emoji.setCode(face.getIndex());
        // For a custom image only the bitmap is restored; setName is not called, so the summary
        // relies on whatever name Emoji holds by default.
        if (face.getIndex() == -1) {
            emoji.setBitmap(com.vondear.rxtools.RxImageTool.bytes2Bitmap(face.getData()));
        } else {
            if (face.getData() != null) {
                // A received built-in name is the data text wrapped between a prefix and a suffix
                // from StringDecoder. With no data, the generic emoji string is used.
                emoji.setName(StringDecoder.decode("") + new String(face.getData()) +
                        StringDecoder.decode(""));
            } else {
                emoji.setName(ResourceHelper.getString(R.string.emoji));
            }
        }
    }

    public EmojiMessage(Emoji emoji) {
        this.emoji = emoji;
        message = new TIMMessage();

        TIMFaceElem face = new TIMFaceElem();
        face.setIndex(emoji.getCode());
        // Custom bitmaps are sent PNG-compressed. A built-in emoji sends its name only when it is
        // non-empty; otherwise the element carries just the index.
        if (emoji.getCode() == -1) {
            face.setData(com.vondear.rxtools.RxImageTool.bitmap2Bytes(emoji.getBitmap(), Bitmap.CompressFormat.PNG));
        } else {
            if (!TextUtils.isEmpty(emoji.getName())) {
                face.setData(emoji.getName().getBytes());
            }
        }

        message.addElement(face);
    }
    
    
    @Override
    public SpannableStringBuilder buildSummary(float ratio, boolean quote) {
        String revokeSummarry = getRevokeText();
        if (revokeSummarry != null) {
            return new SpannableStringBuilder(revokeSummarry);
        }

        // An empty or null name falls back to the generic emoji string, so the summary is never
        // blank.
        if (!TextUtils.isEmpty(emoji.getName())) {
            return new SpannableStringBuilder(emoji.getName());
        } else {
            return new SpannableStringBuilder(ResourceHelper.getString(R.string.emoji));
        }

    }
    
    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, Context context, View.OnClickListener listener) {
        resetContent(holder);

        if (bindRevokedState(holder)) return;

        // 100dp converted to pixels. It is both the fixed width and height of the image view and
        // the size passed to the decoder.
        int maxEdge = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(100);
        MaskImageView mImageView = new MaskImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (emoji.getCode() == -1) {
            mImageView.setImageBitmap(emoji.getBitmap());
            bindContentLayout(holder).addView(mImageView, new RelativeLayout.LayoutParams(maxEdge, maxEdge));
        } else {
            // The code is passed twice: once to pick the path template and once as its format
            // argument, with the default locale.
            String async = String.format(Locale.getDefault(), ResourcePathResolver.buildPath(emoji.getCode()), emoji.getCode());
            Bitmap bitmap = EmojiLoader.decodeScaledBitmap(context, async, maxEdge);
            // A null bitmap means the built-in image could not be loaded, so the name is shown as
            // text.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
                bindContentLayout(holder).addView(mImageView, new RelativeLayout.LayoutParams(maxEdge, maxEdge));
            } else {
                // The fallback text color depends on direction: the white resource for own
                // messages, the _333333 resource for others.
                int textColor = isSelfMessage() ? context.getResources().getColor(R.color.white) :
                        context.getResources().getColor(R.color._333333);

                // Inflated with a null root, so addView below applies the content layout's default
                // params.
                TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_text, null);
                view.setTextColor(textColor);

                int padding = DensityUtils2.dp2px(13);
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                view.setText(emoji.getName());
                bindContentLayout(holder).addView(view);
            }
        }

        // Reached on both the image and text paths; only the revoked path returns earlier without
        // send status.
        bindSendStatus(holder, listener);
    }
}
