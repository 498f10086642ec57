/*
 * Converts between the text and face elements of an IM message and spannable text, in both
 * directions. buildRichText turns an element list into styled text, drawing each face as a scaled
 * asset bitmap inside an image span; toSpannable, buildSummary and both bind methods all go
 * through it. The Editable constructor goes the other way: it splits an input field at its image
 * spans, ordered by sortSpans, into text and face elements. The other constructors wrap a received
 * message, a single string or a saved draft.
 */
package net.evretro.pandapaint.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.vdurmont.emoji.EmojiParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.im.adapter.ChatAdapter;
import net.evretro.pandapaint.im.view.EmojiImageSpan;
import net.evretro.pandapaint.paint.adapter.PaintChatAdapter;
import net.evretro.pandapaint.session.store.ResourcePathResolver;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.LinkifyUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.view.AtTextView;

public class TextMessageItem extends ChatMessageItem {
    public TextMessageItem(TIMMessage message){
        this.message = message;
    }

    /**
     * 构建图文混排文本
     *
     * @param elems 消息元素列表
     * @return 表情元素以{@link EmojiImageSpan}显示的图文混排文本
     */
    public static SpannableStringBuilder buildRichText(List<TIMElem> elems, Context ctx, float scale, boolean useEmojiLabel) {
        // Elements are appended in list order; types other than Text and Face match no case and
        // add nothing.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < elems.size(); ++i) {
            switch (elems.get(i).getType()) {
                case Text:
                    String text = ((TIMTextElem) elems.get(i)).getText();
                    // Emoji aliases, such as those stored by the Editable constructor on older
                    // Android versions, are turned back into Unicode emoji.
                    String str = EmojiParser.parseToUnicode(text);
                    spannableStringBuilder.append(str);
                    break;
                case Face:
                    TIMFaceElem timFaceElem = (TIMFaceElem) elems.get(i);
                        InputStream is = null;
                        // The asset path comes from ResourcePathResolver for the face index and is
                        // then formatted with that index. A missing asset throws IOException,
                        // which is printed, and that face is left out of the result.
                        try {
                            is = ctx.getAssets().open(String.format(
                                    Locale.getDefault(),
                                    ResourcePathResolver.buildPath(timFaceElem.getIndex()),
                                    timFaceElem.getIndex()));
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            Matrix matrix = new Matrix();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // The factor makes the bitmap 26 dp wide times scale. For example, a
                            // 78 px asset where 26 dp is 78 px gives w = 1.0 at scale 1 and 0.5 at
                            // scale 0.5. Height uses the same factor, so the aspect ratio holds.
                            float w = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(26.0F) * 1f / width * scale ;
                            matrix.postScale(w, w);
                            Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            EmojiImageSpan emojiImageSpan = new EmojiImageSpan(DrawApplication.getInstance(), bm);
                            // The span covers a label: a localized emoji word when useEmojiLabel
                            // is set, otherwise the index digits, which the Editable constructor
                            // parses back into a face index.
                            String label = useEmojiLabel ? ResourceHelper.getString(R.string.emoji) : String.valueOf(timFaceElem.getIndex());
                            SpannableString spannableString = new SpannableString(label);
                            spannableString.setSpan(emojiImageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.append(spannableString);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    break;
            }
        }
        return spannableStringBuilder;
    }

    /**
     * Orders the spans by their start offset in the Editable so the Editable constructor can walk
     * them left to right.
     */
    private List<ImageSpan> sortSpans(final Editable e, ImageSpan[] oSpans) {
        List<ImageSpan> tmp = new ArrayList<>(Arrays.asList(oSpans));
        Collections.sort(tmp, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                return e.getSpanStart(o1) - e.getSpanStart(o2);
            }
        });
        return tmp;
    }
    @Override
    public SpannableStringBuilder buildSummary(float scale, boolean useEmojiLabel) {
        // A revoked message is summarized by its revoke text alone.
        String revokeText = getRevokeText();
        if (revokeText != null) {
            return new SpannableStringBuilder(revokeText);
        }
        List<TIMElem> elem = new ArrayList<>();
        boolean isEmpty = true;
        for (int i = 0; i < message.getElementCount(); ++i) {
            elem.add(message.getElement(i));
            if (message.getElement(i).getType() == TIMElemType.Text) isEmpty = false;
        }
        SpannableStringBuilder spannable = TextMessageItem.buildRichText(elem, DrawApplication.getInstance(),
                scale, useEmojiLabel);
        if (isEmpty) {
            spannable.insert(0, "");
        }
        return spannable;
    }

    @Override
    public void bindContent(ChatAdapter.ViewHolder holder, final Context context, View.OnClickListener onClickListener) {
        resetContent(holder);
        if (bindRevokedState(holder)) return;
        // Inflated without a parent and added to the content layout at the end.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_text, null);

        // Own messages use white text and others use the _333333 color resource; linkify gets the
        // same color so links match.
        int textColor = isSelfMessage() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color._333333);

        textView.setTextColor(textColor);

        int padding = DensityUtils2.dp2px(13.0F);

        textView.setPadding(padding, padding, padding, padding);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);


        // Uses scale 1 and index labels, not emoji labels.
        SpannableStringBuilder emojiSpannable = toSpannable(context);

        textView.setText(LinkifyUtil.linkify(emojiSpannable, textColor, context));
        // This movement method lets the link spans added by linkify respond to taps.
        textView.setMovementMethod(AtTextView.ClickMovementMethod.getInstance());

        bindContentLayout(holder).addView(textView);

        bindSendStatus(holder, onClickListener);
    }

    @Override
    public void bindPaintContent(PaintChatAdapter.PaintChatViewHolder holder, final Context context, View.OnClickListener onClickListener, int roomOwnerId, String highlight) {
        // The paint chat variant writes into the holder's existing text view rather than inflating
        // one.
        CharSequence emojiSpannable = toSpannable(context);
        holder.textView.setTextColor(ThemeUtils.resolveAttrFromContext(context,R.attr.words_text_color).data);

        String nickname = getSenderDisplayName(message);
        SpannableStringBuilder builder = new SpannableStringBuilder();

        //如果是房主，前面加个 房主 的标图
        boolean isRoomOwner = String.valueOf(roomOwnerId).equals(message.getSender());
        int prefixLength = 0;
        if(isRoomOwner) {
            String ownerTag = context.getResources().getString(R.string.room_owner);
            builder.append(ownerTag);
            prefixLength = ownerTag.length();
            // A badge image span covers the owner tag's characters, so the tag shows only as the
            // badge; prefixLength records how many characters it takes up.
            builder.setSpan(new ImageSpan(context,getBadgeBitmap(),ImageSpan.ALIGN_BASELINE),0,ownerTag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int nameLength = nickname.length();
        int setNameColorLength = sharedLabel.length();

        builder.append(nickname).append(sharedLabel).append(emojiSpannable);
        //设置 word 内容的字的颜色
        builder.setSpan(new ForegroundColorSpan(ThemeUtils.resolveAttrFromContext(context,R.attr.item_text_color).data), nameLength + setNameColorLength + prefixLength, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textView.setText(builder);
        holder.textView.setMovementMethod(AtTextView.ClickMovementMethod.getInstance());
        // A text message has no voice part, so the voice layout is hidden.
        holder.voiceLayout.setVisibility(View.GONE);
        bindPaintSendStatus(holder, onClickListener);
    }

    public SpannableStringBuilder toSpannable(Context ctx) {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); ++i) {
            elems.add(message.getElement(i));
        }
        return TextMessageItem.buildRichText(elems, ctx,1, false);
    }

    public TextMessageItem(String str){
        this.message = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(str);
        message.addElement(textElem);
    }

    public TextMessageItem(TIMMessageDraft draft){
        this.message = new TIMMessage();
        // Draft elements are added as they are, in draft order, with no conversion.
        for(TIMElem elem : draft.getElems()){
            message.addElement(elem);
        }

    }
    public TextMessageItem(Editable text) {
        // On API 22 and below, emoji in typed text are stored as aliases rather than raw Unicode;
        // buildRichText turns them back into Unicode for display.
        boolean decodeAddSpace = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? true : false;

        this.message = new TIMMessage();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        List<ImageSpan> spanList = sortSpans(text,spans);
        // end is the offset just past the last handled span, so each gap between spans becomes its
        // own text element.
        int end = 0;

        for (ImageSpan span : spanList) {
            int st = text.getSpanStart(span);
            int en = text.getSpanEnd(span);
            if (end < st) {
                TIMTextElem textElem = new TIMTextElem();
                String str = text.subSequence(end, st).toString();
                if(decodeAddSpace){
                    str = EmojiParser.parseToAliases(str);
                }
                textElem.setText(str);
                message.addElement(textElem);
            }
            TIMFaceElem faceElem = new TIMFaceElem();
            // The text under each image span must be face index digits, as written by
            // buildRichText's index label; anything else makes parseInt throw
            // NumberFormatException. For example, "ab" + span over "12" + "c" gives text "ab",
            // face 12, text "c".
            int index = Integer.parseInt(text.subSequence(st, en).toString());
            faceElem.setIndex(index);
            message.addElement(faceElem);
            end = en;
        }
        // Adds the text after the last span. With no spans the whole text becomes one element, and
        // an empty Editable adds no elements.
        if (end < text.length()) {
            TIMTextElem textElem = new TIMTextElem();
            String str = text.subSequence(end, text.length()).toString();
            if(decodeAddSpace){
                str = EmojiParser.parseToAliases(str);
            }
            textElem.setText(str);
            message.addElement(textElem);
        }
    }

}
