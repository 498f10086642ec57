/*
 * Keeps a grid of columns by rows points in canvas coordinates, spread over the rectangle in
 * DeformationParams, and changes it from touch events. onTouchDown decides what a one-finger drag
 * does: drag a handle near the finger (the turn handle first, then handle points in row order) or,
 * inside the outline, move the whole grid. onTouchMove applies that, and the subclass's moveHandle
 * decides how a dragged point reshapes the grid. Two fingers move, scale and turn the grid about
 * their midpoint. The public methods that change points notify the listener through changed().
 */
package net.evretro.pandapaint.paint.deformation.deformationType;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evretro.pandapaint.paint.TextureFrameBuffer;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;
import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * The shape an image (a photo, a layer, a selection) takes on the canvas: a grid of points over the
 * image, in canvas coordinates, row by row from the top-left. The image is drawn through the grid,
 * each cell as two triangles. The kinds differ in how a touch moves the points; a finger inside the
 * shape moves it, two fingers scale and turn it.
 */
public abstract class ImgDeformation {

    public enum PtIconType {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        ROTATE,
        CENTER
    }

    public interface DeformationListener {
        void onDeformationChanged();
    }

    /**
     * Negative codes for touched. Values of 0 and above are grid indices of a dragged handle.
     */
    private static final int NONE = -1;
    private static final int MOVE = -2;
    private static final int TURN = -3;

    protected final HashMap<PtIconType, TextureFrameBuffer> iconBitmaps;
    protected final float iconRadius;
    protected final LayerAction.DeformationParams params;
    protected final DeformationListener listener;
    protected final int columns;
    protected final int rows;
    /**
     * Row-major: index r * columns + c, so 0 is the top-left point.
     */
    protected ArrayList<PointDef> points;
    private ArrayList<PointDef> committed;
    /**
     * Snapshot taken at touch down, which onTouchCancel restores.
     */
    private ArrayList<PointDef> touchStart;
    protected boolean selectionMode;
    private int touched = NONE;
    private float lastX;
    private float lastY;
    /**
     * Distance, angle and midpoint of the previous two-finger event. Each move applies only the
     * change since then.
     */
    private float lastDistance;
    private float lastAngle;
    private float lastMidX;
    private float lastMidY;
    private int screenWidth;
    private int screenHeight;

    protected ImgDeformation(HashMap<PtIconType, TextureFrameBuffer> iconBitmaps, float iconRadius,
                             LayerAction.DeformationParams params, DeformationListener listener, int columns, int rows) {
        this.iconBitmaps = iconBitmaps;
        // A radius of 0 or less falls back to 24.
        this.iconRadius = iconRadius > 0 ? iconRadius : 24f;
        this.params = params;
        this.listener = listener;
        this.columns = columns;
        this.rows = rows;
        this.points = baseGrid();
        this.committed = copy(points);
    }

    /**
     * Spreads points evenly from left/top to right/bottom. It needs at least 2 columns and 2 rows,
     * because each step divides by columns - 1 and rows - 1. Example: left 0, right 300 and 4
     * columns give x 0, 100, 200, 300.
     */
    private ArrayList<PointDef> baseGrid() {
        ArrayList<PointDef> grid = new ArrayList<>();
        float left = params.getLeft();
        float top = params.getTop();
        float right = params.getRight();
        float bottom = params.getBottom();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                grid.add(new PointDef(left + (right - left) * c / (columns - 1), top + (bottom - top) * r / (rows - 1)));
            }
        }
        return grid;
    }

    private static ArrayList<PointDef> copy(List<PointDef> list) {
        ArrayList<PointDef> result = new ArrayList<>();
        for (PointDef p : list) {
            result.add(new PointDef(p));
        }
        return result;
    }

    protected void changed() {
        if (listener != null) {
            listener.onDeformationChanged();
        }
    }

    public ArrayList<PointDef> getPoints() {
        return points;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    protected PointDef corner(int column, int row) {
        return points.get(row * columns + column);
    }

    /**
     * Takes the points of a recorded action: the whole grid, or the four corners (top-left,
     * top-right, bottom-left, bottom-right) that the grid is spread between.
     */
    public void setPoints(List<LayerAction.MsgPoint> list) {
        // A list of any other size leaves the points unchanged, yet they are still committed and
        // the listener is still notified.
        if (list.size() == columns * rows) {
            for (int i = 0; i < list.size(); i++) {
                points.get(i).set(list.get(i).getX(), list.get(i).getY());
            }
        } else if (list.size() == 4) {
            spread(list.get(0).getX(), list.get(0).getY(), list.get(1).getX(), list.get(1).getY(),
                    list.get(2).getX(), list.get(2).getY(), list.get(3).getX(), list.get(3).getY());
        }
        committed = copy(points);
        changed();
    }

    /**
     * Bilinear: each column position u interpolates along the top edge (x0,y0)-(x1,y1) and the
     * bottom edge (x2,y2)-(x3,y3), then v blends between the two down the rows. On a 2 by 2 grid
     * the corners land exactly on the four given points.
     */
    private void spread(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
        for (int r = 0; r < rows; r++) {
            float v = (float) r / (rows - 1);
            for (int c = 0; c < columns; c++) {
                float u = (float) c / (columns - 1);
                float tx = x0 + (x1 - x0) * u;
                float ty = y0 + (y1 - y0) * u;
                float bx = x2 + (x3 - x2) * u;
                float by = y2 + (y3 - y2) * u;
                points.get(r * columns + c).set(tx + (bx - tx) * v, ty + (by - ty) * v);
            }
        }
    }

    /**
     * The undeformed rectangle, widened outward to whole pixels.
     */
    public Rect getBaseBounds() {
        return new Rect((int) Math.floor(params.getLeft()), (int) Math.floor(params.getTop()),
                (int) Math.ceil(params.getRight()), (int) Math.ceil(params.getBottom()));
    }

    /**
     * Starts from the first point so the union never takes in a stray origin. Rounding goes
     * outward, so the rect covers every point.
     */
    public Rect getContentBounds() {
        RectF bounds = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointDef p : points) {
            bounds.union(p.x, p.y);
        }
        return new Rect((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
    }

    /**
     * The outline of the grid, clockwise from the top-left.
     */
    private ArrayList<PointDef> outline() {
        ArrayList<PointDef> outline = new ArrayList<>();
        // Each border point appears once: the top row, the right column below it, the bottom row
        // leftward, then the left column upward without its ends. A 2 by 2 grid gives top-left,
        // top-right, bottom-right, bottom-left.
        for (int c = 0; c < columns; c++) outline.add(corner(c, 0));
        for (int r = 1; r < rows; r++) outline.add(corner(columns - 1, r));
        for (int c = columns - 2; c >= 0; c--) outline.add(corner(c, rows - 1));
        for (int r = rows - 2; r > 0; r--) outline.add(corner(0, r));
        return outline;
    }

    public boolean containsPoint(float x, float y, boolean withIcons) {
        ArrayList<PointDef> outline = outline();
        boolean inside = false;
        // Even-odd ray test: each edge that crosses the horizontal line through y to the right of
        // x flips inside. The division runs only when the edge straddles y, so b.y - a.y is never
        // 0 there.
        for (int i = 0, j = outline.size() - 1; i < outline.size(); j = i++) {
            PointDef a = outline.get(i);
            PointDef b = outline.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        // withIcons also counts a hit on a handle that lies outside the outline.
        return inside || (withIcons && handleAt(x, y) != NONE);
    }

    /**
     * Rebuilds the grid from params, dropping every change.
     */
    public void reset() {
        points = baseGrid();
        committed = copy(points);
        changed();
    }

    public void commit() {
        committed = copy(points);
    }

    /**
     * Called when this kind becomes the active one.
     */
    public void activate() {
        changed();
    }

    public void setSelectionMode(boolean selectMode) {
        this.selectionMode = selectMode;
        changed();
    }

    public void refreshIcons() {
        changed();
    }

    /**
     * Sets the screen the handle icons are placed for.
     */
    public void applyIcons(int screenWidth, int screenHeight, TextureFrameBuffer icon1, TextureFrameBuffer icon2) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Where the turn handle is: above the middle of the top edge.
     */
    protected PointDef rotateHandle() {
        PointDef a = corner(0, 0);
        PointDef b = corner(columns - 1, 0);
        PointDef mid = new PointDef((a.x + b.x) / 2f, (a.y + b.y) / 2f);
        PointDef edge = b.subtract(a);
        float len = (float) Math.hypot(edge.x, edge.y);
        if (len == 0) {
            return mid;
        }
        // Offsets the handle by 3 times iconRadius along the perpendicular of the top edge, on the
        // upper side with y down. Example: top edge (0,0)-(100,0) and iconRadius 24 give (50,
        // -72). A zero-length edge puts the handle at the edge's midpoint.
        return new PointDef(mid.x + edge.y / len * iconRadius * 3f, mid.y - edge.x / len * iconRadius * 3f);
    }

    /**
     * Mean of all grid points, used as the pivot for corner scaling and handle turning.
     */
    protected PointDef center() {
        float x = 0;
        float y = 0;
        for (PointDef p : points) {
            x += p.x;
            y += p.y;
        }
        return new PointDef(x / points.size(), y / points.size());
    }

    private int handleAt(float x, float y) {
        // Compares squared distances against twice iconRadius, so the hit area is wider than the
        // icon. The turn handle is checked first and wins over a corner under it.
        float r2 = iconRadius * iconRadius * 4f;
        if (hasRotateHandle()) {
            PointDef h = rotateHandle();
            if ((h.x - x) * (h.x - x) + (h.y - y) * (h.y - y) <= r2) {
                return TURN;
            }
        }
        for (int i = 0; i < points.size(); i++) {
            if (!isHandle(i)) {
                continue;
            }
            PointDef p = points.get(i);
            if ((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) <= r2) {
                return i;
            }
        }
        return NONE;
    }

    protected boolean hasRotateHandle() {
        return false;
    }

    /**
     * Whether the grid point at index can be dragged.
     */
    protected boolean isHandle(int index) {
        // By default only the four corners qualify: both the column and the row lie on an edge.
        int c = index % columns;
        int r = index / columns;
        return (c == 0 || c == columns - 1) && (r == 0 || r == rows - 1);
    }

    /**
     * Moves the handle at index to (x, y), as this kind of deformation does.
     */
    protected abstract void moveHandle(int index, float x, float y);

    protected void translate(float dx, float dy) {
        for (PointDef p : points) {
            p.offset(dx, dy);
        }
    }

    /**
     * Rotates by radians and scales uniformly about (cx, cy) in one step, with cos and sin
     * pre-multiplied by scale.
     */
    protected void scaleAndTurn(float cx, float cy, float scale, float radians) {
        double cos = Math.cos(radians) * scale;
        double sin = Math.sin(radians) * scale;
        for (PointDef p : points) {
            float dx = p.x - cx;
            float dy = p.y - cy;
            p.set((float) (cx + dx * cos - dy * sin), (float) (cy + dx * sin + dy * cos));
        }
    }

    public void onTouchDown(float x, float y) {
        // The snapshot is a copy, so later moves don't alter it.
        touchStart = copy(points);
        touched = handleAt(x, y);
        // A handle takes precedence; only a touch inside the outline, icons excluded, moves the
        // whole shape.
        if (touched == NONE && containsPoint(x, y, false)) {
            touched = MOVE;
        }
        lastX = x;
        lastY = y;
    }

    public void onTouchMove(float x, float y) {
        if (touched == MOVE) {
            translate(x - lastX, y - lastY);
        } else if (touched == TURN) {
            PointDef c = center();
            // Turns by the change in the finger's angle around the centre since the last event.
            float a0 = (float) Math.atan2(lastY - c.y, lastX - c.x);
            float a1 = (float) Math.atan2(y - c.y, x - c.x);
            scaleAndTurn(c.x, c.y, 1f, a1 - a0);
        } else if (touched >= 0) {
            moveHandle(touched, x, y);
        } else {
            // With nothing touched, the last position isn't updated and no change is reported.
            return;
        }
        lastX = x;
        lastY = y;
        changed();
    }

    /**
     * Ends the drag without restoring anything; the points stay where they were moved.
     */
    public void onTouchUp() {
        touched = NONE;
    }

    public void onTouchCancel() {
        if (touchStart != null) {
            // Puts the snapshot list itself back, and the next touch down copies afresh.
            points = touchStart;
            touchStart = null;
        }
        touched = NONE;
        changed();
    }

    public void onTwoFingerDown(float x0, float y0, float x1, float y1) {
        // Clears the one-finger drag, so single-finger moves do nothing until the next touch down.
        touched = NONE;
        lastDistance = (float) Math.hypot(x1 - x0, y1 - y0);
        lastAngle = (float) Math.atan2(y1 - y0, x1 - x0);
        lastMidX = (x0 + x1) / 2f;
        lastMidY = (y0 + y1) / 2f;
    }

    public void onTwoFingerMove(float x0, float y0, float x1, float y1) {
        float distance = (float) Math.hypot(x1 - x0, y1 - y0);
        float angle = (float) Math.atan2(y1 - y0, x1 - x0);
        float midX = (x0 + x1) / 2f;
        float midY = (y0 + y1) / 2f;
        // Moves with the midpoint first, then scales and turns about the new midpoint. A jump of
        // atan2 across ±π differs by 2π, which cos and sin absorb. A previous distance of 0 skips
        // scaling rather than divide by it.
        translate(midX - lastMidX, midY - lastMidY);
        if (lastDistance > 0) {
            scaleAndTurn(midX, midY, distance / lastDistance, angle - lastAngle);
        }
        lastDistance = distance;
        lastAngle = angle;
        lastMidX = midX;
        lastMidY = midY;
        changed();
    }
}
