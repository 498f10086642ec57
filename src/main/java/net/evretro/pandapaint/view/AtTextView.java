/*
 * Renders comment text in which mention tokens matched by a regular expression become coloured,
 * optionally clickable names that open a user's page, and renders gift messages with a remote gift
 * image and a clickable sender name. setAtText scans the raw text and rebuilds it with each token
 * replaced by a display name, recording where each name lands. It then layers click spans and
 * links over a SpannableStringBuilder before setting it as the text. The clickParent flag chooses
 * between the nested ClickMovementMethod, which also hands touches to ancestor views, and the
 * stock LinkMovementMethod.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.Dictionary;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.GiftComment;
import net.evretro.pandapaint.model.result.GiftsTable;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.LinkifyUtil;
import net.evretro.pandapaint.utils.ResourceHelper;

public class AtTextView extends AppCompatTextView {

    private static final String atRegStr = StringDecoder.decode("");

    public AtTextView(Context context) {
        super(context);
    }

    public AtTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AtTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read only when setAtText runs. It defaults to true, so taps that miss a link reach ancestor
     * views unless setClickParent(false) is called before the text is set.
     */
    private boolean clickParent = true;
    /**
     * Matches a whole mention token. setAtText cuts the user id and the name out of each match at
     * fixed character offsets, so the token layout this pattern accepts and those offsets must
     * change together.
     */
    private Pattern atPattern = Pattern.compile(StringDecoder.decode(""));

    /**
     * Shorthand for formatted, clickable mentions with no truncation and no leading prefix.
     */
    public void setAtText(String text) {
        setAtText(text, true);
    }

    public void setClickParent(boolean b) {
        clickParent = b;
    }

    /**
     * Passes no sender name, so the message gets no clickable prefix and the user id 0 is never
     * used.
     */
    public void setGiftText(String text) {
        setGiftText(text, null, 0);
    }

    public void setAtText(String text, boolean formatLink) {
        setAtText(text, formatLink, false);
    }

    /**
     * text is either JSON for a GiftComment (a gift id plus optional words) or a bare integer gift
     * id. Anything else shows the gift format with an empty id. A non-empty name is prepended with
     * a separator and later made clickable.
     */
    public void setGiftText(String text, String name, int userId) {
        String prefix;
        if (!TextUtils.isEmpty(name)) {
            prefix = name + StringDecoder.decode("");
        } else {
            prefix = "";
        }
        String giftFormat = ResourceHelper.getString(R.string.give_gift_comment);
        String words = "";
        // The integer fallback runs only when JSON parsing yields null; for example "12" becomes
        // gift id 12 with no words.
        GiftComment comment = JsonUtils.parseObject(GiftComment.class, text);
        int id;
        if (comment == null) {
            try {
                id = Integer.parseInt(text);
            } catch (Exception e) {
                // Neither JSON nor an integer, so there is no dictionary lookup and no image span.
                formatGiftText(prefix + String.format(giftFormat, ""), userId, name);
                return;
            }
        } else {
            id = comment.getGiftId();
            words = comment.getWords();
        }
        String giftText = prefix + String.format(giftFormat, id);
        if (!TextUtils.isEmpty(words)) {
            giftText += String.format(ResourceHelper.getString(R.string.gift_words), words);
        }

        // The image span is added only when the dictionary knows this gift id; otherwise the plain
        // text is shown.
        GiftsTable.GiftItem item = Dictionary.DictionaryStore.getGiftItem(id);
        if (item != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(giftText);
            // The RemoteImageSpan covers exactly one character, the first occurrence of a decoded
            // marker inside giftText, and it is drawn in that character's place.
            builder.setSpan(new RemoteImageSpan(getContext(), item.getPicSmallUrl(), this)
                    , giftText.indexOf(StringDecoder.decode("")), giftText.indexOf(StringDecoder.decode("")) + 1
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            formatGiftText(builder, userId, name);
        } else {
            formatGiftText(giftText, userId, name);
        }
    }

    /**
     * An empty name gives plain text. Otherwise the first name.length() characters, which
     * setGiftText filled with the name, get a coloured span that opens userId's page. Only a
     * String or a SpannableStringBuilder is handled; any other CharSequence leaves the current
     * text unchanged.
     */
    private void formatGiftText(final CharSequence giftText, final int userId, final String name) {
        if (TextUtils.isEmpty(name)) {
            setText(giftText);
        } else {
            SpannableStringBuilder builder = null;
            if (giftText instanceof String) {
                builder = new SpannableStringBuilder(giftText);
            } else if (giftText instanceof SpannableStringBuilder) {
                builder = (SpannableStringBuilder) giftText;
            }
            if (builder != null) {
                // Resolved from a theme attribute so the name colour follows the active theme.
                final int atTxtColor = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.at_txt_color).data;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FansHelper.openUserCenter(getContext(), userId);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drops the default link underline and paints the span in the theme's
                        // mention colour.
                        ds.setUnderlineText(false);
                        ds.setColor(atTxtColor);
                    }
                };
                builder.setSpan(clickableSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(builder);
                // A movement method is what lets ClickableSpan receive taps. This path always uses
                // ClickMovementMethod, whatever clickParent holds.
                setMovementMethod(ClickMovementMethod.getInstance());
            }
        }
    }

    public void setAtText(String text, boolean formatLink, boolean formatText) {
        setAtText(text, formatLink, formatText, false, null);
    }

    public void setAtText(String text, boolean formatLink, SpannableStringBuilder prefixBuilder) {
        setAtText(text, formatLink, false, false, prefixBuilder);
    }

    /**
     * With hidePrefixForFirstMention true, only the first mention is shown without the decoded
     * prefix before its name.
     */
    public void setAtText(String text, boolean formatLink, boolean formatText, boolean hidePrefixForFirstMention) {
        setAtText(text, formatLink, formatText, hidePrefixForFirstMention, null);
    }

    /**
     * Null or empty text clears the view and returns before any movement method is set. Otherwise
     * the flow is: collect mentions, rebuild the string, add spans or truncate, linkify, then set
     * the movement method and the text.
     */
    public void setAtText(String text, boolean formatLink, boolean formatText
            , boolean hidePrefixForFirstMention, SpannableStringBuilder prefixBuilder) {
        String result = "";
        if (TextUtils.isEmpty(text)) {
            setText("");
            return;
        }
        final int atTxtColor = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.at_txt_color).data;
        Matcher matcher = atPattern.matcher(text);
        List<AtMention> mentionList = new ArrayList<>();
        // Matches arrive in order and do not overlap. Each one becomes an AtMention holding its
        // offsets in the raw text.
        while (matcher.find()) {
            String atMention = matcher.group();
            int splitIndex = atMention.indexOf(StringDecoder.decode(""));
            int userId = 0;
            try {
                // The id is read from offset 7 up to the separator. If parsing fails it stays 0,
                // so the name is still shown but its span opens user 0's page.
                userId = Integer.parseInt(atMention.substring(7, splitIndex));
            } catch (Exception ignored) {
            }
            // The name runs from 9 characters past the separator's start to 2 characters before
            // the end of the match.
            String atUserName = atMention.substring(splitIndex + 9, atMention.length() - 2);
            AtMention mention = new AtMention(userId, atUserName, matcher.start(), matcher.end());
            mentionList.add(mention);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int prefixLength = 0;
        if (prefixBuilder != null) {
            builder.append(prefixBuilder);
            // Mention offsets are measured within result alone, so every span is later shifted by
            // the prefix's length.
            prefixLength = prefixBuilder.toString().length();
        }
        if (mentionList.size() > 0) {
            List<Integer> mentionStartList = new ArrayList<>();
            List<Integer> mentionEndList = new ArrayList<>();
            int preEndIndex = 0;
            int index = 0;
            // Copies the text between tokens and replaces each token with the prefix plus the
            // name. Example: "hi " followed by a token whose name is "Ann", with a prefix of
            // length p, gives a start of 3 and an end of 3+p+3 in result.
            for (AtMention mention : mentionList) {
                if (mention.start > preEndIndex) {
                    result += text.substring(preEndIndex, mention.start);
                }
                mentionStartList.add(result.length());
                if (!hidePrefixForFirstMention || index > 0) {
                    result += StringDecoder.decode("") + mention.name;
                } else {
                    result += mention.name;
                }
                mentionEndList.add(result.length());
                preEndIndex = mention.end;
                index++;
            }
            // Appends any text that follows the last token.
            if (text.length() > preEndIndex) {
                result += text.substring(preEndIndex, text.length());
            }

            // When links are formatted, formatText is ignored and the full result is kept.
            if (formatLink) {
                builder.append(result);
                for (int i = 0; i < mentionStartList.size(); i++) {
                    int spanStart = mentionStartList.get(i) + prefixLength;
                    int spanEnd = mentionEndList.get(i) + prefixLength;
                    int finalI = i;
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // finalI is captured so each span opens its own mention's user rather
                            // than the last one's.
                            FansHelper.openUserCenter(getContext(), mentionList.get(finalI).userId);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                            ds.setColor(atTxtColor);
                        }
                    };
                    builder.setSpan(clickableSpan, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // No click spans are added on this path. Names are still shown but can't be
                // tapped, and the text is optionally truncated.
                builder.append(formatText ? formatText(result) : result);
            }
        } else {
            //no mention
            builder.append(formatText ? formatText(text) : text);
        }
        // Runs over the whole builder, prefix included, after the mention spans are in place.
        LinkifyUtil.linkify(builder, atTxtColor, getContext());
        // The movement method is set before setText so the spans are tappable as soon as they are
        // shown.
        if (clickParent) {
            setMovementMethod(ClickMovementMethod.getInstance());
        } else {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(builder);
    }

    /**
     * Keeps only the text before the first newline when that newline is neither the first nor the
     * last character, then cuts to 15 characters plus a decoded suffix. Example: "abc\ndef"
     * becomes "abc", "\nabc" passes the first step unchanged, and a 20-character line becomes its
     * first 15 characters plus the suffix.
     */
    private String formatText(String text) {

        int index = text.indexOf('\n');
        if (index > 0 && index < text.length() - 1) {
            text = text.substring(0, index);
        }

        if (text.length() > 15) {
            text = text.substring(0, 15) + StringDecoder.decode("");
        }
        return text;
    }

    /**
     * start and end come from Matcher.start() and end() on the raw text, with end exclusive, and
     * are used to copy the text between tokens.
     */
    public static class AtMention {
        public int userId;
        public String name;
        public int start;
        public int end;

        public AtMention(int userId, String name, int start, int end) {
            this.userId = userId;
            this.name = name;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * A single instance is shared by every widget using it, so lastDownTime is shared too: a DOWN
     * on one view resets the tap timer for all of them.
     */
    public static class ClickMovementMethod extends LinkMovementMethod {

        private long lastDownTime = 0;

        private static ClickMovementMethod sInstance;

        public static ClickMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new ClickMovementMethod();
            }

            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only DOWN and UP are checked against links. Other actions go straight to the
            // ancestor forwarding below.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_DOWN) {
                    lastDownTime = System.currentTimeMillis();
                }

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts touch coordinates into layout space by removing padding and adding
                // scroll, then maps them to a line and a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] links = buffer.getSpans(off, off,
                        ClickableSpan.class);

                // When several spans cover the offset, the first one returned is used.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // An UP counts as a tap only within 500 ms of the last DOWN. Example: DOWN
                        // at 1000 and UP at 1400 clicks and returns true; an UP at 1600 does not
                        // click and falls through to forwarding.
                        if (System.currentTimeMillis() - lastDownTime < 500) {
                            links[0].onClick(widget);
                            return true;
                        }
                    } else {
                        // A DOWN on a link highlights the link's range through the selection.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }
                } else {
                    // A touch that misses every link clears the highlight.
                    Selection.removeSelection(buffer);
                }
            }

            // The event is offered to each ancestor ViewGroup's onTouchEvent in turn, walking
            // upward and stopping at the first that returns true. The superclass handler runs only
            // if no ancestor consumed it, and this includes DOWN on a link.
            boolean result = false;
            View tempView = widget;
            while (!result && tempView.getParent() != null && tempView.getParent() instanceof ViewGroup) {
                ViewGroup tempViewGroup = (ViewGroup) tempView.getParent();
                result = tempViewGroup.onTouchEvent(event);
                tempView = tempViewGroup;
            }
            return result || super.onTouchEvent(widget, buffer, event);
        }
    }

    public void setAtSpanClickListener(AtSpanClickListener clickListener) {
    }

    public interface AtSpanClickListener {
    }
}
