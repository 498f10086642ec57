/*
 * Keeps one photo deformation mode active at a time and forwards point queries, bounds, gestures,
 * commit and reset to it. The constructor can load the handle icon textures, then picks the first
 * mode from the type in the given params. setDeformationType swaps the active ImgDeformation,
 * building each mode lazily on first use and reusing it afterwards, and records the new type in
 * params. All modes share the same icon map, icon radius and listener.
 */
package net.evretro.pandapaint.paint.deformationcontrol;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evretro.pandapaint.DrawApplication;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.deformation.deformationType.DefaultDeformation;
import net.evretro.pandapaint.paint.deformation.deformationType.DistortionDeformation;
import net.evretro.pandapaint.paint.deformation.deformationType.FreeDeformation;
import net.evretro.pandapaint.paint.deformation.deformationType.ImgDeformation;
import net.evretro.pandapaint.paint.deformation.deformationType.StandardDeformation;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.model.LayerAction;

public class DeformationController {
    /**
     * Every forwarding method calls through this field, so it must be set before any of them is
     * used.
     */
    private ImgDeformation currentDeformation;
    private DefaultDeformation defaultDeformation;
    private StandardDeformation standardDeformation;
    private FreeDeformation freeDeformation;
    private DistortionDeformation distortionDeformation;

    /**
     * Stays null when showIcons is false; in that case iconRadius stays 0 and each mode receives a
     * null map.
     */
    private HashMap<ImgDeformation.PtIconType, TextureFrameBuffer> iconBitmaps;
    private float iconRadius;
    private LayerAction.PhotoDeformationType deformationType;
    private LayerAction.DeformationParams params;
    private boolean showIcons;
    private ImgDeformation.DeformationListener listener;

    public DeformationController(LayerAction.DeformationParams params, boolean showIcons, ImgDeformation.DeformationListener listener) {
        this.showIcons = showIcons;
        this.listener = listener;
        // Icon textures are decoded only when icons are shown, so recycleIcons has nothing to
        // release otherwise.
        if(showIcons) {
            Resources resources = DrawApplication.getInstance().getResources();
            TextureFrameBuffer iconRotateBmp = new TextureFrameBuffer(BitmapFactory.decodeResource(resources, R.drawable.canvas_rotate));
            TextureFrameBuffer iconScaleBmp = new TextureFrameBuffer(BitmapFactory.decodeResource(resources, R.drawable.canvas_scale));
            TextureFrameBuffer iconCommonBmp = new TextureFrameBuffer(BitmapFactory.decodeResource(resources, R.drawable.canvas_common));

            iconBitmaps = new HashMap<>();
            // The three corner keys map to the same scale buffer, so the map holds three distinct
            // buffers under five keys.
            iconBitmaps.put(ImgDeformation.PtIconType.TOP_LEFT, iconScaleBmp);
            iconBitmaps.put(ImgDeformation.PtIconType.TOP_RIGHT, iconScaleBmp);
            iconBitmaps.put(ImgDeformation.PtIconType.BOTTOM_LEFT, iconScaleBmp);
            iconBitmaps.put(ImgDeformation.PtIconType.ROTATE, iconRotateBmp);
            iconBitmaps.put(ImgDeformation.PtIconType.CENTER, iconCommonBmp);
            // The radius is half the scale icon's width, e.g. a 64-pixel-wide icon gives 32.0.
            iconRadius = iconScaleBmp.getWidth() / 2.f;
        }
        // Setting UNRECOGNIZED first means the call below does not return early for any other
        // type, so it builds and activates the first mode.
        deformationType = LayerAction.PhotoDeformationType.UNRECOGNIZED;
        this.params = params;
        setDeformationType(params.getType());
    }

    public ArrayList<PointDef> getPoints() {
        return currentDeformation.getPoints();
    }

    public int getColumns() {
        return currentDeformation.getColumns();
    }

    public int getRows() {
        return currentDeformation.getRows();
    }

    /**
     * Releases the buffers behind the map's values, and does nothing when icons were never loaded.
     */
    public void recycleIcons() {
        if(iconBitmaps != null && !iconBitmaps.isEmpty()) {
            for(TextureFrameBuffer iconBitmap : iconBitmaps.values()) {
                iconBitmap.release();
            }
        }
    }

    /**
     * Icons are refreshed on the active mode only when this controller was built with showIcons.
     */
    public void refresh() {
        if(showIcons) currentDeformation.refreshIcons();
    }

    public void applyIcons(int screenWidth, int screenHeight, TextureFrameBuffer icon1, TextureFrameBuffer icon2) {
        currentDeformation.applyIcons(screenWidth, screenHeight, icon1, icon2);
    }

    public void setSelectionMode(boolean selectMode) {
        currentDeformation.setSelectionMode(selectMode);
    }

    /**
     * Returns the smallest Rect that covers both the base bounds and the content bounds. For
     * example, base (0,0,100,100) and content (-10,-10,50,50) give (-10,-10,100,100).
     */
    public Rect getBoundsWithIcons() {
        Rect bounds = getBaseBounds();
        bounds.union(getContentBounds());
        return bounds;
    }
    public Rect getContentBounds() {
        return currentDeformation.getContentBounds();
    }

    public Rect getBaseBounds() {
        return currentDeformation.getBaseBounds();
    }

    public LayerAction.DeformationParams getParams() {
        return params;
    }

    /**
     * Always passes true as the third argument of the mode's containsPoint.
     */
    public boolean containsPoint(float x, float y) {
        return currentDeformation.containsPoint(x, y, true);
    }

    public void reset() {
        currentDeformation.reset();
    }

    public void commit() {
        currentDeformation.commit();
    }

    public void setPoints(List<LayerAction.MsgPoint> points) {
        currentDeformation.setPoints(points);
    }

    /**
     * Returns early when the type is unchanged, so params is not rebuilt and the active mode is
     * not activated again.
     */
    public void setDeformationType(LayerAction.PhotoDeformationType type) {
        if(deformationType == type) return;
        deformationType = type;
        // params is rebuilt through toBuilder with the new type. Modes created earlier keep the
        // params object they were given at construction.
        this.params = params.toBuilder().setType(deformationType).build();

        if(type == LayerAction.PhotoDeformationType.Standard) {
            if(standardDeformation == null) {
                // Each mode is built once, with the params current at that moment. The same
                // instance is reused on later switches back to this type.
                standardDeformation = new StandardDeformation(iconBitmaps, iconRadius, params, listener);
            }
            currentDeformation = standardDeformation;
        } else if(type == LayerAction.PhotoDeformationType.Free) {
            if(freeDeformation == null) {
                freeDeformation = new FreeDeformation(iconBitmaps, iconRadius, params, listener);
            }
            currentDeformation = freeDeformation;
        } else if(type == LayerAction.PhotoDeformationType.Distortion) {
            if(distortionDeformation == null) {
                distortionDeformation = new DistortionDeformation(iconBitmaps, iconRadius, params, listener);
            }
            currentDeformation = distortionDeformation;
        }else {
            if(defaultDeformation == null) {
                defaultDeformation = new DefaultDeformation(iconBitmaps, iconRadius, params, listener);
            }
            currentDeformation = defaultDeformation;
        }
        // activate runs on every real switch, including when a reused instance becomes active
        // again.
        currentDeformation.activate();
    }

    /**
     * Touch events go only to the active mode. A mode switch during a gesture sends the rest of
     * that gesture to the new mode.
     */
    public void onTouchDown(float x, float y) {
        currentDeformation.onTouchDown(x, y);
    }

    public void onTwoFingerDown(float x0, float y0, float x1, float y1) {
        currentDeformation.onTwoFingerDown(x0, y0, x1, y1);
    }

    public void onTouchMove(float x, float y) {
        currentDeformation.onTouchMove(x, y);
    }

    public void onTouchUp() {
        currentDeformation.onTouchUp();
    }

    public void onTwoFingerMove(float x0, float y0, float x1, float y1) {
        currentDeformation.onTwoFingerMove(x0, y0, x1, y1);
    }

    public void onTouchCancel() {
        currentDeformation.onTouchCancel();
    }
}
