/*
 * Warps one point by an affine moving-least-squares fit: inverse-distance weights from the source
 * control points give weighted centroids, an inverted 2x2 matrix built from the centered source
 * points yields per-point coefficients, and these combine the centered destination points around
 * the destination centroid. Buffers persist between calls and grow only when a call brings more
 * points.
 */
package net.evretro.pandapaint.paint.deformation.mls;

import android.graphics.PointF;

import java.util.ArrayList;

import net.evretro.pandapaint.paint.deformation.geometry.Matrix2x2;
import net.evretro.pandapaint.paint.deformation.geometry.PointDef;

public class MlsPointWarper implements PointWarper {

    private float[] weights = null;
    private PointDef[] srcCentered = null;
    private PointDef[] dstCentered = null;
    private float[] coeffs = null;

    @Override
    public PointDef warp(PointDef point, ArrayList<PointDef> src, ArrayList<PointDef> dst, float alpha) {
        final int pointsCount = src.size();

        // Allocate storage for weights, centered points.
        if (weights == null || weights.length < pointsCount) {
            weights = new float[pointsCount];
        }

        if (srcCentered == null || srcCentered.length < pointsCount) {
            srcCentered = new PointDef[pointsCount];
        }
        if (dstCentered == null || dstCentered.length < pointsCount) {
            dstCentered = new PointDef[pointsCount];
        }
        if (coeffs == null || coeffs.length < pointsCount) {
            coeffs = new float[pointsCount];
        }

        // Calculate weights
        for (int i = 0; i < pointsCount; ++i) {
            PointF p = src.get(i).subtract(point);
            // An exact hit on a control point would give an infinite weight, so that point's
            // destination is returned directly.
            if (p.equals(0, 0)) {
                return new PointDef(dst.get(i).x, dst.get(i).y);
            }
            // The weight is 0.5 / d^(2*alpha): alpha 1 at distance 2 gives 0.5 / 4 = 0.125.
            weights[i] = (float) (0.5 * Math.pow(p.x * p.x + p.y * p.y, -alpha));
        }
        // Compute weighted centroids of P and Q, and their respective point sets.
        PointDef srcCentroid = PointDef.average(src, weights);
        PointDef dstCentroid = PointDef.average(dst, weights);

        for (int i = 0; i < pointsCount; ++i) {
            srcCentered[i] = src.get(i).subtract(srcCentroid);
            dstCentered[i] = dst.get(i).subtract(dstCentroid);
        }

        // Compute the matrix M.
        Matrix2x2 mat = Matrix2x2.ZERO;
        for (int i = 0; i < pointsCount; ++i) {
            mat = mat.add(srcCentered[i].outerProduct(weights[i]));
        }
        mat = mat.inverse();

        for (int i = 0; i < pointsCount; ++i) {
            // The offset from the source centroid is mapped by the inverted matrix, dotted with
            // the centered source point, then weighted.
            coeffs[i] = point.subtract(srcCentroid).transform(mat).dot(srcCentered[i]) * weights[i];
        }

        for (int i = 0; i < pointsCount; ++i) {
            // Reassigning dstCentroid builds the warped position onto the destination centroid.
            dstCentroid = dstCentroid.add(dstCentered[i].scale(coeffs[i]));
        }

        return dstCentroid;
    }
}
