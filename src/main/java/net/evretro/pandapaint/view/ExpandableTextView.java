/*
 * Folds text to at most three lines. It measures the full text in a StaticLayout of the view's
 * inner width, cuts the third line so an ellipsis and a clickable expand word fit, and appends the
 * word as a span. Text set from outside is kept in fullText and starts out folded. The folded or
 * expanded version is written through setShownText, whose settingText flag stops setText from
 * treating it as new input. Folding is posted after setText or a width change because it needs a
 * laid-out width. Tapping the word flips expanded and folds again.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * AtTextView that folds long text to a few lines and ends it with an "expand" word; a tap on the
 * word shows the whole text (and a "collapse" word to fold it again). The words take the theme's
 * accent colour (updateExpandWordsColor on a theme change).
 */
public class ExpandableTextView extends AtTextView {

    private static final int COLLAPSED_LINES = 3;
    private static final String ELLIPSIS = "\u2026 ";

    private int expandWordsColor;
    private boolean expanded;
    private CharSequence fullText;
    private boolean settingText;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expandWordsColor = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
        // A resolved colour of 0 falls back to blue.
        if (expandWordsColor == 0) {
            expandWordsColor = Color.BLUE;
        }
    }

    public void updateExpandWordsColor(int color) {
        expandWordsColor = color;
        // Rebuilding the shown text redraws the words in the new colour. Before any text is set
        // there is nothing to rebuild.
        if (fullText != null) {
            applyFold();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only outside calls reset the fold state. The internal call from setShownText passes
        // through unchanged because settingText is set.
        if (!settingText) {
            fullText = text;
            expanded = false;
        }
        super.setText(text, type);
        // Before the first layout the width is 0, so folding waits for onSizeChanged instead.
        if (!settingText && getWidth() > 0) {
            post(this::applyFold);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change moves line breaks, so height changes, including the ones the fold
        // itself causes, don't trigger another fold.
        if (w != oldw && fullText != null) {
            post(this::applyFold);
        }
    }

    private void applyFold() {
        Layout layout = getLayout();
        if (fullText == null || layout == null) {
            return;
        }
        CharSequence shown;
        if (expanded) {
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
            sb.append(' ');
            appendWord(sb, getContext().getString(R.string.expandable_text_collapse));
            shown = sb;
        } else {
            // Measures fullText rather than the current shown text, which may already be folded.
            // Math.max keeps the width at least 1px, so a zero inner width can't break the layout.
            Layout full = new android.text.StaticLayout(fullText, getPaint(),
                    Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight()),
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            // With three lines or fewer, the full text is shown with no expand word.
            if (full.getLineCount() <= COLLAPSED_LINES) {
                setShownText(fullText);
                return;
            }
            String word = getContext().getString(R.string.expandable_text_expand);
            int lastLineStart = full.getLineStart(COLLAPSED_LINES - 1);
            int lastLineEnd = full.getLineEnd(COLLAPSED_LINES - 1);
            // This is the width left on the third line after the ellipsis and the word. For
            // example, a 300px line with a 60px suffix leaves 240px for text.
            float room = full.getWidth() - getPaint().measureText(ELLIPSIS + word);
            int end = lastLineEnd;
            // Drops characters from the end of the third line until its text fits the room. A
            // trailing newline is also dropped so the ellipsis stays on that line. The loop stops
            // at the line start if nothing fits.
            while (end > lastLineStart
                    && (getPaint().measureText(fullText, lastLineStart, end) > room || fullText.charAt(end - 1) == '\n')) {
                end--;
            }
            SpannableStringBuilder sb = new SpannableStringBuilder(fullText.subSequence(0, end));
            sb.append(ELLIPSIS);
            appendWord(sb, word);
            shown = sb;
        }
        setShownText(shown);
    }

    private void appendWord(SpannableStringBuilder sb, String word) {
        int start = sb.length();
        sb.append(word);
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                expanded = !expanded;
                applyFold();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(expandWordsColor);
                ds.setUnderlineText(false);
            }
        }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Required so that taps on the span reach onClick.
        setMovementMethod(ClickMovementMethod.getInstance());
    }

    private void setShownText(CharSequence text) {
        settingText = true;
        super.setText(text, BufferType.SPANNABLE);
        settingText = false;
    }
}
