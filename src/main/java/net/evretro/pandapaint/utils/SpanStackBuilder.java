/*
 * Builds styled text by nesting spans as a stack. pushSpan records the current length as a span's
 * start, and popSpan closes the most recent span at the current end. build closes any spans still
 * open and returns the underlying builder itself.
 */
package net.evretro.pandapaint.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayDeque;
import java.util.Deque;

public class SpanStackBuilder {
    private final SpannableStringBuilder builder;
    private final Deque<SpanMark> spanStack;

    public SpanStackBuilder() {
        builder = new SpannableStringBuilder();
        spanStack = new ArrayDeque<>();
    }

    public SpanStackBuilder append(String text) {
        builder.append(text);
        return this;
    }

    public CharSequence build() {
        while (!spanStack.isEmpty()) {
            popSpan();
        }
        return builder;
    }

    public SpanStackBuilder popSpan() {
        // Spans close last-in, first-out, and popping with none open throws
        // NoSuchElementException. pushSpan(bold), append("ab"), pushSpan(italic), append("c"),
        // popSpan() and build() give italic on 2..3 and bold on 0..3.
        SpanMark openSpan = spanStack.removeLast();
        builder.setSpan(openSpan.span, openSpan.start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanStackBuilder pushSpan(Object span) {
        spanStack.addLast(new SpanMark(builder.length(), span));
        return this;
    }

    /**
     * Keeps track of a span and where it starts in the underlying builder
     */
    private static final class SpanMark {
        final int start;
        final Object span;

        public SpanMark(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
