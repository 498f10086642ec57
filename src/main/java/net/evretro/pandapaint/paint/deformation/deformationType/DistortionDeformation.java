/*
 * Drags one point of a 4 by 4 grid and warps the whole grid by moving least squares through
 * PointWarper. The dragged point is mapped to the finger, and the corners that are not dragged are
 * anchors mapped to themselves, so the other points follow in between.
 */
package net.evretro.pandapaint.paint.deformation.deformationType;

import java.util.ArrayList;
import java.util.HashMap;

import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.deformation.mls.MlsPointWarper;
import net.evretro.pandapaint.paint.deformation.mls.PointWarper;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * Bends the image through a grid: every grid point is a handle, and dragging one moves the others
 * with it by moving least squares, the nearer the more.
 */
public class DistortionDeformation extends ImgDeformation {

    /**
     * 4 by 4 gives 16 points, with the corners at indices 0, 3, 12 and 15.
     */
    private static final int SIZE = 4;
    private final PointWarper warper = new MlsPointWarper();

    public DistortionDeformation(HashMap<PtIconType, TextureFrameBuffer> iconBitmaps, float iconRadius,
                                 LayerAction.DeformationParams params, DeformationListener listener) {
        super(iconBitmaps, iconRadius, params, listener, SIZE, SIZE);
    }

    @Override
    protected boolean isHandle(int index) {
        return true;
    }

    @Override
    protected void moveHandle(int index, float x, float y) {
        ArrayList<PointDef> src = new ArrayList<>();
        ArrayList<PointDef> dst = new ArrayList<>();
        // the dragged point and the corners are the anchors
        int[] anchors = {index, 0, SIZE - 1, SIZE * (SIZE - 1), SIZE * SIZE - 1};
        // The dragged index comes first, so it is added once with the finger as its target. If it
        // is also a corner, its later repeat is skipped, which leaves four anchors instead of
        // five.
        for (int anchor : anchors) {
            if (anchor != index || src.isEmpty()) {
                if (anchor == index && !src.isEmpty()) {
                    continue;
                }
                src.add(new PointDef(points.get(anchor)));
                dst.add(anchor == index ? new PointDef(x, y) : new PointDef(points.get(anchor)));
            }
        }
        // Every point is warped against the same anchors, taken before any point moves, and the
        // results are then written back.
        ArrayList<PointDef> moved = new ArrayList<>();
        for (PointDef p : points) {
            moved.add(warper.warp(new PointDef(p), src, dst, 1f));
        }
        for (int i = 0; i < points.size(); i++) {
            points.get(i).set(moved.get(i).x, moved.get(i).y);
        }
    }
}
