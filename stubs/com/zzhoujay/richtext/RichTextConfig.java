// Stands in for RichText (com.zzhoujay.richtext, not served): HTML shown in a TextView, with its images loaded and its
// links clickable.
// RichTextConfig.RichTextConfigBuild sets the link listener and renders the HTML into a TextView: images show as
// placeholders, are fetched (URL or file, cached on disk) off the main thread, scaled to the view's width and put in.
package com.zzhoujay.richtext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RichTextConfig {

    public static class RichTextConfigBuild {
        private final String html;
        private OnUrlClickListener urlClick;

        RichTextConfigBuild(String html) {
            this.html = html;
        }

        public RichTextConfigBuild urlClick(OnUrlClickListener listener) {
            urlClick = listener;
            return this;
        }

        public void into(final TextView textView) {
            final Handler main = new Handler(Looper.getMainLooper());
            final Context context = textView.getContext();
            Html.ImageGetter getter = source -> {
                final ImageHolder holder = new ImageHolder();
                holder.setBounds(0, 0, 1, 1);
                RichText.loader.execute(() -> {
                    Bitmap bitmap = fetch(context, source);
                    if (bitmap == null) {
                        return;
                    }
                    synchronized (RichText.loaded) {
                        RichText.loaded.add(bitmap);
                    }
                    main.post(() -> {
                        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                        if (width <= 0) {
                            width = bitmap.getWidth();
                        }
                        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
                        holder.drawable = new BitmapDrawable(context.getResources(), bitmap);
                        holder.drawable.setBounds(0, 0, width, height);
                        holder.setBounds(0, 0, width, height);
                        textView.setText(textView.getText());
                    });
                });
                return holder;
            };
            Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, null);
            SpannableStringBuilder text = new SpannableStringBuilder(spanned);
            for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = span.getURL();
                        if (urlClick == null || !urlClick.urlClicked(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // When no app can open the link, startActivity throws here; Android's
                            // URLSpan.onClick, which this span replaces, catches that and only
                            // logs a warning.
                            widget.getContext().startActivity(intent);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /** The image at source (a URL, or a local path), from the disk cache when it is there. */
        private static Bitmap fetch(Context context, String source) {
            try {
                if (source == null) {
                    return null;
                }
                if (!source.startsWith("http://") && !source.startsWith("https://")) {
                    String path = source.startsWith("file://") ? Uri.parse(source).getPath() : source;
                    return BitmapFactory.decodeFile(path);
                }
                File cached = new File(RichText.cacheDir(context), Integer.toHexString(source.hashCode()));
                if (!cached.exists()) {
                    HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(cached)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
                return BitmapFactory.decodeFile(cached.getPath());
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** Stands in the text for an image until it is loaded. */
    static class ImageHolder extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
