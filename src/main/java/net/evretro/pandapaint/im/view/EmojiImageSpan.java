/*
 * An ImageSpan that draws its bitmap emoji centered vertically in the line, and sets the line's
 * font metrics so the line height fits the image around the text.
 */
package net.evretro.pandapaint.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 功能：表情图标
 */

public class EmojiImageSpan extends ImageSpan {
    public EmojiImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        //保存之前画布的状态
        canvas.save();
        //图片在行内垂直居中
        //要跟文字对齐就这么计算，不然图片会偏上或偏下
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        //画布偏移到图片起始绘画的x,y
        canvas.translate(x, transY);
        //最后执行绘画操作
        drawable.draw(canvas);
        //恢复之前画布的状态
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        //获取图片
        Drawable d = getDrawable();
        //获取图片范围
        Rect rect = d.getBounds();
        if (fm != null) {
            //获取paint的FontMetricsInt信息
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            //文字高度 = 底部 - 顶部
            int fontHeight = fmPaint.bottom - fmPaint.top;;
            //图片高度的一半
            int drHeight = (rect.bottom - rect.top) / 2;
            // Example: a font height of 40 and an image 48 high give drHeight 24 and fontSpace 10,
            // so ascent and top become -34 and bottom and descent become 14.
            int fontSpace = fontHeight / 4;
            fm.top = fm.ascent = -(drHeight + fontSpace);
            fm.bottom = drHeight - fontSpace;;
            fm.descent = fm.bottom;
        }
        //返回图片长度
        return rect.right;
    }
}
