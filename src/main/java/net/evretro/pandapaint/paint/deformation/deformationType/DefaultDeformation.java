package net.evretro.pandapaint.paint.deformation.deformationType;

import java.util.HashMap;

import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * Moves, scales and turns the image as a whole: a corner scales it evenly about its centre, the handle
 * above it turns it.
 */
public class DefaultDeformation extends ImgDeformation {

    public DefaultDeformation(HashMap<PtIconType, TextureFrameBuffer> iconBitmaps, float iconRadius,
                              LayerAction.DeformationParams params, DeformationListener listener) {
        super(iconBitmaps, iconRadius, params, listener, 2, 2);
    }

    @Override
    protected boolean hasRotateHandle() {
        return true;
    }

    @Override
    protected void moveHandle(int index, float x, float y) {
        PointDef c = center();
        PointDef p = points.get(index);
        float before = (float) Math.hypot(p.x - c.x, p.y - c.y);
        float after = (float) Math.hypot(x - c.x, y - c.y);
        if (before > 0) {
            scaleAndTurn(c.x, c.y, after / before, 0f);
        }
    }
}
