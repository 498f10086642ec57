/*
 * An immutable 2x2 float matrix whose entries are held as m00, m01, m10, m11 in constructor order.
 * add, scale, divide and inverse each return a new matrix, and inverse combines the adjugate with
 * division by the determinant.
 */
package net.evretro.pandapaint.paint.deformation.geometry;

public class Matrix2x2 {
    // PointDef.transform applies this matrix as
    //[m00 m10]
    //[m01 m11]
    final float m00, m01;
    final float m10, m11;

    public static Matrix2x2 ZERO = new Matrix2x2(0, 0, 0, 0);

    Matrix2x2(float m00, float m01, float m10, float m11) {
        this.m00 = m00;
        this.m01 = m01;
        this.m10 = m10;
        this.m11 = m11;
    }

    public Matrix2x2 add(Matrix2x2 added){
        return new Matrix2x2(m00 + added.m00, m01 + added.m01,
                m10 + added.m10, m11 + added.m11);
    }

    Matrix2x2 adjugate(){
        return new Matrix2x2(m11, -m01, -m10, m00);
    }

    float determinant(){
        return m00*m11 - m01*m10;
    }

    Matrix2x2 divide(float scalar){
        return scale(1/scalar);
    }

    public Matrix2x2 scale(float scaleFactor){
        return new Matrix2x2(m00 * scaleFactor, m01 * scaleFactor,
                m10 * scaleFactor, m11 * scaleFactor);
    }

    /**
     * Example: entries (2, 0, 0, 4) give determinant 8 and adjugate (4, 0, 0, 2), so the inverse
     * is (0.5, 0, 0, 0.25). A determinant of 0 gives infinite or NaN entries without throwing.
     */
    public Matrix2x2 inverse(){
        return adjugate().divide(determinant());
    }
}
