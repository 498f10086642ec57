/*
 * Renders a live OpenGL preview of the current brush stroke on a transparent texture view. The
 * first onSurfaceChanged builds one fixed wavy sample path in hsjPath and sets hasReady. After
 * that, each onDrawFrame rewinds the path, rebuilds the stroke from the brush cached under the
 * paint view's MINE_KEY, clears to a background colour and draws it. drawSampleLine asks for a
 * redraw, and detaching tears down the surface and empties the persistent texture cache.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.evretro.gltextureview.BaseGLTextureView;
import net.evretro.gltextureview.GLTextureView;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.manager.PaintResourceManager;
import net.evretro.pandapaint.paint.manager.TextureManager;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.FileHelper;

public class BasePaintView extends GLTextureView implements BaseGLTextureView.Renderer, View.OnTouchListener {

    /**
     * Set by the first onSurfaceChanged. Until then onDrawFrame draws nothing, and later size
     * changes never rebuild the sample path.
     */
    private boolean hasReady = false;

    private SurfaceDrawer mCanvas;

    private HSJPath hsjPath;

    private String texFolderPath = null;

    /**
     * Computed once in the constructor, by comparing AppState.defaultColor against the mask
     * colour.
     */
    private boolean isSimilarColor;

    private PaintView paintView;

    final Context mContext;

    /**
     * The mask colour's channels scaled to 0..1 for glClearColor; for example, 0xf2 gives 242 /
     * 255 ≈ 0.949.
     */
    private float mR, mG, mB;

    public static int maskBgColor = 0xfff2f3f5;

    @Override
    protected int getRenderMode() {
        return 0;
    }

    public BasePaintView(Context context) {
        this(context, null);
    }

    public BasePaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOpaque(false);
        hsjPath = new HSJPath();
        isSimilarColor = AndroidUtils.isSimilarColor(AppState.defaultColor, maskBgColor);
        mR = (float) Color.red(maskBgColor) / 255;
        mG = (float) Color.green(maskBgColor) / 255;
        mB = (float) Color.blue(maskBgColor) / 255;

        mCanvas = new SurfaceDrawer(null, null , true);

        setRenderer(this);
    }

    public void drawSampleLine() {
        requestRender();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceDestroyed();
        TextureManager.getPersistentInstance().clear();
    }

    @Override
    public void onDrawFrame() {
        GLES20.glViewport(0, 0, getWidth(), getHeight());

        // Before the sample path exists, only the clear colour is chosen; nothing is cleared or
        // drawn.
        if (hasReady == false) {
            final BrushModel.Brush.Builder brush = AppState.brushCache.get(paintView.MINE_KEY);

            boolean isEraser = brush.getEraser();

            if (isSimilarColor || isEraser){
                GLES20.glClearColor(0F, 0F, 0F, 1F);
            }else {
                GLES20.glClearColor(mR, mG, mB, 1F);
            }

        } else {


            hsjPath.rewind(true);
            mCanvas.resetClip();

            final BrushModel.Brush.Builder brush = AppState.brushCache.get(paintView.MINE_KEY);

            float maxWidth = brush.getMaxWidth();
            float minWidth = brush.getMinWidth();

            // Uses the larger of the two widths, then shrinks the preview to fit 35% of the view
            // height: height 400 and width 280 give scale 140 / 280 = 0.5.
            if (minWidth > maxWidth) {
                maxWidth = minWidth;
            }

            float scale = 1F;

            if (maxWidth > getHeight() * 0.35F) {
                scale = getHeight() * 0.35F / maxWidth;
            }

            if (texFolderPath == null) {
                texFolderPath = FileHelper.getTexDir();
            }

            mCanvas.buildBrushStroke(hsjPath, brush, texFolderPath, scale);

            boolean isEraser = brush.getEraser();

            // Eraser strokes, and a default colour judged similar to the mask colour, get black
            // for both the clear colour and the bgColor passed to drawShapeLayer; otherwise the
            // mask colour is used.
            int bgColor = isEraser ? Color.BLACK : maskBgColor;
            if (isSimilarColor || isEraser) {
                GLES20.glClearColor(0F, 0F, 0F, 1F);
                bgColor = Color.BLACK;
            } else {
                GLES20.glClearColor(mR, mG, mB, 1F);
            }

            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            mCanvas.drawShapeLayer(bgColor, brush.getColor(), brush.getAlpha(), isEraser,
                brush.getShapeColor(), brush.getUseShape(), brush.getHollowVal() > 0F);

        }
    }

    @Override
    public void onSurfaceChanged(final int width, final int height) {

        // Runs once: records the screen size with the tool manager, clears to the mask colour,
        // sizes the drawer, then samples 60 points into hsjPath.
        if (!hasReady) {
            AppState.getToolManager().setScreenSize(width, height);

            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(mR, mG, mB, 1F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mCanvas.resize(width, height);
            mCanvas.noop(0, 0, width, height);

            // init path --- bezier
            double x1 = 100;
            double x2 = width - 100;

            double y = height / 2.0F;

            float a1 = 0, b1 = 0;

            int tar = 20;

            // Points run from x = 100 to width - 100 along one full sine period of amplitude 27
            // around mid-height. Width changes by 4 per step: i = 0 gives 20, i = 10 gives 60, i =
            // 20 to 40 hold 100, and i = 59 gives 24.
            for (int i = 0; i < 60; i++) {
                float valueWidth;
                if (i < tar) {
                    valueWidth = 80 / (float)tar * i + 20;

                } else if (i > 60 - tar) {
                    valueWidth = 80 / (float)tar * (60 - i) + 20;
                } else {
                    valueWidth = 100;
                }

                float x = (float) (x1 + ((float) i / (60 - 1)) * (x2 - x1));

                float sin = 1;

                float my = (float) (y + 27 * Math.sin(sin * Math.PI * ((((float) i / (60 - 1)) * 2))));

                // Smoothing goes through midpoints: the second point draws a line to a midpoint,
                // and each later point draws a quadratic with the previous point as control. The
                // last point adds a line to its exact position so the stroke reaches the right
                // end.
                if (i == 0) {
                    hsjPath.beginStroke(x, my, valueWidth);
                } else if (i == 1) {
                    hsjPath.lineToWithPressure((a1 + x) / 2, (b1 + my) / 2, valueWidth);

                } else {
                    hsjPath.quadToWithPressure(a1, b1, (a1 + x) / 2, (b1 + my) / 2, valueWidth, (int) 5);
                }

                if (i == 60 - 1) {
                    hsjPath.lineToWithPressure(x, my, valueWidth);
                }

                a1 = x;
                b1 = my;
            }

        }

        hasReady = true;

    }


    @Override
    public void onSurfaceCreated() {
        PaintResourceManager.getSecondInstance().initLoaders();
    }

    /**
     * Seeds the path's randomness with a fresh random int, together with the texture-offset flag
     * of the brush cached under MINE_KEY.
     */
    public void setPaintView(PaintView paintView){
        this.paintView = paintView;
        if (hsjPath != null) {
            hsjPath.setRandomSeed((int) (Math.random() * Integer.MAX_VALUE),
                AppState.brushCache.get(paintView.MINE_KEY).getUseTexOffset());
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
