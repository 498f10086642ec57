/*
 * A float point built on Android's PointF, with vector helpers: add, subtract, scale, dot,
 * transform by a Matrix2x2, an outer product that yields a Matrix2x2, and a weighted average of a
 * list. Each helper returns a new PointDef and leaves the receiver unchanged.
 */
package net.evretro.pandapaint.paint.deformation.geometry;

import android.graphics.PointF;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;

public class PointDef extends PointF {
    static {
        new PointDef(0, 0);
    }

    /**
     * Computes the weighted mean of the points; weights needs at least as many entries as there
     * are points. Example: (0,0) and (4,2) with weights 1 and 3 give (12/4, 6/4) = (3, 1.5). An
     * empty list, or weights that sum to 0, divides by zero and gives NaN or infinite coordinates.
     */
    public static PointDef average(ArrayList<PointDef> points,
                                float[] weights){
        float numerator = 0;
        float denominator = 0;
        float accumulatedY = 0;
        for(int p_index = 0; p_index < points.size(); ++p_index){
            numerator += weights[p_index] * points.get(p_index).x;
            accumulatedY += weights[p_index] * points.get(p_index).y;
            denominator += weights[p_index];
        }

        return new PointDef(numerator/denominator, accumulatedY/denominator);
    }

    public PointDef(){

    }

    public PointDef(float x, float y){
        this.x = x;
        this.y = y;
    }

    public PointDef(PointDef point){
        this.x = point.x;
        this.y = point.y;
    }

    /**
     * Builds amount times the outer product of the point with itself. The result is symmetric, so
     * its two middle entries are equal; for example, (2,3) with amount 0.5 gives (2, 3, 3, 4.5).
     */
    public Matrix2x2 outerProduct(float amount){
        return new Matrix2x2(x * x * amount, x * y * amount,
                x * y * amount,  y * y * amount);
    }

    public PointDef add(PointDef added){
        return new PointDef(x + added.x, y + added.y);
    }

    public PointDef scale(float scaleFactor){
        return new PointDef(x * scaleFactor, y * scaleFactor);
    }

    public float dot(PointDef dotted){
        return x * dotted.x + y * dotted.y;
    }

    public PointDef transform(Matrix2x2 transform){
        return new PointDef(transform.m00 * x + transform.m10 * y,
                transform.m01 * x + transform.m11 * y);
    }

    public PointDef subtract(PointDef pointDef) {
        return new PointDef(this.x - pointDef.x, this.y - pointDef.y);
    }

    @Override
    public String toString(){
        String result = "";

        result += StringDecoder.decode("");
        result += String.format(StringDecoder.decode(""), x);
        result += StringDecoder.decode("");
        result += String.format(StringDecoder.decode(""), y);
        result += StringDecoder.decode("");
        return result;
    }
}
