/*
 * Tells whether a point lies inside a polygon by the even-odd crossing rule, working on vertex
 * coordinates copied into two arrays.
 */
package net.evretro.pandapaint.view.paint;

import android.graphics.PointF;

import java.util.List;

public class PolygonHitTest {
    private float[] xs, ys;
    private int pointCount;

    public PolygonHitTest(List<? extends PointF> points) {
        setPoints(points);
    }

    /**
     * 判断点是否在多边形内
     */
    public boolean contains(float x, float y) {
        // Each edge from vertex j to vertex i that straddles the horizontal line at y toggles the
        // result if it crosses that line left of x. The straddle test keeps the division nonzero,
        // and with no vertices the result is false.
        boolean oddNodes = false; //and start with "oddNodes" false
        int j = pointCount - 1; // the previous point
        for (int i = 0; i < pointCount; i++) {
            if ((ys[i] < y && ys[j] >= y
                    ||  ys[j] < y && ys[i] >= y)) {
                if (xs[i] + (y - ys[i]) / (ys[j] - ys[i]) * (xs[j] - xs[i]) < x) {
                    oddNodes = !oddNodes;
                }
            }
            j = i;
        }
        return oddNodes;
    }

    public void setPoints(List<? extends PointF> points) {
        // The arrays are reallocated only when the vertex count changes.
        if (pointCount != points.size()) {
            pointCount = points.size();
            xs = new float[pointCount];
            ys = new float[pointCount];
        }
        for (int i = 0; i < pointCount; i++) {
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;
        }
    }
}
