package net.evretro.pandapaint.paint;

import java.util.ArrayList;
import java.util.Random;

import net.evretro.pandapaint.paint.model.DrawModel;

/**
 * The sampled path of one stroke. Lines and curves are cut into points one step apart along the path,
 * each with the pressure (0..100) interpolated between the ends, so that SurfaceDrawer can place brush
 * dabs by walking the points. The walk state (start index, walked distance, distance to the next dab)
 * is kept here, so a stroke that grows while it is drawn continues where the last walk stopped.
 */
public class HSJPath {

    public enum SHAPE_STYLE {
        STROKE
    }

    public static class PathPoint {
        float x;
        float y;
        float pressure;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getPressure() {
            return pressure;
        }
    }

    private static final double STEP = 1.0d;

    private final ArrayList<PathPoint> points = new ArrayList<>();
    private int count;

    private int startIndex;
    private double distance;
    private double nextDistance;
    public boolean firstIncluded;

    private boolean hasStart;
    private float lastX;
    private float lastY;
    private float lastPressure;
    // distance walked from the last sample to the end of the path
    private double carry;

    private int seed;
    private Random random = new Random(0);
    private float texOffset;

    private void addPoint(float x, float y, float pressure) {
        PathPoint point;
        if (count < points.size()) {
            point = points.get(count);
        } else {
            point = new PathPoint();
            points.add(point);
        }
        point.x = x;
        point.y = y;
        point.pressure = pressure;
        count++;
    }

    private void appendSegment(float x, float y, float pressure) {
        double dx = x - lastX;
        double dy = y - lastY;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len <= 0) {
            lastPressure = pressure;
            return;
        }
        double t = STEP - carry;
        while (t <= len) {
            float f = (float) (t / len);
            addPoint((float) (lastX + dx * f), (float) (lastY + dy * f), lastPressure + (pressure - lastPressure) * f);
            t += STEP;
        }
        carry = len - (t - STEP);
        lastX = x;
        lastY = y;
        lastPressure = pressure;
    }

    public void beginStroke(float x, float y, float pressure) {
        hasStart = true;
        lastX = x;
        lastY = y;
        lastPressure = pressure;
        carry = 0;
        addPoint(x, y, pressure);
    }

    public void lineToWithPressure(float x, float y, float pressure) {
        if (!hasStart) {
            beginStroke(x, y, pressure);
            return;
        }
        appendSegment(x, y, pressure);
    }

    public void quadToWithPressure(float cx, float cy, float x, float y, float pressure, int ver) {
        if (!hasStart) {
            beginStroke(x, y, pressure);
            return;
        }
        float x0 = lastX;
        float y0 = lastY;
        float p0 = lastPressure;
        double approx = Math.hypot(cx - x0, cy - y0) + Math.hypot(x - cx, y - cy);
        int n = Math.max(1, (int) Math.ceil(approx / 2.0d));
        for (int i = 1; i <= n; i++) {
            float t = (float) i / n;
            float u = 1f - t;
            float px = u * u * x0 + 2 * u * t * cx + t * t * x;
            float py = u * u * y0 + 2 * u * t * cy + t * t * y;
            appendSegment(px, py, p0 + (pressure - p0) * t);
        }
    }

    /**
     * Starts a closing line: used with setEndPoint to draw from one end of a path to the other.
     */
    public void setStartPoint(float x, float y) {
        beginStroke(x, y, 100f);
    }

    public void setEndPoint(float x, float y) {
        lineToWithPressure(x, y, 100f);
    }

    public void beginShape(float x, float y) {
        resetPath();
        hasStart = true;
        lastX = x;
        lastY = y;
        lastPressure = 100f;
    }

    /**
     * Builds the outline of a shape spanning from the point given to beginShape to (x, y).
     */
    public void shapeTo(int ver, DrawModel.DrawLine.LineType lineType, SHAPE_STYLE style, float x, float y) {
        float x0 = lastX;
        float y0 = lastY;
        count = 0;
        carry = 0;
        if (lineType == DrawModel.DrawLine.LineType.RECTANGLE) {
            beginStroke(x0, y0, 100f);
            appendSegment(x, y0, 100f);
            appendSegment(x, y, 100f);
            appendSegment(x0, y, 100f);
            appendSegment(x0, y0, 100f);
        } else if (lineType == DrawModel.DrawLine.LineType.ELLIPSE) {
            float cx = (x0 + x) / 2f;
            float cy = (y0 + y) / 2f;
            float rx = Math.abs(x - x0) / 2f;
            float ry = Math.abs(y - y0) / 2f;
            int n = Math.max(16, (int) Math.ceil(Math.PI * (rx + ry) / 2.0d));
            beginStroke(cx + rx, cy, 100f);
            for (int i = 1; i <= n; i++) {
                double a = 2 * Math.PI * i / n;
                appendSegment((float) (cx + rx * Math.cos(a)), (float) (cy + ry * Math.sin(a)), 100f);
            }
        } else {
            beginStroke(x0, y0, 100f);
            appendSegment(x, y, 100f);
        }
        // the shape keeps its start, so a drag can rebuild it from the same point
        lastX = x0;
        lastY = y0;
    }

    public void resetPath() {
        count = 0;
        hasStart = false;
        carry = 0;
        rewind(false);
    }

    /**
     * Restarts the walk over the path; with keepPoints the sampled points stay, so the same stroke can
     * be built again.
     */
    public void rewind(boolean keepPoints) {
        if (!keepPoints) {
            count = 0;
            hasStart = false;
            carry = 0;
        }
        startIndex = 0;
        distance = 0;
        nextDistance = 0;
        firstIncluded = false;
        random = new Random(seed);
    }

    public void setRandomSeed(int seed, boolean useTexOffset) {
        this.seed = seed;
        random = new Random(seed);
        texOffset = useTexOffset ? new Random(seed).nextFloat() : 0f;
    }

    /**
     * A random value in [0, 1) from the stroke's seed, so a replayed stroke jitters as it did.
     */
    public float getJitter() {
        return random.nextFloat();
    }

    /**
     * The texture offset of the stroke: random per stroke when the brush uses texture offsets.
     */
    public float getSize() {
        return texOffset;
    }

    public PathPoint getPoint(int index) {
        return points.get(index);
    }

    public int getPointCount() {
        return count;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return count;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getNextDistance() {
        return nextDistance;
    }

    public void setNextDistance(double nextDistance) {
        this.nextDistance = nextDistance;
    }

    public double getStepDistance() {
        return STEP;
    }

    public void setFirstIncluded(boolean firstIncluded) {
        this.firstIncluded = firstIncluded;
    }
}
