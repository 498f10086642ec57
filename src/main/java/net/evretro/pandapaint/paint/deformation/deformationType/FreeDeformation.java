/*
 * Lets each of the four corners of a 2 by 2 grid be dragged on its own while the others stay put,
 * so the image can take any quadrilateral shape.
 */
package net.evretro.pandapaint.paint.deformation.deformationType;

import java.util.HashMap;

import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * Each corner goes where it is dragged, the others stay.
 */
public class FreeDeformation extends ImgDeformation {

    public FreeDeformation(HashMap<PtIconType, TextureFrameBuffer> iconBitmaps, float iconRadius,
                           LayerAction.DeformationParams params, DeformationListener listener) {
        super(iconBitmaps, iconRadius, params, listener, 2, 2);
    }

    @Override
    protected void moveHandle(int index, float x, float y) {
        points.get(index).set(x, y);
    }
}
