/*
 * Mentions live as MentionSpan objects over their "@name" text. addAtContent and setAtText create
 * them, a TextWatcher checks them after every edit, and getSubmitText turns them back into JSON
 * objects. What is sent is therefore the span's stored id and name, not the visible characters.
 * Text between mentions passes through unchanged in both directions, and the number of spans
 * present in the text is the only limit on mentions.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * Input that takes "@friend" mentions: a mention shows as a coloured "@name" that is deleted as a
 * whole, and goes to the server as a {"uid":id,"name":name} object in the submit text (the form
 * AtTextView shows). Friends mentioned are kept as recent mentions.
 */
public class AtEditText extends AppCompatEditText {

    /**
     * Counted by canAdd against the spans currently in the text, so deleting a mention frees a
     * slot.
     */
    private static final int MAX_MENTIONS = 10;
    /**
     * Matches the object form getSubmitText writes, with uid before name; the lazy group stops at
     * the first quote that is followed by a closing brace.
     */
    private static final Pattern SUBMIT_MENTION = Pattern.compile("\\{\"uid\":(\\d+),\"name\":\"(.*?)\"\\}");

    /**
     * A friend that was mentioned: id, name and avatar url.
     */
    public static class Mention {
        private final int id;
        private final String name;
        private final String url;

        public Mention(int id, String name, String url) {
            this.id = id;
            this.name = name;
            this.url = url;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The colour span doubles as the mention record: its position marks the shown text and its
     * fields carry what getSubmitText sends.
     */
    private static class MentionSpan extends ForegroundColorSpan {
        final int userId;
        final String name;

        MentionSpan(int color, int userId, String name) {
            super(color);
            this.userId = userId;
            this.name = name;
        }

        String shownText() {
            return "@" + name;
        }
    }

    private final int mentionColor;
    /**
     * Set while removeBrokenMentions edits the text, because its delete fires afterTextChanged
     * again and would otherwise re-enter the loop.
     */
    private boolean fixingMentions;

    public AtEditText(Context context) {
        this(context, null);
    }

    public AtEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AtEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mentionColor = ThemeUtils.resolveAttrFromContext(context, R.attr.at_txt_color).data;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                removeBrokenMentions(s);
            }
        });
    }

    /**
     * A mention whose text was partly deleted or typed into is removed as a whole.
     */
    private void removeBrokenMentions(Editable s) {
        if (fixingMentions) {
            return;
        }
        fixingMentions = true;
        for (MentionSpan span : s.getSpans(0, s.length(), MentionSpan.class)) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // A span whose text was fully deleted collapses to an empty range and is dropped
            // without touching the text.
            if (start < 0 || end <= start) {
                s.removeSpan(span);
                continue;
            }
            // Example: after "@Ann" loses its last letter the span covers "@An", which no longer
            // equals shownText, so the remaining three characters are deleted too.
            if (!span.shownText().contentEquals(s.subSequence(start, end))) {
                s.removeSpan(span);
                s.delete(start, end);
            }
        }
        fixingMentions = false;
    }

    private MentionSpan[] sortedMentions(Spanned text) {
        MentionSpan[] spans = text.getSpans(0, text.length(), MentionSpan.class);
        // getSpans makes no promise of order, and getSubmitText copies the text between spans from
        // left to right, so the spans are sorted by start.
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        return spans;
    }

    /**
     * Whether another friend may still be mentioned.
     */
    public boolean canAdd() {
        Editable text = getText();
        return text == null || text.getSpans(0, text.length(), MentionSpan.class).length < MAX_MENTIONS;
    }

    /**
     * Puts "@name" at the cursor as a mention of the user.
     */
    public void addAtContent(int userId, String name, String avatarUrl) {
        if (!canAdd()) {
            return;
        }
        Editable text = getText();
        if (text == null) {
            return;
        }
        // getSelectionStart returns -1 when there is no selection, so both ends are clamped; a
        // selected range is replaced by the mention.
        int start = Math.max(0, getSelectionStart());
        int end = Math.max(start, getSelectionEnd());
        MentionSpan span = new MentionSpan(mentionColor, userId, name);
        SpannableStringBuilder insert = new SpannableStringBuilder(span.shownText());
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the mention out of the span;
        // the space appended next stays outside it as a separator.
        insert.setSpan(span, 0, insert.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        insert.append(' ');
        text.replace(start, end, insert);
        setSelection(Math.min(text.length(), start + insert.length()));
        // Each added friend is stored as a recent mention whether or not the text is later sent.
        PaintLocalDao.getInstance().saveMention(new Mention(userId, name, avatarUrl));
    }

    /**
     * Shows a submit text: its mention objects become "@name" mentions.
     */
    public void setAtText(String submitText) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (submitText != null) {
            Matcher matcher = SUBMIT_MENTION.matcher(submitText);
            int last = 0;
            while (matcher.find()) {
                sb.append(submitText, last, matcher.start());
                // A uid too large for an int makes Integer.parseInt throw NumberFormatException.
                MentionSpan span = new MentionSpan(mentionColor, Integer.parseInt(matcher.group(1)), matcher.group(2));
                int start = sb.length();
                sb.append(span.shownText());
                sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = matcher.end();
            }
            sb.append(submitText, last, submitText.length());
        }
        setText(sb);
        // The cursor goes to the end so typing continues after the restored text.
        setSelection(sb.length());
    }

    /**
     * The text to send: each mention as its {"uid":id,"name":name} object.
     */
    public String getSubmitText() {
        Editable text = getText();
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (MentionSpan span : sortedMentions(text)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            sb.append(text, last, start);
            JSONObject object = new JSONObject();
            try {
                // Android's JSONObject keeps insertion order, so putting uid first yields the
                // order SUBMIT_MENTION expects.
                object.put("uid", span.userId);
                object.put("name", span.name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sb.append(object.toString());
            last = end;
        }
        sb.append(text, last, text.length());
        // Trimming also drops the space addAtContent leaves after a trailing mention. Example: "hi
        // @Ann " with uid 5 becomes hi {"uid":5,"name":"Ann"}.
        return sb.toString().trim();
    }

    public void clear() {
        setText("");
    }
}
