/*
 * Solves a 3×3 linear system by Cramer's rule: each unknown is the determinant of the coefficient
 * matrix with one column replaced by the constants, divided by the coefficient determinant, both
 * from determinant3.
 */
package com.lanrolix.mini.wallpaper.wabble.util;

public class MatrixUtils {

    public MatrixUtils(){
    }

    /**
     * 用克莱姆法则解三元一次方程组，每行为三个系数加常数项；行列式为0时返回全0
     */
    public static float[] solveLinear(float a11, float a12, float a13, float b1, float a21, float a22,
                                      float a23, float b2, float a31, float a32, float a33, float b3){
        float det = determinant3(a11, a12, a13, a21, a22, a23, a31, a32, a33);
        // With det zero these float divisions give Infinity or NaN rather than throwing, and the
        // check below replaces them.
        float x = determinant3(b1, a12, a13, b2, a22, a23, b3, a32, a33) / det;
        float y = determinant3(a11, b1, a13, a21, b2, a23, a31, b3, a33) / det;
        float z = determinant3(a11, a12, b1, a21, a22, b2, a31, a32, b3) / det;
        if (det == 0) {
            x = 0;
            y = 0;
            z = 0;
        }

        float[] res = new float[3];
        res[0] = x;
        res[1] = y;
        res[2] = z;
        return res;
    }

    public static float determinant3(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
        // Rule of Sarrus on the matrix given row by row: the three products along the diagonals
        // minus the three along the anti-diagonals.
        return m00 * m11 * m22 + m01 * m12 * m20 + m02 * m10 * m21 - m00 * m12 * m21 - m01 * m10 * m22 - m02 * m11 * m20;
    }
}
