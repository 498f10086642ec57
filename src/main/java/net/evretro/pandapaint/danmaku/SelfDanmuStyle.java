/*
 * Custom renderer for danmaku bitmaps. measure enlarges the size the base class computes.
 * drawBackground outlines only the logged-in user's own entries, and drawText redraws each line
 * bold, white and centered with a shadow.
 */
package net.evretro.pandapaint.danmaku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.utils.DensityUtils2;

public class SelfDanmuStyle extends SimpleTextCacheStuffer {

    private int radius = DensityUtils2.dp(10);
    private int paddingHorizontal = DensityUtils2.dp(6);
    private int strokeWidth = DensityUtils2.dp(1);

    private int textSize = DensityUtils2.sp(14);

    Paint fillPaint;
    Paint strokePaint;
    private int shadowRadius = DensityUtils2.dp(3);

    private int shadowColor = Color.parseColor(StringDecoder.decode(""));

    public SelfDanmuStyle() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor(StringDecoder.decode("")));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.parseColor(StringDecoder.decode("")));
    }

    /**
     * 设置背景
     *
     * @param danmaku 弹幕
     * @param canvas  画布
     * @param left    left坐标
     * @param top     top坐标
     */
    @Override
    protected void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
        if (danmaku.userId == AppState.loginUser.getId()) {
            // The outline is inset 2 px from each edge so the stroke is not clipped at the bitmap
            // border; other users' danmaku get no background.
            canvas.drawRoundRect(new RectF(2f, 2f, danmaku.paintWidth - 2f, danmaku.paintHeight - 2f), radius, radius, strokePaint);
        }
    }

    /**
     * 弹幕宽高设置
     *
     * @param danmaku 弹幕
     * @param paint   文本画笔
     */
    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        super.measure(danmaku, paint, fromWorkerThread);
        // Width grows by both horizontal paddings plus 6 px, and height by 4 px. Example: with
        // paddingHorizontal at 12 px, width grows by 12 * 2 + 6 = 30 px.
        danmaku.paintWidth += paddingHorizontal * 2 + 6;
        danmaku.paintHeight += 4;
    }

    /**
     * 设置文本
     *
     * @param danmaku    弹幕
     * @param lineText   文本
     * @param canvas     画布
     * @param left       left坐标
     * @param top        top坐标
     * @param paint      文本画笔
     */
    @Override
    protected void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(shadowRadius, 0f, -1f, shadowColor);

        // With Align.CENTER the x passed is the text's center, so half the padded paintWidth
        // centers it; top moves 3 px down into the extra height added in measure.
        float newLeft = danmaku.paintWidth / 2f;
        super.drawText(danmaku, lineText, canvas, newLeft, top + 3f, paint, fromWorkerThread);
    }
}
