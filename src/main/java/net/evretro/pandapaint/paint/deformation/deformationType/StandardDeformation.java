/*
 * Drags one corner of a 2 by 2 grid while the opposite corner stays and both sides through it keep
 * their directions, so the shape remains a parallelogram.
 */
package net.evretro.pandapaint.paint.deformation.deformationType;

import java.util.HashMap;

import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * Stretches the image: a corner moves while the opposite corner stays, the sides keep their
 * directions, so the image stays a parallelogram.
 */
public class StandardDeformation extends ImgDeformation {

    public StandardDeformation(HashMap<PtIconType, TextureFrameBuffer> iconBitmaps, float iconRadius,
                               LayerAction.DeformationParams params, DeformationListener listener) {
        super(iconBitmaps, iconRadius, params, listener, 2, 2);
    }

    @Override
    protected boolean hasRotateHandle() {
        return true;
    }

    @Override
    protected void moveHandle(int index, float x, float y) {
        // Index 0 to 3 maps to column index % 2 and row index / 2, so 0 is top-left, 2 bottom-left
        // and 3 bottom-right.
        int c = index % 2;
        int r = index / 2;
        PointDef moved = corner(c, r);
        PointDef opposite = corner(1 - c, 1 - r);
        PointDef alongRow = corner(1 - c, r);
        PointDef alongColumn = corner(c, 1 - r);
        // the sides through the opposite corner keep their directions
        PointDef u = alongRow.subtract(opposite);
        PointDef v = alongColumn.subtract(opposite);
        // Solves finger - opposite = a·u + b·v by Cramer's rule. det is 0 when the sides are
        // parallel, and then the drag is dropped. Example: opposite (0,0), u (100,0), v (0,50) and
        // finger (150,100) give det 5000, a 1.5 and b 2, so the neighbours go to (150,0) and
        // (0,100).
        float det = u.x * v.y - u.y * v.x;
        if (det == 0) {
            return;
        }
        float dx = x - opposite.x;
        float dy = y - opposite.y;
        float a = (dx * v.y - dy * v.x) / det;
        float b = (u.x * dy - u.y * dx) / det;
        PointDef column = v.scale(b);
        PointDef row = u.scale(a);
        PointDef toRow = opposite.add(row);
        PointDef toColumn = opposite.add(column);
        alongRow.set(toRow.x, toRow.y);
        alongColumn.set(toColumn.x, toColumn.y);
        moved.set(x, y);
    }
}
