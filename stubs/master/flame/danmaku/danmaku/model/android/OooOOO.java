// Stands in for DanmakuFlameMaster (master.flame.danmaku and its shortened packages OooO0OO.OooO00o.OooO00o.*, not
// served): bullet comments that fly across a view.
// OooOOO is its text cache stuffer: measures a comment and draws its background and text (subclasses restyle them).
package master.flame.danmaku.danmaku.model.android;

import OooO0OO.OooO00o.OooO00o.OooO0O0.OooO00o.OooO0o;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class OooOOO {

    int style;
    float strokeWidth;

    /** Measures the comment: its text's width and height plus the padding on each side. */
    public void OooO0o0(OooO0o danmaku, TextPaint paint, boolean fromWorkerThread) {
        String text = danmaku.OooO0OO_4 == null ? "" : danmaku.OooO0OO_4.toString();
        Paint.FontMetrics fm = paint.getFontMetrics();
        danmaku.OooOOOO = paint.measureText(text) + 2 * danmaku.OooOOO0;
        danmaku.OooOOOo = (fm.descent - fm.ascent) + 2 * danmaku.OooOOO0;
        danmaku.measured = true;
    }

    /** Draws behind the text; (0,0) is the comment's top left. */
    protected void OooO(OooO0o danmaku, Canvas canvas, float left, float top) {
    }

    /** Draws one line of text whose box starts at (left, top); outlined first in the stroke style. */
    protected void OooOO0O(OooO0o danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint,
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

    public void draw(OooO0o danmaku, Canvas canvas, TextPaint paint) {
        canvas.save();
        canvas.translate(danmaku.x, danmaku.y);
        OooO(danmaku, canvas, 0, 0);
        String text = danmaku.OooO0OO_4 == null ? "" : danmaku.OooO0OO_4.toString();
        OooOO0O(danmaku, text, canvas, danmaku.OooOOO0, danmaku.OooOOO0, paint, false);
        canvas.restore();
    }
}
