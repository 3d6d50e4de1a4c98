/*
 * Plane geometry for directions and ellipses: getAngle gives the direction from one point to
 * another in radians. getIntersection and getMinDistance cast a ray from a point at such an angle
 * toward an ellipse given by EllipseBounds centre and half axes. Both put the line y =
 * tan(theta)·x + b into the ellipse equation and solve the quadratic in x, with a separate branch
 * for vertical directions where the tangent is unbounded. getMinDistance measures its result with
 * getDistance.
 */
package com.lanrolix.mini.wallpaper.wabble.util;

import android.util.Log;

import com.lanrolix.mini.wallpaper.wabble.ripple.EllipseBounds;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;

public class GeometryUtils {

    /**
     * 计算a点到b点的方向
     * @param a 传入a点
     * @param b 传入b点
     * @return 返回夹角弧度，0~2π之间
     */
    public static float getAngle(Position a, Position b){
        float res = 0f;
        // Near-vertical pairs, including a equal to b, are decided by the y difference alone: π/2
        // when b is above, 3π/2 otherwise.
        if (Math.abs(b.x - a.x) < 0.00001){
            if (b.y > a.y)
                res = (float)(Math.PI/2);
            else
                res = (float)(3*Math.PI/2);
        }else{
            // atan returns a value in (-π/2, π/2) that the checks below move into the right
            // quadrant; b-a = (-1,-1) gives π/4 + π = 5π/4, and b-a = (1,-1) gives -π/4 + 2π =
            // 7π/4.
            res = (float)Math.atan((b.y-a.y)/(b.x-a.x));
            if (res == Float.NaN) res = 0;
            if (b.x > a.x && b.y > a.y){
            }else if (b.x < a.x && b.y < a.y){
                res = (float)(res + Math.PI);
            }else if (b.x < a.x && b.y > a.y){
                res = (float)(res + Math.PI);
            }else if (b.x > a.x && b.y < a.y){
                res = (float)(res + 2*Math.PI);
            }
            // Equal y values match none of the quadrant cases, so they are set here: 0 to the
            // right, π to the left.
            if (b.y == a.y){
                res = b.x > a.x ? 0 : (float)(Math.PI);
            }
        }
        return res;
    }

    /**
     * 获取方向线与椭圆相交的交点，通过联立直线与椭圆的二次方程
     * @param ebound 椭圆
     * @param point 直线点
     * @param theta 方向角
     * @return 返回交点
     */
    public static Position getIntersection(EllipseBounds ebound, Position point, float theta){
        Position res = new Position();
        // The ray lies on the line y = a·x + b through point, with slope tan(theta).
        double a = Math.tan(theta);
        double b = point.y - point.x*a;
        Log.d("CalcUtils", "getJiaodian a" + a + " b" + b);
        double endX = 0, endY = 0, deta;
        float smallerX = 0, largerX = 0;
        boolean flag = false;   //是否取较大值
        // For vertical directions x is fixed at point.x and y is centerY ± halfHeight·sqrt(1 -
        // (x-centerX)²/halfWidth²); π/2 takes the upper end and 3π/2 the lower, and if point
        // already sits at that end the other one is used.
        if (Math.abs(theta - Math.PI/2) < 0.00001 || Math.abs(theta - 3*Math.PI/2) < 0.00001){
            endX = point.x;
            double smallerY = -Math.sqrt(Math.pow(ebound.halfHeight, 2) - Math.pow(ebound.halfHeight, 2)*Math.pow((endX-ebound.centerX), 2)/Math.pow(ebound.halfWidth, 2)) + ebound.centerY;
            double largerY = Math.sqrt(Math.pow(ebound.halfHeight, 2) - Math.pow(ebound.halfHeight, 2)*Math.pow((endX-ebound.centerX), 2)/Math.pow(ebound.halfWidth, 2)) + ebound.centerY;
            endY = smallerY > largerY ? largerY : smallerY;
            double temp = smallerY > largerY ? smallerY : largerY;
            if (Math.abs(theta - Math.PI/2) < 0.00001){
                flag = true;
                endY = temp;
            }
            if (Math.abs(point.y - endY) < 0.00001){
                endY = flag ? smallerY : largerY;
            }
        }else{
            // A, B and C are the coefficients of the quadratic in x from putting y = a·x + b into
            // (x-cx)²/w² + (y-cy)²/h² = 1 and multiplying by w²h²; when the line misses the
            // ellipse deta is negative and the roots come out NaN.
            double A = Math.pow(a,2)*Math.pow(ebound.halfWidth,2) + Math.pow(ebound.halfHeight, 2);
            double B = 2*Math.pow(ebound.halfWidth,2)*a*(b - ebound.centerY) - 2*Math.pow(ebound.halfHeight,2)*ebound.centerX;
            double C = Math.pow(ebound.halfHeight,2)*Math.pow(ebound.centerX,2)
                    - Math.pow(ebound.halfWidth,2)*Math.pow(ebound.halfHeight,2) + Math.pow(ebound.halfWidth,2)*Math.pow(b - ebound.centerY, 2);
            deta = Math.pow(B,2) - 4*A*C;
            smallerX = (float)((-B - Math.sqrt(deta))/(2*A));
            largerX = (float)((-B + Math.sqrt(deta))/(2*A));
            float temp = smallerX > largerX ? smallerX : largerX;
            smallerX = smallerX > largerX ? largerX : smallerX;
            largerX = temp;
            // theta in [0, π/2] or [3π/2, 2π] points right, so the larger root lies ahead, and any
            // other value takes the smaller root, which expects theta in [0, 2π] as getAngle
            // returns. E.g. the unit circle at the origin, point (0,0) and theta 0 give A = 1, B =
            // 0, C = -1, roots -1 and 1, and the result (1, 0).
            if ((theta >= 0 && theta <= Math.PI/2) || (theta >= 3*Math.PI/2 && theta <= 2*Math.PI)){
                endX = largerX;
                flag = true;
            }else{
                endX = smallerX;
            }
            // When point already lies on the ellipse at the chosen root, the opposite root is
            // taken so that the far side is returned.
            if (Math.abs(point.x - endX) < 0.00001)
                endX = flag ? smallerX : largerX;

            endY = a*endX + b;
            Log.d("CalcUtils", "getJiaodian deta" + deta + " smallerX" + smallerX + " largerX" + largerX+"endX"+endX+"endY"+endY);
        }

        res.x = (float)endX;
        res.y = (float)endY;

        return res;
    }

    public static float getDistance(Position a, Position b){
        return (float)Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2));
    }

    /**
     * 计算起点沿方向线到椭圆交点的最短距离
     */
    public static float getMinDistance(EllipseBounds ebound, Position start, float theta){
        // Builds the same line and quadratic as getIntersection, here in float.
        float a = (float)Math.tan(theta);
        float b = start.y - start.x*a;
        float smallerX = 0, largerX = 0, temp;
        float x1, x2;
        float y1 = 0, y2 = 0;
        float distance;
        float deta;
        // In the vertical case the result is the distance to the nearer of the two ellipse points
        // on the line x = start.x, whichever way theta points.
        if(Math.abs(theta - Math.PI/2) < 0.00001 || Math.abs(theta - 3*Math.PI/2) < 0.00001){
            x1 = start.x;
            y1 = (float)(-Math.sqrt(Math.pow(ebound.halfHeight, 2) - Math.pow(ebound.halfHeight, 2)*Math.pow((x1-ebound.centerX), 2)/Math.pow(ebound.halfWidth, 2)) + ebound.centerY);
            x2 = start.x;
            y2 = (float)(Math.sqrt(Math.pow(ebound.halfHeight, 2) - Math.pow(ebound.halfHeight, 2)*Math.pow((x1-ebound.centerX), 2)/Math.pow(ebound.halfWidth, 2)) + ebound.centerY);
            smallerX = y1 > y2 ? y2 : y1;
            largerX = y1 > y2 ? y1 : y2;
            if (Math.abs(theta - Math.PI/2) < 0.00001){
                smallerX = largerX;
            }
            if (Math.abs(start.y - smallerX) < 0.00001){
                smallerX = Math.abs(theta - Math.PI/2) < 0.00001 ? (y1 > y2 ? y2 : y1) : largerX;
            }
            Position p1 = new Position();
            p1.x = x1;
            p1.y = y1;
            Position p2 = new Position();
            p2.x = x2;
            p2.y = y2;
            float d1 = getDistance(p1, start);
            float d2 = getDistance(p2, start);
            distance = Math.abs(d1) > Math.abs(d2) ? Math.abs(d2) : Math.abs(d1);
        }else{
            float A = (float)(Math.pow(a,2)*Math.pow(ebound.halfWidth,2) + Math.pow(ebound.halfHeight, 2));
            float B = (float)(2*Math.pow(ebound.halfWidth,2)*a*(b - ebound.centerY) - 2*Math.pow(ebound.halfHeight,2)*ebound.centerX);
            float C = (float)(Math.pow(ebound.halfHeight,2)*Math.pow(ebound.centerX,2)
                    - Math.pow(ebound.halfWidth,2)*Math.pow(ebound.halfHeight,2) + Math.pow(ebound.halfWidth,2)*Math.pow(b - ebound.centerY, 2));
            deta = (float)(Math.pow(B,2) - 4*A*C);
            smallerX = (float)((-B - Math.pow(deta, 0.5)) / (2*A));
            largerX = (float)((-B + Math.pow(deta, 0.5)) / (2*A));
            temp = smallerX > largerX ? smallerX : largerX;
            smallerX = smallerX > largerX ? largerX : smallerX;
            largerX = temp;
            Position p1 = new Position();
            Position p2 = p1;
            // p1 and p2 are one point, which receives the root ahead along theta.
            if ((theta >= 0 && theta <= Math.PI/2) || (theta >= 3*Math.PI/2 && theta <= 2*Math.PI)){
                smallerX = largerX;
                p1.x = smallerX;
                p1.y = smallerX*a + b;
            }else{
                p2.x = smallerX;
                p2.y = smallerX*a + b;
            }
            float d1 = getDistance(p1, start);
            float d2 = getDistance(p2, start);
            distance = Math.abs(d1) > Math.abs(d2) ? Math.abs(d2) : Math.abs(d1);
        }
        return distance;
    }
}
