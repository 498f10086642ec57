/*
 * Renders a shareable bitmap in one pass. First the caller builds a Drawer with the work image,
 * its target size and two flags. Then it calls the setters, then draw, then reads the result with
 * getBitmap. draw works out the card height from the text and link before it creates the bitmap,
 * because the bitmap's height is the work height plus that card. Setters called after draw have no
 * effect until draw runs again, and getBitmap returns null before the first draw.
 */
package net.evretro.pandapaint.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * The picture a work is shared as: the work on top and, below it, a white card with the
 * author's avatar and name, the tags and the text of the work, and the work's link.
 */
public class SharePoster {

    /**
     * All sizes in draw come from the poster width, so the layout looks the same at any
     * resolution.
     */
    public static class Drawer {

        private final Bitmap work;
        private final int width;
        private final int height;
        private final boolean drawInfo;
        private final boolean drawWatermark;

        private String link;
        private Bitmap avatar;
        private String authorName;
        private String tags;
        private String content;
        private String watermark;
        /**
         * Replaced by a new bitmap on each draw call.
         */
        private Bitmap poster;

        /**
         * @param drawInfo      draw the card with author, text and link below the work
         * @param drawWatermark draw the watermark text over the work's bottom right corner
         */
        public Drawer(Bitmap work, int width, int height, boolean drawInfo, boolean drawWatermark) {
            this.work = work;
            this.width = width;
            this.height = height;
            this.drawInfo = drawInfo;
            this.drawWatermark = drawWatermark;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setAuthor(Bitmap avatar, String name) {
            this.avatar = avatar;
            this.authorName = name;
        }

        public void setTagsAndContent(String tags, String content) {
            this.tags = tags;
            this.content = content;
        }

        public void setWatermark(String watermark) {
            this.watermark = watermark;
        }

        public Bitmap getBitmap() {
            return poster;
        }

        public void draw() {
            // Example: width 1080 gives unit 27, padding 54, avatar 108, and text sizes of about
            // 43.2 for the name, 35.1 for the body and 29.7 for the link; the max keeps unit at
            // least 1 for widths under 40.
            int unit = Math.max(1, width / 40);
            int padding = unit * 2;
            TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            namePaint.setColor(Color.BLACK);
            namePaint.setTextSize(unit * 1.6f);
            namePaint.setFakeBoldText(true);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextSize(unit * 1.3f);
            TextPaint linkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            linkPaint.setColor(Color.GRAY);
            linkPaint.setTextSize(unit * 1.1f);

            // The body text and the ellipsized link are both wrapped to this width, the poster
            // width minus padding on both sides.
            int textWidth = width - padding * 2;
            StaticLayout textLayout = null;
            int avatarSize = unit * 4;
            int infoHeight = 0;
            if (drawInfo) {
                // Tags come first and the content on the next line; if only one is set, no newline
                // is added, and if neither is set no text layout is made.
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(tags)) {
                    sb.append(tags);
                }
                if (!TextUtils.isEmpty(content)) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(content);
                }
                if (sb.length() > 0) {
                    textLayout = new StaticLayout(sb, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
                }
                // Card height is padding, avatar row and padding, plus the text block and padding
                // if present, plus 1.5 link text sizes and padding if there is a link. With unit
                // 27 and only a link, that is 54+108+54+44+54 = 314.
                infoHeight = padding + avatarSize + padding
                        + (textLayout == null ? 0 : textLayout.getHeight() + padding)
                        + (TextUtils.isEmpty(link) ? 0 : (int) (linkPaint.getTextSize() * 1.5f) + padding);
            }

            poster = Bitmap.createBitmap(width, height + infoHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(poster);
            canvas.drawColor(Color.WHITE);
            // A null source rect scales the whole work to exactly width by height, whatever the
            // work's own size.
            canvas.drawBitmap(work, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

            // The watermark is right-aligned so its end sits padding from the right edge, with its
            // baseline padding above the bottom of the work area.
            if (drawWatermark && !TextUtils.isEmpty(watermark)) {
                TextPaint markPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                markPaint.setColor(Color.WHITE);
                markPaint.setAlpha(200);
                markPaint.setTextSize(unit * 1.2f);
                markPaint.setShadowLayer(2, 1, 1, Color.argb(120, 0, 0, 0));
                String text = "@" + watermark;
                canvas.drawText(text, width - padding - markPaint.measureText(text), height - padding, markPaint);
            }

            // Without the card the poster is just the work, plus the watermark if one was drawn.
            if (!drawInfo) {
                return;
            }
            int y = height + padding;
            if (avatar != null) {
                Paint avatarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // Scales by the shorter side so the avatar covers the whole circle; for example a
                // 200x300 avatar with avatarSize 108 gets scale 0.54, and the longer side
                // overflows and is clipped by the circle.
                float scale = avatarSize / (float) Math.min(avatar.getWidth(), avatar.getHeight());
                matrix.setScale(scale, scale);
                // Moves the shader's origin to the circle's top-left corner so the image lines up
                // with the circle rather than the canvas origin.
                matrix.postTranslate(padding, y);
                shader.setLocalMatrix(matrix);
                avatarPaint.setShader(shader);
                canvas.drawCircle(padding + avatarSize / 2f, y + avatarSize / 2f, avatarSize / 2f, avatarPaint);
            }
            if (!TextUtils.isEmpty(authorName)) {
                Paint.FontMetrics fm = namePaint.getFontMetrics();
                // Ascent is negative, so subtracting half of ascent plus descent centres the
                // glyphs vertically on the avatar's middle line.
                float baseline = y + avatarSize / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(authorName, padding + avatarSize + unit, baseline, namePaint);
            }
            // The text block starts below the avatar row even when there is no avatar or name,
            // matching the height reserved in infoHeight.
            y += avatarSize + padding;
            if (textLayout != null) {
                canvas.save();
                canvas.translate(padding, y);
                textLayout.draw(canvas);
                canvas.restore();
                y += textLayout.getHeight() + padding;
            }
            if (!TextUtils.isEmpty(link)) {
                CharSequence shown = TextUtils.ellipsize(link, linkPaint, textWidth, TextUtils.TruncateAt.END);
                // The baseline is set one text size below y, so the link's glyphs sit inside the
                // 1.5-size band reserved for it.
                canvas.drawText(shown, 0, shown.length(), padding, y + linkPaint.getTextSize(), linkPaint);
            }
        }
    }
}
