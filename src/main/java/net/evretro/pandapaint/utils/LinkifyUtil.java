/*
 * Finds links in text with a decoded regular expression and turns each match into a tappable,
 * coloured, underlined span. The pattern is compiled on the first call and reused after that. A
 * tap sends the URL to DeepLinkHandler when the given context is an Activity, and otherwise opens
 * it in WebViewActivity.
 */
package net.evretro.pandapaint.utils;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.WebViewActivity;
import net.evretro.pandapaint.database.DeepLinkHandler;

public class LinkifyUtil {

    private static final String regex = StringDecoder.decode("");
    private static Pattern pattern;

    public static SpannableStringBuilder linkify(CharSequence origText, final int linkColor, final Context context) {
        // Compiled lazily into a static field that is checked without any locking.
        if (pattern == null) {
            pattern = Pattern.compile(regex);
        }
        SpannableStringBuilder sSpannableStringBuilder;
        // A SpannableStringBuilder input is marked in place and returned as the same object, so
        // the caller's text gains the spans. Any other input is copied first.
        if (origText instanceof SpannableStringBuilder) {
            sSpannableStringBuilder = (SpannableStringBuilder) origText;
        } else {
            sSpannableStringBuilder = new SpannableStringBuilder(origText);
        }
        // Matching runs on origText, whose characters are the same as the builder's, so the match
        // offsets index the builder directly.
        Matcher matcher = pattern.matcher(origText);
        while (matcher.find()) {
            String link = matcher.group();
            // A match that lacks a decoded marker gets a decoded prefix before it is used as the
            // target. The span still covers only the matched characters, so the visible text does
            // not change.
            if (!link.contains(StringDecoder.decode(""))) {
                link = StringDecoder.decode("") + link;
            }
            // Copied into a final local so that each span captures its own URL.
            final String url = link;
            sSpannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        DeepLinkHandler.handleUriString((Activity) context, url, "");
                    } else {
                        WebViewActivity.launch(context, "", url);
                    }
                }

                // Sets linkColor and an underline without calling super, so the paint's default
                // link colour is never applied first.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sSpannableStringBuilder;
    }
}
