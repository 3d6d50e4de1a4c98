/*
 * Tracks a scroll or fling position over time; callers poll computeScrollOffset and read
 * getCurrX/getCurrY after each call. startScroll runs a timed scroll whose progress follows the
 * interpolator, a viscous-fluid curve by default. Fling mode reads progress from spline tables
 * built once for the class, clamps to the min/max bounds and records a velocity. getSplineDuration
 * and getSplineDistance turn a start velocity into a fling time and length from the friction and a
 * deceleration scaled by screen density.
 */
package com.lanrolix.opengl.scroll;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class Scroller {
    private int mode;

    private float startX;
    private float startY;
    private float finalX;
    private float finalY;

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    private float currX;
    private float currY;
    private long startTime;
    private float duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private final Interpolator interpolator;
    /**
     * Pixels per inch: density times 160, e.g. density 2 gives 320.
     */
    private final float physicalCoefficient;

    private float flingDeceleration;

    private float friction;

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    /**
     * ln(0.78) / ln(0.9), about 2.358; used as an exponent in the spline duration and distance
     * formulas.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private float initialVelocity;
    private boolean useSplineMode;

    private static final float START_TENSION = 0.5f;
    private static final float END_TENSION = 1.0f;
    private static final float P1 = 0.175f;
    private static final float P2 = 0.35000002f;
    private static final int NB_SAMPLES = 100;
    /**
     * 101 entries each, sampled at i / 100; the last entry of both is fixed at 1.
     */
    private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];
    private static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];
    private float decelerationFactor;
    private float splineVelocity;
    private float splineDistance;

    static {
        // Kept outside the loop: alpha only grows, so each bisection may start from the previous
        // sample's solution.
        float x_min = 0.0f;
        float y_min = 0.0f;
        for (int i = 0; i < NB_SAMPLES; i++) {
            final float alpha = (float) i / NB_SAMPLES;

            float x_max = 1.0f;
            float x, tx, coef;
            while (true) {
                // Bisection on [x_min, 1] for the x at which the P1/P2 cubic equals alpha within
                // 1e-5; the tension cubic is then evaluated at that x.
                x = x_min + (x_max - x_min) / 2.0f;
                coef = 3.0f * x * (1.0f - x);
                tx = coef * ((1.0f - x) * P1 + x * P2) + x * x * x;
                if (Math.abs(tx - alpha) < 1E-5)
                    break;
                if (tx > alpha)
                    x_max = x;
                else
                    x_min = x;
            }
            SPLINE_POSITION[i] = coef * ((1.0f - x) * START_TENSION + x * END_TENSION) + x * x * x;

            float y_max = 1.0f;
            float y, dy;
            // The inverse search: finds where the tension cubic equals alpha and evaluates the
            // P1/P2 cubic there.
            while (true) {
                y = y_min + (y_max - y_min) / 2.0f;
                coef = 3.0f * y * (1.0f - y);
                dy = coef * ((1.0f - y) * START_TENSION + y * END_TENSION) + y * y * y;
                if (Math.abs(dy - alpha) < 1E-5)
                    break;
                if (dy > alpha)
                    y_max = y;
                else
                    y_min = y;
            }
            SPLINE_TIME[i] = coef * ((1.0f - y) * P1 + y * P2) + y * y * y;
        }
        SPLINE_TIME[NB_SAMPLES] = SPLINE_POSITION[NB_SAMPLES] = 1.0f;
    }

    public Scroller(Context context) {
        this(context, null);
    }

    public Scroller(Context context, Interpolator interpolator) {
        this(context, interpolator,
                context.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB);
    }

    public Scroller(Context context, Interpolator interpolator, boolean flywheel) {
        friction = ViewConfiguration.getScrollFriction();
        finished = true;
        if (interpolator == null) {
            this.interpolator = new ViscousFluidInterpolator();
        } else {
            this.interpolator = interpolator;
        }
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        physicalCoefficient = ppi;
        flingDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        useSplineMode = flywheel;
        // Uses a fixed 0.84 rather than the current friction, so setFriction does not change this
        // factor.
        decelerationFactor = computeDeceleration(0.84f);
    }

    public final void setFriction(float friction) {
        flingDeceleration = computeDeceleration(friction);
        this.friction = friction;
    }

    /**
     * E.g. ppi 320 and friction 0.015 give 386.0878 * 320 * 0.015, about 1853.
     */
    private float computeDeceleration(float friction) {
        // 386.0878 = gravity in inches per second squared
        return 386.0878f * physicalCoefficient * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void forceFinished(boolean finished) {
        setFinished(finished);
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final float getCurrX() {
        return currX;
    }

    public final float getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // In fling mode this is the velocity from the last computeScrollOffset; otherwise a linear
        // decrease over elapsed milliseconds.
        return mode == FLING_MODE ? splineVelocity : initialVelocity
                - flingDeceleration * getTimePassed() / 2000.0f;
    }

    public final float getStartX() {
        return startX;
    }

    public final float getStartY() {
        return startY;
    }

    public final float getFinalX() {
        return finalX;
    }

    public final float getFinalY() {
        return finalY;
    }

    public boolean computeScrollOffset() {
        // Returns false only when already finished; the call that finishes still returns true so
        // the caller applies the final position.
        if (finished) {
            return false;
        }

        long systemClock = AnimationUtils.currentAnimationTimeMillis();
        float timePassed = systemClock - startTime;

        if (timePassed < duration) {
            switch (mode) {
                case SCROLL_MODE:
                    // Offsets are rounded to whole numbers before being added to the start.
                    final float sc = interpolator.getInterpolation(timePassed * durationReciprocal);
                    currX = startX + Math.round(deltaX * sc);
                    currY = startY + Math.round(deltaY * sc);
                    break;
                case FLING_MODE:
                    final float timePassedRatio = timePassed / duration;
                    // E.g. ratio 0.257 gives index 25, and distance is interpolated between
                    // SPLINE_POSITION[25] and [26] with the slope between them as velocityCoef;
                    // since the ratio stays below 1 here, the index stays below 100.
                    final int index = (int) (NB_SAMPLES * timePassedRatio);
                    float distanceCoef = 1.f;
                    float velocityCoef = 0.f;
                    if (index < NB_SAMPLES) {
                        final float t_inf = (float) index / NB_SAMPLES;
                        final float t_sup = (float) (index + 1) / NB_SAMPLES;
                        final float d_inf = SPLINE_POSITION[index];
                        final float d_sup = SPLINE_POSITION[index + 1];
                        velocityCoef = (d_sup - d_inf) / (t_sup - t_inf);
                        distanceCoef = d_inf + (timePassedRatio - t_inf) * velocityCoef;
                    }
                    // Slope times distance per millisecond, times 1000, gives units per second.
                    splineVelocity = velocityCoef * splineDistance / duration * 1000.0f;
                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // Can finish before the duration when the clamped position already equals the
                    // target.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
            }
        } else {
            // Once the duration has passed the position snaps to the target and the scroller
            // finishes.
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        return true;
    }

    /**
     * Duration is in milliseconds, and its reciprocal is cached for the interpolation in
     * computeScrollOffset.
     */
    public void startScroll(float startX, float startY, float dx, float dy, float duration) {
        mode = SCROLL_MODE;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    private double computeLogDecay(float velocity) {
        // Zero velocity gives ln(0) = -infinity, which makes both the spline duration and distance
        // 0, since DECELERATION_RATE - 1 is positive.
        return Math.log(0.35f * Math.abs(velocity) / (friction * decelerationFactor));
    }

    public float getSplineDuration(float velocity) {
        final double l = computeLogDecay(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // Duration in ms = 1000 * exp(l / (DECELERATION_RATE - 1)).
        return (float) (1000.0 * Math.exp(l / decelMinusOne));
    }

    public double getSplineDistance(float velocity) {
        final double l = computeLogDecay(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        final double c = friction * decelerationFactor;
        // Distance = friction * decelerationFactor * exp(DECELERATION_RATE / (DECELERATION_RATE -
        // 1) * l).
        return c * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    public void extendDuration(float extend) {
        final float passed = getTimePassed();
        // Duration still counts from the original start, so extend is measured from now; finished
        // is cleared so polling resumes.
        duration = passed + extend;
        durationReciprocal = 1.0f / duration;
        finished = false;
    }

    public float getTimePassed() {
        return AnimationUtils.currentAnimationTimeMillis() - startTime;
    }

    static class ViscousFluidInterpolator implements Interpolator {
        private final static float viscousFluidScale = 8.0f;
        /**
         * Scales the curve so an input of 1 maps to 1; the offset below therefore works out to
         * about 0, up to float rounding.
         */
        private final static float viscousFluidNormalize = 1.0f / viscousFluid(1.0f);
        private final static float viscousFluidOffset = 1.0f - viscousFluidNormalize * viscousFluid(1.0f);

        private static float viscousFluid(float x) {
            // The scale is a compile-time constant, so it is set before the static fields above
            // call this method. Inputs below 1/8 use x - (1 - e^-x); the rest rise toward 1 as 1 -
            // e^(1-x), mapped onto [1/e, 1]; both branches give 1/e at x = 1.
            x *= viscousFluidScale;
            if (x < 1.0f) {
                x -= (1.0f - (float) Math.exp(-x));
            } else {
                float start = 0.36787945f; // 1/e == exp(-1)
                x = 1.0f - (float) Math.exp(1.0f - x);
                x = start + x * (1.0f - start);
            }
            return x;
        }

        @Override
        public float getInterpolation(float timePassedRatio) {
            final float interpolated = viscousFluidNormalize * viscousFluid(timePassedRatio);
            if (interpolated > 0) {
                return interpolated + viscousFluidOffset;
            }
            return interpolated;
        }
    }
}
