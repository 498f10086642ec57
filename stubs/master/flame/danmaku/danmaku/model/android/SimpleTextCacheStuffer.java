// Stands in for DanmakuFlameMaster (master.flame.danmaku: controller, danmaku.model, danmaku.parser, ui.widget; not
// served): bullet comments that fly across a view.
// SimpleTextCacheStuffer: measures a comment and draws its background and text (subclasses restyle them).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class SimpleTextCacheStuffer {

    int style;
    float strokeWidth;

    /** Measures the comment: its text's width and height plus the padding on each side. */
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = (fm.descent - fm.ascent) + 2 * danmaku.padding;
        danmaku.measured = true;
    }

    /** Draws behind the text; (0,0) is the comment's top left. */
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** Draws one line of text whose box starts at (left, top); outlined first in the stroke style. */
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint,
                           boolean fromWorkerThread) {
        float baseline = top - paint.getFontMetrics().ascent;
        if (style == DanmakuContext.STYLE_STROKEN && strokeWidth > 0) {
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.argb(Color.alpha(color) / 2, 0, 0, 0));
            canvas.drawText(lineText, left, baseline, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        canvas.drawText(lineText, left, baseline, paint);
    }

    public void draw(BaseDanmaku danmaku, Canvas canvas, TextPaint paint) {
        canvas.save();
        canvas.translate(danmaku.x, danmaku.y);
        drawBackground(danmaku, canvas, 0, 0);
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        drawText(danmaku, text, canvas, danmaku.padding, danmaku.padding, paint, false);
        canvas.restore();
    }
}
