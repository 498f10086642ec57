/*
 * A text view that draws a list of TagVo entries as one run of styled, optionally clickable chips.
 * ConvertTagVoList flattens albums, plain tags and topics into TagVo entries, giving each a type
 * and a trailing space. setTagsAndListener joins the entries' text and covers each entry's range
 * with an IconTagSpan. When asked, it also adds a ClickableSpan that opens the album or topic
 * screen or shows a toast, and sets a movement method so taps reach the spans. The attribute
 * constructor reads icon visibility, corner radius and a color from the TopicsView styleable.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.ReadAlbumActivity;
import net.evretro.pandapaint.activities.TopicDetailActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.model.TagVo;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;

public class TopicsView extends AppCompatTextView {
    private List<String> mTags;
    private int bgColor;
    private boolean showIcon;
    private int radius;

    /**
     * The two-argument constructor already calls init, so init runs twice here with the same
     * values. With null attributes the styled defaults apply: showIcon true and radius 3 px.
     */
    public TopicsView(Context context) {
        this(context, null);
        init();
    }


    /**
     * Output order is fixed: all albums (type 1), then plain tags (type 0), then topics (type 2),
     * and a null list is skipped. Each text gets a trailing space, which setTagsAndListener leaves
     * outside the span as the gap between chips.
     */
    public static ArrayList<TagVo> ConvertTagVoList(List<String> tags, ArrayList<PaintAlbum> albums, List<TopicBean.DataBean> topics) {
        ArrayList<TagVo> tagVos = new ArrayList<>();
        if (albums != null) {
            for (PaintAlbum album : albums
            ) {
                TagVo tagVo = new TagVo();
                tagVo.setType(1);
                tagVo.setTag(album.getAlbumName() + " ");
                tagVo.setLeftIconId(R.drawable.tag_pa);
                tagVo.setAlbum(album);
                tagVos.add(tagVo);
            }
        }

        if (tags != null) {
            for (String str : tags
            ) {
                TagVo tagVo = new TagVo();
                tagVo.setType(0);
                tagVo.setTag(str + " ");
                tagVo.setLeftIconId(0);
                tagVos.add(tagVo);
            }
        }

        if (topics != null) {
            for (TopicBean.DataBean topic : topics
            ) {
                TagVo tagVo = new TagVo();
                tagVo.setType(2);
                tagVo.setTag(topic.getName() + " ");
                tagVo.setTopic(topic);
                tagVo.setLeftIconId(0);
                tagVos.add(tagVo);
            }
        }
        return tagVos;
    }

    /**
     * 添加点击事件
     *
     * @param spanableInfo
     * @param start
     * @param end
     */
    public void addOnclickListener(
            SpannableStringBuilder spanableInfo, int start, int end, final TagVo tagVo) {
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Type 1 opens the album and type 2 opens the topic detail with flag 1; plain tags
                // only show a toast.
                if (tagVo.getType() == 1) {
                    ReadAlbumActivity.launch(view.getContext(), tagVo.getAlbum());
                } else if (tagVo.getType() == 2) {
                    TopicDetailActivity.start(view.getContext(), tagVo.getTopic(), 1);
                } else
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without the call to super, the link color and underline are not applied, so the
                // IconTagSpan alone sets the look.
                ds.setUnderlineText(false); // 去掉下划线
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void init() {
        // Adds 20sp, converted to px, of extra line spacing; the transparent highlight stops a
        // tapped span from flashing a background.
        setLineSpacing(AndroidUtils.spToPx(20.0F), 1f);
        setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * 设置话题内容, 自动加上了标签样式
     *
     * @param tags
     */
    @SuppressWarnings("ConstantConditions")
    public void setTagsAndListener(List<TagVo> tags, boolean addOnClickListener) {
        // A null list throws, while an empty list gives empty text and an empty mTags.
        if (null == tags) {
            throw new RuntimeException(StringDecoder.decode(""));
        }
        // Only type 0 texts are kept, trailing space included.
        List<String> plainTags = new ArrayList<>(); // 存放标签
        StringBuilder tagsContent = new StringBuilder(); // 存放所有内容
        for (TagVo tag : tags) {
            if (tag.getType() == 0)
                plainTags.add(tag.getTag());
            tagsContent.append(tag.getTag());
        }

        int txtColor0 = getContext().getResources().getColor(R.color.tag_txt_color0);
        int txtColor1 = getContext().getResources().getColor(R.color.tag_txt_color1);
        int tagBgColor = getContext().getResources().getColor(R.color.tag_bg_color);


        SpannableStringBuilder spanableInfo = new SpannableStringBuilder(tagsContent);

        //为每个标签加上样式
        int index = 0;
        // index is the running end offset of the joined text. With tags cat and dog (4 chars each
        // with their spaces), the spans cover 0 to 3 and 4 to 7, end exclusive, so each space at 3
        // and 7 stays unstyled.
        for (int i = 0; i < tags.size(); i++) {
            TagVo tagVo = tags.get(i);
            int temp = tags.get(i).getTag().length(); // 当前标签内容字数
            index = index + temp;
            // Albums use txtColor0; topics add the boutique drawable on the right when flagged;
            // everything else gets txtColor1 and no right icon.
            if (1 == tags.get(i).getType()) {
                IconTagSpan span = new IconTagSpan(getContext(), txtColor0, radius, txtColor0,
                        tagVo.getLeftIconId(),
                        0,
                        showIcon,
                        tagBgColor);
                spanableInfo.setSpan(span, index - temp, index - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (addOnClickListener)
                    addOnclickListener(spanableInfo, index - temp, index - 1, tagVo);
            } else if (2 == tags.get(i).getType()) {
                // getTopic must be non-null for type 2, which entries from ConvertTagVoList
                // satisfy.
                IconTagSpan span = new IconTagSpan(getContext(), txtColor1, radius, txtColor1,
                        tagVo.getLeftIconId(),
                        tags.get(i).getTopic().isIsBoutique() ? R.drawable.topic_boutique : 0,
                        showIcon,
                        tagBgColor);
                spanableInfo.setSpan(span, index - temp, index - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (addOnClickListener)
                    addOnclickListener(spanableInfo, index - temp, index - 1, tagVo);
            } else {

                IconTagSpan span = new IconTagSpan(getContext(), txtColor1, radius, txtColor1,
                        tagVo.getLeftIconId(),
                        0,
                        showIcon,
                        tagBgColor);
                spanableInfo.setSpan(span, index - temp, index - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                if (addOnClickListener)
                    addOnclickListener(spanableInfo, index - temp, index - 1, tagVo);
            }
        }

        setText(spanableInfo);
        //必须设置ClickMoveMentMethod，否则ClickableSpan的点击不会响应
        setMovementMethod(AtTextView.ClickMovementMethod.getInstance());

        // mTags is replaced only after the text is set, so a throw above leaves the previous list.
        mTags = plainTags;
    }

    public TopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read by styleable index: 0 is the radius (default 3 px), 1 is showIcon
        // (default true), 2 is the color (default colorAccent); recycle releases the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopicsView);
        showIcon = a.getBoolean(1, true);
        radius = a.getDimensionPixelSize(0, 3);
        bgColor = a.getColor(2, getResources().getColor(R.color.colorAccent));
        a.recycle();
    }
}
