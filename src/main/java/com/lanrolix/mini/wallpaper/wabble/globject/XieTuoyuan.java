/*
 * Models an ellipse with semi-axes a and b, centre (centerX, centerY), rotated by theta, and gives
 * the point at any parameter angle using x = a·cosφ·cosθ − b·sinφ·sinθ + cx and y = a·cosφ·sinθ +
 * b·sinφ·cosθ + cy. The ellipse is configured by init, twoPointInit or twoPointInitReal.
 * setCurrTheta then moves the current point and writes it into the Position passed to the
 * constructor, which is shared with the caller. getSupposedNext and getSourcePosition evaluate
 * other angles without changing any state.
 */
package com.lanrolix.mini.wallpaper.wabble.globject;

import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.mini.wallpaper.wabble.util.GeometryUtils;

public class XieTuoyuan {
    public float currTheta;
    public float a = 0;
    public float b = 0;
    public float centerX = 0;
    public float centerY = 0;
    public float theta = 0;
    public float x;
    public float y;

    public double getCurrTheta() {
        return currTheta;
    }

    /**
     * Example: a = 2, b = 1, theta = 0 and centre (0, 0) with theta = π/2 gives x = 0, y = 1.
     */
    public void setCurrTheta(float theta) {
        currTheta = theta;
        x = getXPosition();
        y = getYPosition();
        mCurr.x = x;
        mCurr.y = y;
    }

    /**
     * Shared with the caller, which sees each update from setCurrTheta.
     */
    Position mCurr;

    public XieTuoyuan(Position pointBitmap) {
        this.mCurr = pointBitmap;
    }

    public Position getSupposedNext(float theta2) {
        Position position2 = new Position();
        float tmpX2 = (float) (a * Math.cos(theta2) * Math.cos(theta)
                - b * Math.sin(theta2) * Math.sin(theta) + centerX);
        float tmpY2 = (float) (a * Math.cos(theta2) * Math.sin(theta)
                + b * Math.sin(theta2) * Math.cos(theta) + centerY);
        position2.x = tmpX2;
        position2.y = tmpY2;
        return position2;
    }

    /**
     * Needs at least two positions. The centre is their midpoint and a is half their distance,
     * e.g. (0, 0) and (4, 0) give centre (2, 0) and a = 2, while b is taken as given.
     */
    public void twoPointInitReal(Position[] touchPositions, float widthMajorPercent) {
        Position pStart = touchPositions[0];
        Position pEnd = touchPositions[1];
        centerX = ((pStart.x - pEnd.x) / 2.0f) + pEnd.x;
        centerY = ((pStart.y - pEnd.y) / 2.0f) + pEnd.y;

        a = (float) Math.abs((Math.sqrt(Math.pow(pStart.x - pEnd.x, 2)
                + Math.pow(pStart.y - pEnd.y, 2)) / 2.0));
        //计算方向
        float direct = GeometryUtils.getAngle(pStart, pEnd);
        b = widthMajorPercent;


        if (Math.abs(pStart.x - pEnd.x) < 0.00001) {
            theta = (float) (Math.PI / 2.0);
        } else {
            theta = (float) Math.atan((pEnd.y - pStart.y)
                    / (pEnd.x - pStart.x));
        }
        // The direction is folded by subtracting π from angles above π, which keeps theta in [0,
        // π] for any direction in [0, 2π]. This is enough because rotating an ellipse by θ or θ +
        // π gives the same shape.
        if (direct <= Math.PI / 2.0 && direct >= 0) {
            theta = direct;
        } else if (direct > 1.5 * Math.PI && direct <= 2 * Math.PI) {
            theta = (float) (direct - Math.PI);
        } else if (direct > Math.PI / 2.0 && direct <= Math.PI) {
            theta = direct;
        } else if (direct < 1.5 * Math.PI && direct > Math.PI) {
            theta = (float) (direct - Math.PI);
        } else {
            theta = (float) (Math.PI - (2 * Math.PI - direct));
            theta = (float) (direct - Math.PI);
        }
    }

    /**
     * Takes the centre and both axes as given, and folds the given theta into [0, π] the same way
     * twoPointInitReal does.
     */
    public void twoPointInit(Position[] touchPositions, float widthMajor, float widthSemiMinor, float centerx, float centery,
                             float theta) {
        Position pStart = touchPositions[0];
        Position pEnd = touchPositions[1];
        centerX = centerx;
        centerY = centery;

        a = widthMajor;
        b = widthSemiMinor;

        if (pStart.x == pEnd.x) {
            this.theta = (float) (Math.PI / 2.0);
        } else {
            this.theta = (float) Math.atan((pEnd.y - pStart.y)
                    / (pEnd.x - pStart.x));
        }
        if (theta <= Math.PI / 2.0 && theta >= 0) {
            this.theta = theta;
        } else if (theta > 1.5 * Math.PI && theta <= 2 * Math.PI) {
            this.theta = (float) (theta - Math.PI);
        } else if (theta > Math.PI / 2.0 && theta <= Math.PI) {
            this.theta = theta;
        } else if (theta < 1.5 * Math.PI && theta > Math.PI) {
            this.theta = (float) (theta - Math.PI);
        } else {
            this.theta = (float) (Math.PI - (2 * Math.PI - theta));
            this.theta = (float) (theta - Math.PI);
        }
    }

    public Position getSourcePosition(float realTheta) {
        Position position = new Position();
        float tmpX = (float) (a * Math.cos(realTheta) * Math.cos(theta)
                - b * Math.sin(realTheta) * Math.sin(theta) + centerX);
        float tmpY = (float) (a * Math.cos(realTheta) * Math.sin(theta)
                + b * Math.sin(realTheta) * Math.cos(theta) + centerY);
        position.x = tmpX;
        position.y = tmpY;
        return position;
    }

    public float getXPosition() {
        return (float) (a * Math.cos(currTheta) * Math.cos(theta)
                - b * Math.sin(currTheta) * Math.sin(theta) + centerX);
    }

    public float getYPosition() {
        return (float) (a * Math.cos(currTheta) * Math.sin(theta)
                + b * Math.sin(currTheta) * Math.cos(theta) + centerY);
    }


    /**
     * Sets all five parameters directly, with no folding of the rotation angle.
     */
    public void init(float S, float D, float m, float n, float theta2) {
        a = S;
        b = D;
        centerX = m;
        centerY = n;
        theta = theta2;
    }

}
