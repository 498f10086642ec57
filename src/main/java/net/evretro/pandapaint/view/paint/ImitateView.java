/*
 * Layout wrapping an ImageView whose image matrix is driven by a TouchWrapper: touches go to
 * handleTouch, and each matrix change or reset is copied to the ImageView. isInImage maps the
 * drawable's intrinsic rectangle through the current matrix and tests a point against the
 * resulting quadrilateral with PolygonHitTest. The child with id imageview is found in
 * onFinishInflate, so the view must be inflated from XML before touches, isInImage or reset are
 * used.
 */
package net.evretro.pandapaint.view.paint;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.watermark.TouchWrapper;

public class ImitateView extends RelativeLayout {
    private ImageView mImageView;
    private TouchWrapper mTouchWrapper;

    /**
     * Scratch buffer for the four corners as x,y pairs, overwritten on each isInImage call.
     */
    private float[] mImageRectPts = new float[8];
    private PolygonHitTest mLasso = null;
    /**
     * Closed outline of five points with the last repeating the first; built on the first hit test
     * and then updated in place.
     */
    private List<PointF> mPointFList = null;

    public ImitateView(Context context) {
        super(context);
    }

    public ImitateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImitateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public ImitateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ImageView getmImageView() {
        return mImageView;
    }

    public boolean isInImage(float x, float y) {
        // Hidden views and empty image views never count as hits.
        if (getVisibility() != View.VISIBLE) return false;
        Drawable d = mImageView.getDrawable();
        if (d == null) return false;

        int imageW = d.getIntrinsicWidth();
        int imageH = d.getIntrinsicHeight();

        // Corners go (0,0), (0,h), (w,h), (w,0). Example: a 100×50 drawable under a matrix scaling
        // by 2 and moving by (10,20) maps to (10,20), (10,120), (210,120), (210,20), so the point
        // (50,60) is inside.
        mImageRectPts[0] = 0;
        mImageRectPts[1] = 0;

        mImageRectPts[2] = 0;
        mImageRectPts[3] = imageH;

        mImageRectPts[4] = imageW;
        mImageRectPts[5] = imageH;

        mImageRectPts[6] = imageW;
        mImageRectPts[7] = 0;

        mTouchWrapper.getMatrix().mapPoints(mImageRectPts);

        if (mPointFList == null) {
            mPointFList = new ArrayList<>();
            mPointFList.add(new PointF(mImageRectPts[0], mImageRectPts[1]));
            mPointFList.add(new PointF(mImageRectPts[2], mImageRectPts[3]));
            mPointFList.add(new PointF(mImageRectPts[4], mImageRectPts[5]));
            mPointFList.add(new PointF(mImageRectPts[6], mImageRectPts[7]));
            mPointFList.add(new PointF(mImageRectPts[0], mImageRectPts[1]));
            mLasso = new PolygonHitTest(mPointFList);
        } else {
            mPointFList.get(0).set(mImageRectPts[0], mImageRectPts[1]);
            mPointFList.get(1).set(mImageRectPts[2], mImageRectPts[3]);
            mPointFList.get(2).set(mImageRectPts[4], mImageRectPts[5]);
            mPointFList.get(3).set(mImageRectPts[6], mImageRectPts[7]);
            mPointFList.get(4).set(mImageRectPts[0], mImageRectPts[1]);
            // The existing PointF objects are edited in place and the same list is handed back, so
            // no points are allocated per call.
            mLasso.setPoints(mPointFList);
        }

        return mLasso.contains(x, y);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageView = findViewById(R.id.imageview);
        mTouchWrapper = new TouchWrapper();
        // Zoom limits of 0.2× to 5× are handed to TouchWrapper.
        mTouchWrapper.setMinScale(0.2f);
        mTouchWrapper.setMaxScale(5);
        mTouchWrapper.setMatrixChangeListener(new TouchWrapper.MatrixChangeListener() {
            @Override
            public void onMatrixChanged() {
                mImageView.setImageMatrix(mTouchWrapper.getMatrix());
            }

            @Override
            public void onMatrixReset() {
                mImageView.setImageMatrix(mTouchWrapper.getMatrix());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return value of handleTouch decides whether this view consumes the event.
        return mTouchWrapper.handleTouch(event);

    }

    /**
     * The matrix is cleared to identity and then set on the ImageView directly in this method.
     */
    public void reset() {
        mTouchWrapper.getMatrix().reset();
        mImageView.setImageMatrix(mTouchWrapper.getMatrix());
    }

}
