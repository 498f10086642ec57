/*
 * Keeps typed styles, toolbar state and HTML in step. A TextWatcher applies every checked
 * SpanToggle to each newly inserted range, and onSelectionChanged sets the toggles from the spans
 * under the cursor. toHtml and parseHtml convert between spans and HTML. setFixedToolbar must be
 * called before styling and button sync happen, though editing and HTML conversion work without
 * it. The applyingStyles flag is shared by the watcher and the picture loader, so text changes
 * made by this code are not styled as typing. parseHtml also serves AreTextView, so changes to it
 * affect both the editor and the viewer.
 */
package net.evretro.pandapaint.utils.are;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.evretro.pandapaint.utils.are.spans.AreBoldSpan;
import net.evretro.pandapaint.utils.are.spans.AreImageSpan;
import net.evretro.pandapaint.utils.are.spans.AreItalicSpan;
import net.evretro.pandapaint.utils.are.spans.AreUnderlineSpan;
import net.evretro.pandapaint.utils.are.spans.PlainTextProvider;
import net.evretro.pandapaint.utils.are.toolbar.SpanToggle;
import net.evretro.pandapaint.utils.are.toolbar.SpanToggleTarget;
import net.evretro.pandapaint.utils.are.toolbar.ToggleStyle;

/**
 * The rich text editor of a drawing idea's content: bold, italic and underline (switched on the
 * ARE_Toolbar, applied to the selection and to what is typed next), pictures and video cards.
 * The content goes in and out as HTML.
 */
public class AREditText extends AppCompatEditText {

    /**
     * Null until setFixedToolbar; the watcher and onSelectionChanged both return early while it is
     * unset.
     */
    private ARE_Toolbar toolbar;
    /**
     * getRatioMap returns this same map rather than a copy, so callers see and change its entries
     * directly.
     */
    private final Map<String, String> ratioMap = new HashMap<>();
    /**
     * True while this code itself changes the text. afterTextChanged returns at once while it is
     * set, which stops applySpan or setText from restarting the styling pass.
     */
    private boolean applyingStyles;

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            private int insertStart;
            private int insertEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the inserted range: typing two characters at offset 5 gives start 5 and
                // count 2, so 5..7 is styled. A pure deletion has count 0, which leaves insertEnd
                // equal to insertStart, and afterTextChanged skips it.
                insertStart = start;
                insertEnd = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 新输入的文字带上当前打开的样式
                if (applyingStyles || toolbar == null || insertEnd <= insertStart) {
                    return;
                }
                applyingStyles = true;
                for (SpanToggleTarget target : toolbar.getStylesList()) {
                    if (target instanceof SpanToggle && target.isChecked()) {
                        // Only SpanToggle targets are styled, so buttons such as the picture
                        // button are skipped. The end is clamped in case the text is shorter than
                        // the recorded range by the time this runs.
                        target.applySpan(s, insertStart, Math.min(insertEnd, s.length()));
                    }
                }
                applyingStyles = false;
            }
        });
    }

    public void setFixedToolbar(ARE_Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Runs on every cursor move and returns early before a toolbar is set or while there is no
        // editable text yet.
        if (toolbar == null || getEditableText() == null) {
            return;
        }
        // 光标处文字的样式反映到工具条按钮
        for (SpanToggleTarget target : toolbar.getStylesList()) {
            if (target instanceof SpanToggle) {
                // Only the selection start is checked, so for a range selection the buttons
                // reflect the style at its first position.
                boolean on = ((SpanToggle<?>) target).hasSpanAt(getEditableText(), selStart);
                target.setChecked(on);
                // Both the toggle's checked flag and the button's look change, so the next typed
                // text follows what the buttons show.
                ToggleStyle.updateCheckedState(target, on);
            }
        }
    }

    /**
     * Width to height ratio of a picture or video cover, by its key (path or URL).
     */
    public void setThumbWHRatio(String key, String ratio) {
        // A second ratio for the same key replaces the first.
        ratioMap.put(key, ratio);
    }

    public Map<String, String> getRatioMap() {
        return ratioMap;
    }

    public String getHtml() {
        return toHtml(getEditableText());
    }

    public void fromHtml(String html) {
        // parseHtml turns the parsed styles into the editor's own span classes before the text is
        // set.
        setText(parseHtml(this, html));
    }

    /**
     * HTML of rich text; video cards write their own markup.
     */
    static String toHtml(Spanned text) {
        // Null or empty text gives the empty string.
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        int last = 0;
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        // Spans are sorted by start so that text chunks and card markup are appended in text
        // order.
        java.util.Arrays.sort(images, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        for (ImageSpan span : images) {
            // Image spans that do not provide their own text stay inside the chunks that
            // Html.toHtml writes. Example: "ab", a card at 2..3, then "cd" gives toHtml("ab") +
            // card text + toHtml("cd").
            if (!(span instanceof PlainTextProvider)) {
                continue;
            }
            int start = text.getSpanStart(span);
            if (start > last) {
                html.append(Html.toHtml((Spanned) text.subSequence(last, start), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
            }
            html.append(((PlainTextProvider) span).toPlainText());
            // The characters a provider span covers are replaced by its own text, so the next
            // chunk starts after its end.
            last = text.getSpanEnd(span);
        }
        if (last < text.length()) {
            html.append(Html.toHtml((Spanned) text.subSequence(last, text.length()), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE));
        }
        return html.toString();
    }

    /**
     * Rich text of HTML for a text view: styles become the editor's spans, pictures are loaded
     * (local files at once, URLs by Glide) and sized to the view's width.
     */
    static Spanned parseHtml(final TextView view, String html) {
        // Null gives empty text; an empty string still goes through Html.fromHtml.
        if (html == null) {
            return new SpannableStringBuilder();
        }
        final Context context = view.getContext();
        Html.ImageGetter getter = source -> {
            // Each picture starts as a transparent 1×1 drawable at level 0. setLoaded later adds
            // the picture at level 1 and switches to it, so the span keeps the same drawable
            // object while its content changes.
            final LevelListDrawable holder = new LevelListDrawable();
            Drawable empty = new ColorDrawable(0);
            holder.addLevel(0, 0, empty);
            holder.setBounds(0, 0, 1, 1);
            if (source == null) {
                return holder;
            }
            // A source that exists as a file is decoded at once on this thread; if decoding fails,
            // the 1×1 placeholder remains. Any other source is handed to Glide.
            File file = new File(source);
            if (file.exists()) {
                Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(source);
                if (bitmap != null) {
                    setLoaded(view, holder, new BitmapDrawable(context.getResources(), bitmap));
                }
            } else {
                // The no-argument CustomTarget requests the original size, and setLoaded then fits
                // the bounds to the view.
                Glide.with(context).asBitmap().load(source).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        setLoaded(view, holder, new BitmapDrawable(context.getResources(), resource));
                        if (view instanceof AREditText) {
                            AREditText editor = (AREditText) view;
                            int selStart = editor.getSelectionStart();
                            int selEnd = editor.getSelectionEnd();
                            boolean wasApplying = editor.applyingStyles;
                            editor.applyingStyles = true;
                            // Setting the same text again makes the view lay out the new drawable
                            // bounds. The flag is raised so the watcher does not style the whole
                            // re-set text, and its old value is restored because this may run
                            // while it is already set.
                            editor.setText(editor.getText());
                            editor.applyingStyles = wasApplying;
                            // setText moves the cursor, so the earlier selection is put back; a
                            // start of -1 means there was none.
                            if (selStart >= 0 && selEnd >= 0) {
                                editor.setSelection(selStart, selEnd);
                            }
                        } else {
                            view.setText(view.getText());
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
            return holder;
        };
        Spanned parsed = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, null);
        SpannableStringBuilder sb = new SpannableStringBuilder(parsed);
        for (Object span : sb.getSpans(0, sb.length(), Object.class)) {
            Object replacement = null;
            // A StyleSpan that is neither BOLD nor ITALIC, for example BOLD_ITALIC, gets no
            // replacement and stays as the framework span.
            if (span instanceof StyleSpan && !(span instanceof AreBoldSpan) && !(span instanceof AreItalicSpan)) {
                int style = ((StyleSpan) span).getStyle();
                replacement = style == Typeface.BOLD ? new AreBoldSpan() : style == Typeface.ITALIC ? new AreItalicSpan() : null;
            } else if (span instanceof UnderlineSpan && !(span instanceof AreUnderlineSpan)) {
                replacement = new AreUnderlineSpan();
            } else if (span instanceof ImageSpan && !(span instanceof AreImageSpan)) {
                ImageSpan image = (ImageSpan) span;
                // The new span keeps the getter's placeholder drawable, so a Glide load that
                // finishes later still updates what this span draws. Every parsed image becomes a
                // PICTURE.
                replacement = new AreImageSpan(image.getDrawable(), image.getSource(), AreImageSpan.ImageType.PICTURE);
            }
            if (replacement != null) {
                int start = sb.getSpanStart(span);
                int end = sb.getSpanEnd(span);
                int flags = sb.getSpanFlags(span);
                // The replacement takes the same start, end and flags; for example "<b>x</b>"
                // turns StyleSpan(BOLD) over 0..1 into AreBoldSpan over 0..1.
                sb.removeSpan(span);
                sb.setSpan(replacement, start, end, flags);
            }
        }
        return sb;
    }

    private static void setLoaded(TextView view, LevelListDrawable holder, Drawable drawable) {
        // The width is the content width; before layout the view width is 0, so the screen width
        // is used instead.
        int maxWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (maxWidth <= 0) {
            maxWidth = ViewUtils.getScreenSize(view.getContext())[0];
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Only wider pictures shrink, keeping the aspect ratio: 1080×1440 in a 720 content width
        // becomes 720×960. Smaller pictures keep their intrinsic size.
        if (w > maxWidth && w > 0) {
            h = h * maxWidth / w;
            w = maxWidth;
        }
        holder.addLevel(1, 1, drawable);
        holder.setBounds(0, 0, w, h);
        holder.setLevel(1);
    }
}
