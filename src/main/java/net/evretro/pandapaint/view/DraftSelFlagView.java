/*
 * Draws a selection marker over a draft item, but only while the view is selected. The marker is a
 * filled accent triangle in the top-right corner, an accent rounded border, and a check bitmap on
 * top of the triangle. All sizes are converted from dp once in init. One Paint, Path and RectF are
 * reused by onDraw, which switches the paint style for each shape.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * 草稿选中标志View<br/>
 * <p>
 * 有两个状态——选中和未选中<br/>
 * 在选中状态下，绘制accent色Border,右上角显示一个三角形，用于显示一个“选中标志”（Bitmap）;
 */
public class DraftSelFlagView extends View{

    private float triangleSize;
    private Paint paint;
    private float cornerSize;
    private Path path;
    private RectF rect;
    private Bitmap checkBitmap;
    private float strokeSize;
    public DraftSelFlagView(Context context) {
        super(context);
        init();
    }

    /**
     * Guards init so the paint, sizes and bitmap are built only once per instance.
     */
    private boolean hasInit;
    private void init() {
        if(hasInit){
            return;
        }
        hasInit=true;
        int colorAccent= ThemeUtils.resolveAttrFromContext(getContext(), R.attr.colorAccent).data;
        paint=new Paint();
        paint.setColor(colorAccent);
        paint.setAntiAlias(true);

        strokeSize= com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(2.0F);//边框大小
        paint.setStrokeWidth(strokeSize);

        cornerSize=com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(5.0F);//圆角大小

        rect=new RectF();

        triangleSize=com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(35.0F);//三角形大小
        path=new Path();

        // Decoded once here and drawn at its own pixel size in onDraw.
        checkBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.draft_sel_check);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when unselected; changing selection through setSelected invalidates the
        // view, which shows or hides the marker.
        if(isSelected()) {
            int width = getWidth();
            int height = getHeight();

//            绘制三角形
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            path.reset();
            // The triangle runs along the top edge from triangleSize in from the right and follows
            // a 90 degree arc from 270 to 0 degrees around the rounded corner. It then goes down
            // the right edge to triangleSize and closes along the diagonal, with coordinates inset
            // by half the stroke to line up with the border.
            path.moveTo(width-triangleSize,strokeSize/2);
            path.lineTo(width-cornerSize,strokeSize/2);
            rect.set(width-2*cornerSize,strokeSize/2,width-strokeSize/2,2*cornerSize);
            path.arcTo(rect,270,90);
            path.lineTo(width-strokeSize/2,triangleSize);
            path.close();
            canvas.drawPath(path,paint);

//            绘制边框
            paint.setStyle(Paint.Style.STROKE);
            // The border is inset by half the stroke width because strokes are centered on the
            // outline, which keeps the whole 2 dp line inside the view.
            rect.set(strokeSize/2,strokeSize/2,width-strokeSize/2,height-strokeSize/2);
            canvas.drawRoundRect(rect,cornerSize,cornerSize,paint);

//            绘制对号
            int checkWidth=checkBitmap.getWidth();
            int checkHeight=checkBitmap.getHeight();
            float padding=com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(4.0F);
            // The destination rect has the bitmap's own width and height and sits 4 dp in from the
            // top and right edges.
            rect.set(width-checkWidth-padding,padding,width-padding,checkHeight+padding);
            canvas.drawBitmap(checkBitmap,null,rect,paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public DraftSelFlagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraftSelFlagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DraftSelFlagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
