/*
 * Turns orientation changes and touch positions into movement of one shared Position,
 * currentPoint, inside an ellipse that setBounds derives from a rectangle. Orientation deltas go
 * to computeMoveAngle, which sums them in a Trajectory over a timed window, filters small or
 * mostly-z motion against jitterThreshold, and converts the summed x/y into a direction angle.
 * Each accepted angle starts a wobble, either through SequenceMoveController or through an
 * AnimatorSet that swings currentPoint across the centre and back; pending angles wait in
 * AngleQueue. Touch input goes through requestMove/smartMove, which step currentX/currentY by
 * fixed amounts, or through setStartPoint then tryAngleMove, which turn a drag into an angle. The
 * flags idle, returning, animatingPath and targetSet decide which entry point may act, and
 * setBounds must run first because bounds is only assigned there.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import android.util.Log;

import com.lanrolix.mini.wallpaper.wabble.globject.XieTuoyuan;
import com.lanrolix.mini.wallpaper.wabble.ripple.EllipseBounds;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.bean.Vector3f;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MoveLogic {
    /**
     * Sums per-axis orientation deltas over a timed sampling window. limitX is the window length
     * in milliseconds (1000) and limitY the cooldown after a detected motion (1500), both compared
     * against System.currentTimeMillis().
     */
    class Trajectory {
        float xLength;
        float yLength;
        float zLength;
        long lastTime; // 第一次动作时间
        long saveTime;// 保存数据时间
        final float limitX = 1000.0F;
        final float limitY = 1500.0F;
        /**
         * True while a sampling window is open, so that later deltas are summed rather than
         * starting a new window; markSaved sets it and computeMoveAngle clears it to end the
         * window.
         */
        boolean needsSave;

        Trajectory() {
        }

        /**
         * True only within 1500 ms after computeMoveAngle last reported a motion (lastTime), which
         * makes computeMoveAngle ignore input during that cooldown; a zero lastTime means no
         * motion has been reported yet.
         */
        public boolean isRecentlyMoved() {
            long timestamp = System.currentTimeMillis();
            if (lastTime == 0) {
                return false;
            }
            return lastTime != 0 && ((float) (timestamp - lastTime) < limitY);
        }

        /**
         * Reads the enclosing jitterThreshold, so the result changes when computeMoveAngle lowers
         * that field to 1.8.
         */
        public boolean isFastMotion() {
            return Math.abs(xLength) > jitterThreshold || Math.abs(yLength) > jitterThreshold;
        }

        /**
         * True once more than 1000 ms have passed since the window was opened; false while
         * saveTime is still zero.
         */
        public boolean isSaveExpired() {
            long timestamp = System.currentTimeMillis();
            return saveTime != 0 && ((float) (timestamp - saveTime) > limitX);
        }

        /**
         * Opens a new window: later deltas are summed and the 1000 ms timer starts now.
         */
        public void markSaved() {
            needsSave = true;
            saveTime = System.currentTimeMillis();
        }

        public void resetLengths() {
            xLength = 0;
            yLength = 0;
            zLength = 0;
        }

        /**
         * x and y stop growing once their magnitude passes jitterThreshold, though the step that
         * crosses it is still added. For example, with threshold 1.8, x at 1.7 plus a step of 0.5
         * gives 2.2, and later x steps are dropped. z has no cap.
         */
        public void accumulate(float xStep, float yStep, float zStep) {
            if (Math.abs(xLength) <= jitterThreshold) {
                xLength += xStep;
            }
            if (Math.abs(yLength) <= jitterThreshold) {
                yLength += yStep;
            }
            zLength += zStep;
        }
    }

    /**
     * True while returnToCenter's animation runs; only that set's end callback clears it. While
     * set, smartMove, tryAngleMove and angle queuing do nothing.
     */
    public boolean returning;
    /**
     * The point every animator writes to. The same instance is handed to orbitController and to
     * SequenceMoveController, so all of them move one position.
     */
    public Position currentPoint;
    /**
     * Set when startAnimation builds its AnimatorSet and cleared in onMoveFinished; it blocks
     * touch moves during that animation.
     */
    boolean animatingPath;
    EllipseBounds bounds;
    Trajectory trajectory;
    AngleQueue angleHistory;
    public PointQueue pointQueue;
    Vector3f lastVector;
    /**
     * Logical position, kept apart from the animated currentPoint; -1.11111E8 marks it unset, and
     * smartMove then replaces it with the bounds centre.
     */
    public float currentY;
    public float currentX;
    /**
     * Clamp limits for currentX/currentY in smartMove, computed from the rectangle size in
     * setBounds.
     */
    float maxOffsetY;
    float maxOffsetX;
    /**
     * Fixed amount added per touch event, whatever the finger distance.
     */
    float stepY;
    float stepX;
    /**
     * Compared with each new touch to pick the step direction; reset to the centre whenever a move
     * ends or bounds change.
     */
    float lastTouchX; // 上次触摸点x
    float lastTouchY; // 上次触摸点y
    long returnDelay;

    boolean firstTouch;
    /**
     * 上一次滑动角度的强度
     */
    float angleStrength;
    /**
     * 上一次动作的角度
     */
    float lastAngle;
    float spareValue;
    float speedLimit;
    /**
     * 抖动值
     */
    float jitterThreshold;
    float angleStrengthMax;
    /**
     * 是否可以静止跟踪动作
     */
    private boolean trackTrajectory;
    boolean angleLocked;
    float startX;
    float startY;
    Object lock;
    /**
     * Set just before the running AnimatorSet is cancelled, so that set's end listener skips
     * onMoveFinished; advanceQueue and onMoveFinished clear it.
     */
    boolean stopTriggered;
    /**
     * computeMoveAngle only adds a sample while the history holds at most this many entries.
     */
    int maxQueueSize;
    boolean unusedA;
    boolean unusedB;
    /**
     * Set by setStartPoint and requestMove and cleared by tryAngleMove; while true,
     * computeMoveAngle computes an angle but starts and queues nothing.
     */
    boolean targetSet;
    /**
     * Starts true, and while true, setStartPoint, tryAngleMove and requestMove do nothing.
     */
    boolean idle;
    boolean unusedE;
    Position previousPoint;
    /**
     * Durations in milliseconds: returnDuration drives returnToCenter, and animDuration,
     * pathDuration and recenterDuration drive the AnimatorSet branch of startAnimation.
     */
    long returnDuration;
    long animDuration;
    long pathDuration;
    long recenterDuration;
    /**
     * Chooses between delegating to SequenceMoveController and building an AnimatorSet in
     * startAnimation.
     */
    boolean useAnimator;
    XieTuoyuan orbitController;
    long settleDuration;
    long segmentDuration;
    long returnSegmentDuration;
    long recoilDuration;
    AxisAnimator smoothMoveX;
    AxisAnimator smoothMoveY;
    AxisAnimator smoothRawX;
    AxisAnimator smoothRawY;
    ThetaAnimator pathBuffer;
    SequenceMoveController animator;
    /**
     * Kept so computeMoveAngle can cancel the running set when a sharply different angle arrives.
     */
    AnimatorSet currentAnimSet;

    public MoveLogic() {
        maxOffsetX = 0.0F;
        maxOffsetY = 0.0F;
        stepX = 0.005F;
        stepY = 0.005F;
        lastTouchX = 0.0F;
        lastTouchY = 0.0F;
        firstTouch = true;
        angleStrength = 0.0F;
        lastAngle = 0.0F;
        spareValue = 0.0F;
        jitterThreshold = 2.0F;
        angleStrengthMax = 4.0F;
        // Sentinel meaning no position yet; smartMove compares against this exact value.
        currentX = -1.11111E8F;
        currentY = -1.11111E8F;
        angleLocked = false;
        startX = 0.0F;
        startY = 0.0F;
        trajectory = new Trajectory();
        lastVector = null;
        returnDelay = 200;
        speedLimit = 3.0F;
        trackTrajectory = true;
        lock = new Object();
        stopTriggered = false;
        maxQueueSize = 1;
        pointQueue = new PointQueue();
        unusedA = false;
        unusedB = false;
        targetSet = false;
        idle = true;
        unusedE = false;
        previousPoint = null;
        returnDuration = 300;
        currentPoint = new Position();
        animDuration = 300;
        pathDuration = 300;
        recenterDuration = 300;
        useAnimator = true;
        // Built with the same currentPoint instance, so it reads and writes the position this
        // class animates.
        orbitController = new XieTuoyuan(currentPoint);
        settleDuration = 900;
        segmentDuration = 400;
        returnSegmentDuration = 400;
        recoilDuration = 800;
        smoothMoveX = new AxisAnimator();
        smoothMoveY = new AxisAnimator();
        smoothRawX = new AxisAnimator();
        smoothRawY = new AxisAnimator();
        pathBuffer = new ThetaAnimator();
    }

    /**
     * Returns the direction from p2 to p1 in [0, 2π], with y treated as growing downward, so a
     * smaller y counts as a positive angle. Example: p1=(3,1), p2=(0,4) gives atan(-3/3) = -π/4,
     * the first branch flips it to π/4. A vertical pair gives 3π/2 when p1 is below (larger y),
     * otherwise π/2, which also covers equal points.
     */
    public static float angleBetween(Position p1, Position p2) {
        float theta = 0.0F;
        if (p1.x == p2.x) {
            if (p1.y > p2.y) {
                theta = 1.5F * (float) Math.PI;
            } else {
                theta = 0.5F * (float) Math.PI;
            }
        } else {
            theta = (float) Math.atan((p1.y - p2.y) / (p1.x - p2.x));
            if (theta == Float.NaN) {
                theta = 0.0F;
            }

            // atan only covers (-π/2, π/2), so each sign combination of dx and dy is mapped to its
            // own quadrant: dx>0,dy<0 to (0,π/2); dx<0,dy<0 to (π/2,π); dx<0,dy>0 to (π,3π/2);
            // dx>0,dy>0 to (3π/2,2π).
            if (p1.x > p2.x && p1.y < p2.y) {
                theta = -theta;
            } else if (p1.x < p2.x && p1.y < p2.y) {
                theta = (float) (Math.PI - theta);
            } else if (p1.x < p2.x && p1.y > p2.y) {
                theta = (float) (Math.PI - theta);
            } else if (p1.x > p2.x && p1.y > p2.y) {
                theta = (float) (Math.PI * 2.0D - theta);
            }

            // A horizontal pair fits none of the strict branches above, so it is fixed here to 0
            // or π.
            if (p1.y == p2.y) {
                if (p1.x > p2.x) {
                    theta = 0.0F;
                } else {
                    theta = (float) Math.PI;
                }
            }
        }

        return theta;
    }

    /**
     * Stores a blended angle as lastAngle, resets the strength to its maximum and snapshots the
     * current logical position as previousPoint.
     */
    public void beginMove(float angle, float offset) {
        lastAngle = smoothAngle(angle, offset);
        angleStrength = angleStrengthMax;
        angleLocked = false;
        previousPoint = new Position();
        previousPoint.x = currentX;
        previousPoint.y = currentY;
    }

    /**
     * Builds a quadrant label for logging. Exactly π/2, 3π/2, negative values or values above 2π
     * fall to the axis label, and the angle is appended to the label in every case.
     */
    private String describeQuadrant(float rad) {
        String quadrant;
        if (rad < Math.PI / 2 && rad >= 0) {
            quadrant = "第一相限";
        } else if (rad > 3 * Math.PI / 2 && rad <= (Math.PI * 2)) {
            quadrant = "第四相限";
        } else if (rad > (Math.PI / 2) && rad <= Math.PI) {
            quadrant = "第二相限";
        } else if (rad < 3 * (Math.PI / 2) && rad > Math.PI) {
            quadrant = "第三相限";
        } else {
            quadrant = "坐标轴" + rad;
        }
        quadrant = quadrant + rad;
        Log.d("MoveLogic", "角度相限:" + quadrant + " localCurrAngle" + rad);
        return quadrant;
    }

    /**
     * Returns Float.MAX_VALUE when no direction should be acted on. Otherwise it returns the angle
     * in radians and may start or queue an animation. angleResult is an output that receives the
     * absolute summed deltas, or zeros. The parameter lastAngle here is the previous orientation
     * vector and hides the field of the same name.
     */
    public float computeMoveAngle(Vector3f angleResult, Vector3f currentAngle, Vector3f lastAngle) {
        if (this.angleHistory == null) {
            this.angleHistory = new AngleQueue();
        }
        float angle = Float.MAX_VALUE;
        float xDiff = currentAngle.x - lastAngle.x;
        float yDiff = currentAngle.y - lastAngle.y;
        float zDiff = currentAngle.z - lastAngle.z;
        // During the 1500 ms cooldown after a reported motion, input is dropped entirely: nothing
        // is summed and angleResult is left untouched.
        if (this.trajectory.isRecentlyMoved()) {
            return angle;
        } else {
            // The first call after a window closes only opens a new one (zeroed lengths, timer
            // started); later calls add this delta to it.
            if (this.trajectory.needsSave) {
                this.trajectory.accumulate(xDiff, yDiff, zDiff);
            } else {
                this.trajectory.resetLengths();
                this.trajectory.markSaved();
            }

            if (this.trackTrajectory) {
                // 敏感度
                this.jitterThreshold = 1.8F;
                // Still inside the 1000 ms window: report no motion and keep summing.
                if (!this.trajectory.isSaveExpired()) {
                    angleResult.x = 0.0F;
                    angleResult.y = 0.0F;
                    angleResult.z = 0.0F;
                    return angle;

                }
                // The window ended without x or y passing the threshold. Clearing needsSave makes
                // the next call open a fresh window.
                if (!this.trajectory.isFastMotion()) {
                    angleResult.x = 0.0F;
                    angleResult.y = 0.0F;
                    angleResult.z = 0.0F;
                    this.trajectory.needsSave = false;
                    return angle;
                }
                // A motion is accepted: close the window and set lastTime, which starts the
                // cooldown checked by isRecentlyMoved.
                angleResult.x = Math.abs(this.trajectory.xLength);
                angleResult.y = Math.abs(this.trajectory.yLength);
                angleResult.z = Math.abs(this.trajectory.zLength);
                this.trajectory.needsSave = false;
                this.trajectory.lastTime = System.currentTimeMillis();
                Log.d("MoveLogic", "guiji.saveTime" + this.trajectory.saveTime + " currTime" + System.currentTimeMillis());
            }

            float angleRad;
            // Mostly-z motion (z larger than x and y and above the threshold) is treated as having
            // no planar direction.
            if ((angleResult.z > angleResult.y) && (angleResult.z > angleResult.x) && (angleResult.z > this.jitterThreshold)) {
                angleRad = Float.MAX_VALUE;
            } else if (angleResult.x > this.jitterThreshold || angleResult.y > this.jitterThreshold) {
                angleRad = (float) Math.atan(angleResult.y / angleResult.x);
                if (this.trackTrajectory) {
                    // In tracking mode the angle comes from the signed, negated sums, so the
                    // direction opposes the summed tilt. Example: xLength 2.5, yLength -2.1 gives
                    // eX -2.5, eY 2.1, atan = -0.699, and adding π gives about 2.44.
                    float eY = -this.trajectory.yLength;
                    float eX = -this.trajectory.xLength;
                    angleRad = (float) Math.atan(eY / eX);
                    Log.d("MoveLogic", "yao raodongAngle" + angleRad);
                    if (eY > 0 && eX > 0) {
                        if (angleRad < 0) {
                            Log.d("MoveLogic", "一出现负值" + angleRad);
                        }
                    } else if (eY < 0 && eX > 0) {
                        // The four sign cases put the result in [0, 2π): +2π for the fourth
                        // quadrant, +π for the second and third. A zero eX or eY matches none of
                        // them and keeps the raw atan.
                        angleRad = (float) (angleRad + (2 * Math.PI));
                        if (angleRad < 0) {
                            Log.d("MoveLogic", "4出现负值" + angleRad);
                        }
                    } else if (eY > 0 && eX < 0) {
                        angleRad = (float) (angleRad + Math.PI);
                        if (angleRad < 0) {
                            Log.d("MoveLogic", "2出现负值" + angleRad);
                        }
                    } else if (eY < 0 && eX < 0) {
                        angleRad = (float) (angleRad + Math.PI);
                        if (angleRad < 0) {
                            Log.d("MoveLogic", "3出现负值" + angleRad);
                        }
                    }

                    Log.d("MoveLogic", "yao guiji.xLength" + this.trajectory.xLength + " guiji.yLength" + this.trajectory.yLength + "  " + describeQuadrant(angleRad));
                }
            } else {
                angleRad = Float.MAX_VALUE;
            }

            float offset = 0.0F;
            // Nothing starts while returning to centre or while a touch target is set.
            if (angleRad != Float.MAX_VALUE && this.returning == false && this.targetSet == false) {
                AngleSample data = new AngleSample();
                data.angle = angleRad;
                data.offset = offset;

                // Tracking mode skips the queue and restarts the wobble for every accepted angle.
                if (this.trackTrajectory) {
                    this.startAnimation(angleRad, offset);
                    return angleRad;
                }

                boolean isAutoResume = false;
                // With an empty history the wobble starts at once. The sample is still added
                // below, so the running angle sits at the head, where onMoveFinished later removes
                // it.
                if (this.angleHistory.angles.isEmpty()) {
                    this.startAnimation(angleRad, offset);
                } else {
                    isAutoResume = this.angleHistory.consumeAngle(data);
                }

                // consumeAngle returns true only after clearing the history, so the sample added
                // in that case becomes the only entry and startNextQueued starts it from wherever
                // the cancelled set left currentPoint.
                if ((this.angleHistory.angles.size() <= this.maxQueueSize)) {
                    if (isAutoResume) {
                        if (this.currentAnimSet != null) {
                            this.stopTriggered = true;
                            this.currentAnimSet.cancel();
                            Log.d("MoveLogic", "stopTrigger" + this.stopTriggered);
                            this.angleHistory.addAngle(data);
                            this.startNextQueued();
                        } else {
                            this.angleHistory.addAngle(data);
                        }
                    } else {
                        this.angleHistory.addAngle(data);
                    }

                }
            }

            return angleRad;
        }
    }

    /**
     * Records where a drag began so tryAngleMove can measure its direction. targetSet then
     * suppresses angle-driven motion until tryAngleMove clears it.
     */
    public void setStartPoint(Position position) {
        if (!this.idle && !this.returning && !this.animatingPath) {
            this.startX = position.x;
            this.startY = position.y;
            this.targetSet = true;
        }

    }

    public AngleSample copyAngle(AngleSample sample) {
        AngleSample angle = new AngleSample();
        angle.angle = sample.angle;
        angle.offset = sample.offset;
        return angle;
    }

    /**
     * Measures the direction from the recorded start point to the current touch, sends the point
     * back to centre and stores that direction via beginMove. Returns true only when such a move
     * was begun. Because returnToCenter sets returning, touch moves are blocked until its
     * animation ends.
     */
    public boolean tryAngleMove(Position mouse) {
        boolean angleRangeCorrect = false;
        if (!this.idle) {
            this.targetSet = false;
            if (!this.returning && !this.animatingPath) {
                Position p2 = new Position();
                p2.x = this.startX;
                p2.y = this.startY;
                float angle = angleBetween(mouse, p2);
                this.returnToCenter();
                if (angle != Float.MAX_VALUE) {
                    this.beginMove(angle, 0.0F);
                    angleRangeCorrect = true;
                }
            }
        }

        return angleRangeCorrect;
    }

    /**
     * Returns the result of smartMove, or null when idle, returning or animating; it also marks a
     * touch target so angle input is suppressed.
     */
    public Position requestMove(Position e) {
        Position result = null;
        if (!this.idle) {
            this.targetSet = true;
            if (!this.returning && !this.animatingPath) {
                result = this.smartMove(e);
            }
        }
        return result;
    }

    /**
     * 根据触摸坐标的变化步进当前位置，并添加到队列中
     *
     * @param mouse 滑动屏幕的位置
     */
    public Position smartMove(Position mouse) {
        // The returned Position is empty and only signals a step: null means the touch moved under
        // 1 unit on both axes and nothing changed.
        Position ret = null;
        float mouseX = mouse.x;
        float mouseY = mouse.y;
        Log.d("MoveLogic", "smartMove" + mouseX + " mouseY " + mouseY);
        // The first touch only seeds the last position, so it cannot produce a step.
        if (this.firstTouch) {
            this.firstTouch = false;
            this.lastTouchX = mouseX;
            this.lastTouchY = mouseY;
        }

        if (!(Math.abs(mouseX - this.lastTouchX) < 1.0F && Math.abs(mouseY - this.lastTouchY) < 1.0F)) {
            // 手指滑动了、
            if (this.currentY == -1.11111E8F) {
                this.currentY = bounds.centerY;
            }

            if (this.currentX == -1.11111E8F) {
                this.currentX = bounds.centerX;
            }

            // Only the sign of the movement counts. Each event moves at most stepX/stepY (0.005)
            // per axis, and an axis that did not change keeps its value.
            if (mouseY > this.lastTouchY) {
                this.currentY += this.stepY;
            } else if (mouseY < this.lastTouchY) {
                this.currentY -= this.stepY;
            }
            //实时做出反应
            if (mouseX > this.lastTouchX) {
                this.currentX += this.stepX;
            } else if (mouseX < this.lastTouchX) {
                this.currentX -= this.stepX;
            }

            // Clamped to the symmetric range [-maxOffset, maxOffset]. For example, currentY 0.1
            // with maxOffsetY 0.1 plus a step of 0.005 stays 0.1.
            if (this.currentY <= -this.maxOffsetY) {
                this.currentY = -this.maxOffsetY;
            }

            if (this.currentY > this.maxOffsetY) {
                this.currentY = this.maxOffsetY;
            }

            if (this.currentX <= -this.maxOffsetX) {
                this.currentX = -this.maxOffsetX;
            }

            if (this.currentX >= this.maxOffsetX) {
                this.currentX = this.maxOffsetX;
            }
            // 最后动作的位置
            this.currentPoint.x = this.currentX;
            this.currentPoint.y = this.currentY;
            Position firstQueue = new Position();
            firstQueue.x = this.currentX;
            firstQueue.y = this.currentY;
            // A copy is pushed, so later changes to currentX/currentY do not alter queued points;
            // push puts it at the front of the list.
            this.pointQueue.enqueue(firstQueue);

            this.lastTouchX = mouseX;
            this.lastTouchY = mouseY;
            Log.d("MoveLogic", "smartMove currExactlyY" + this.currentY + " currExactlyX " + this.currentX);
            ret = new Position();
        }

        return ret;
    }

    /**
     * A negative angle is shifted by π first. When the fields angleStrength and lastAngle are both
     * non-zero, the result is the midpoint with lastAngle, after mirroring the angle to 2π - angle
     * if the two are more than π/2 apart. Example: lastAngle 0.5 and angle 3.0 give 3.283 after
     * mirroring and a midpoint of about 1.89.
     */
    public float smoothAngle(float angle, float angleStrength) {
        if (angle < 0.0F) {
            angle = (float) (angle + Math.PI);
        }

        if (this.angleStrength != 0.0F && this.lastAngle != 0.0F) {
            if (Math.abs(angle - this.lastAngle) > Math.PI / 2) {
                angle = (float) (Math.PI * 2D - angle);
            }

            float minAngle = Math.min(this.lastAngle, angle);
            angle = minAngle + (Math.max(this.lastAngle, angle) - minAngle) / 2.0F;
        }

        return angle;
    }

    /**
     * Derives the movement limits and the ellipse from a rectangle, then puts the position, touch
     * history and currentPoint at its centre. Smaller rectangles use smaller divisors, so the
     * limit is a larger share of their size: width 2.0 (ew 1.0) gives 2.0/8 = 0.25, and width 1.2
     * (ew 0.6) falls to the ew > 0.5 tier, giving 1.2/6 = 0.2.
     */
    public void setBounds(RectResult rect) {
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        float ew = Math.abs(rect.width()) / 2.0F;
        float eh = Math.abs(rect.height()) / 2.0F;
        if (ew > 0.8D) {
            this.maxOffsetX = ew * 2.0F / 8.0F;
        } else if (ew > 0.7D) {
            this.maxOffsetX = ew * 2.0F / 7.0F;
        } else if (ew > 0.6D) {
            this.maxOffsetX = ew * 2.0F / 6.5F;
        } else if (ew > 0.5D) {
            this.maxOffsetX = ew * 2.0F / 6.0F;
        } else if (ew > 0.4D) {
            this.maxOffsetX = ew * 2.0F / 5.5F;
        } else if (ew > 0.3D) {
            this.maxOffsetX = ew * 2.0F / 5.5F;
        } else {
            this.maxOffsetX = ew * 2.0F / 5.0F;
        }

        if (eh > 0.8D) {
            this.maxOffsetY = eh * 2.0F / 8.0F;
        } else if (eh > 0.7D) {
            this.maxOffsetY = eh * 2.0F / 7.0F;
        } else if (eh > 0.6D) {
            this.maxOffsetY = eh * 2.0F / 6.5F;
        } else if (eh > 0.5D) {
            this.maxOffsetY = eh * 2.0F / 6.0F;
        } else if (eh > 0.4D) {
            this.maxOffsetY = eh * 2.0F / 5.5F;
        } else if (eh > 0.3D) {
            this.maxOffsetY = eh * 2.0F / 5.5F;
        } else {
            this.maxOffsetY = eh * 2.0F / 5.0F;
        }

        this.currentY = centerY;
        this.lastTouchY = centerY;
        this.lastTouchX = centerX;
        this.currentX = centerX;
        this.bounds = new EllipseBounds();
        // The ellipse is sized from the limits just computed, not from the rectangle itself.
        this.bounds.setBounds(this.maxOffsetX * 2.0F, this.maxOffsetY * 2.0F, centerX, centerY);
        this.currentPoint.x = centerX;
        this.currentPoint.y = centerY;
    }

    public Position createPoint(float x, float y) {
        Position point = new Position();
        point.x = x;
        point.y = y;
        return point;
    }

    /**
     * Animates currentPoint from the logical position to the centre over returnDuration. The
     * logical fields are only moved to the centre in the end callback, so they keep the old
     * position while the animation runs.
     */
    public void returnToCenter() {
        this.returning = true;
        this.currentPoint.x = this.currentX;
        this.currentPoint.y = this.currentY;
        // Each ObjectAnimator drives the named property ("x" or "y") of currentPoint between the
        // two given values.
        ObjectAnimator returnX = ObjectAnimator.ofFloat(this.currentPoint, "x", new float[]{this.currentX, this.bounds.centerX}).setDuration(this.returnDuration);
        ObjectAnimator returnY = ObjectAnimator.ofFloat(this.currentPoint, "y", new float[]{this.currentY, this.bounds.centerY}).setDuration(this.returnDuration);
        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                MoveLogic.this.currentX = MoveLogic.this.bounds.centerX;
                MoveLogic.this.currentY = MoveLogic.this.bounds.centerY;
                MoveLogic.this.lastTouchX = MoveLogic.this.bounds.centerX;
                MoveLogic.this.lastTouchY = MoveLogic.this.bounds.centerY;
                Log.d("MoveLogic", "returnToCenter onAnimationEnd" + MoveLogic.this.currentX + "currExactlyY" + MoveLogic.this.currentY);
                MoveLogic.this.returning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.playTogether(new Animator[]{returnX, returnY});
        animSet.setDuration(this.returnDuration).start();
    }

    /**
     * Euclidean distance between two points.
     */
    private float distance(Position currentPoint, Position target) {
        return (float) Math.sqrt((currentPoint.x - target.x) * (currentPoint.x - target.x) + (currentPoint.y - target.y) * (currentPoint.y - target.y));
    }

    /**
     * With useAnimator, the angle and strength go to a lazily created SequenceMoveController.
     * Otherwise an AnimatorSet moves currentPoint to the nearer of the two endpoints, swings to
     * the far one and back loopCount times, then returns to centre. With the 300 ms defaults, four
     * rounds take 300 + (300+320) + (320+340) + (340+360) + (360+380) + 300 = 3320 ms.
     */
    public void startAnimation(float angle, float angleStrength) {
        if (this.useAnimator) {
            this.animDuration = 700;
            if (this.animator == null) {
                this.animator = new SequenceMoveController(this.currentPoint, this);
            }

            this.animator.onWobbling(angle, angleStrength);
        } else {
            this.currentPoint.x = this.currentX;
            this.currentPoint.y = this.currentY;
            Position center = new Position();
            center.x = this.bounds.centerX;
            center.y = this.bounds.centerY;
            Position currentPosition = new Position();
            currentPosition.x = this.currentX;
            currentPosition.y = this.currentY;
            angleBetween(center, currentPosition);
            Position[] endPoints = computeEndpoints(angle, angleStrength);
            Position firstPoint = endPoints[0];
            Position secondPoint = endPoints[1];
            Position slowPoint;
            Position firstSlowPoint;
            // slowPoint is the endpoint nearer the current position, so the first leg is the
            // shorter one; firstSlowPoint is the opposite end of the swing.
            if (this.distance(this.currentPoint, firstPoint) < this.distance(this.currentPoint, secondPoint)) {
                firstSlowPoint = secondPoint;
                slowPoint = firstPoint;
            } else {
                firstSlowPoint = firstPoint;
                slowPoint = secondPoint;
            }
            Log.d("MoveLogic", "beginP" + firstPoint + "endP" + secondPoint);
            this.animatingPath = true;
            // 相同角度循环次数
            int loopCount = 4;
            // Four swings normally, but only one when more than one angle is waiting, so queued
            // directions get their turn sooner.
            if (angleHistory.angles.size() > 1) {
                loopCount = 1;
            }

            ObjectAnimator moveToX = ObjectAnimator.ofFloat(this.currentPoint, "x", new float[]{this.currentX, slowPoint.x}).setDuration(this.animDuration);
            ObjectAnimator moveToY = ObjectAnimator.ofFloat(this.currentPoint, "y", new float[]{this.currentY, slowPoint.y}).setDuration(this.animDuration);
            ArrayList<Animator> sequence = new ArrayList<Animator>();
            long waitToCenter = 0;

            for (int round = 0; round < loopCount; ++round) {
                // 第一下到新中心点不循环等待
                if (round == 0) {
                    waitToCenter = 0;
                }
                // 到原来角度中心点距离
                ObjectAnimator moveOutX = ObjectAnimator.ofFloat(this.currentPoint, "x", new float[]{slowPoint.x, firstSlowPoint.x}).setDuration(this.animDuration + waitToCenter);
                ObjectAnimator moveOutY = ObjectAnimator.ofFloat(this.currentPoint, "y", new float[]{slowPoint.y, firstSlowPoint.y}).setDuration(this.animDuration + waitToCenter);
                ObjectAnimator moveBackX = ObjectAnimator.ofFloat(this.currentPoint, "x", new float[]{firstSlowPoint.x, slowPoint.x}).setDuration(this.pathDuration + waitToCenter + 20L);
                ObjectAnimator moveBackY = ObjectAnimator.ofFloat(this.currentPoint, "y", new float[]{firstSlowPoint.y, slowPoint.y}).setDuration(this.pathDuration + waitToCenter + 20L);
                waitToCenter += 20L;
                sequence.add(moveOutX);
                sequence.add(moveOutY);
                sequence.add(moveBackX);
                sequence.add(moveBackY);
            }

            ObjectAnimator recenterX = ObjectAnimator.ofFloat(this.currentPoint, "x", new float[]{slowPoint.x, this.bounds.centerX}).setDuration(this.recenterDuration);
            ObjectAnimator recenterY = ObjectAnimator.ofFloat(this.currentPoint, "y", new float[]{slowPoint.y, this.bounds.centerY}).setDuration(this.recenterDuration);
            AnimatorSet animSet = new AnimatorSet();
            // The set ends at the centre, so onMoveFinished moves on to the next queued angle
            // unless the end came from a cancellation marked by stopTriggered.
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d("MoveLogic", "onAnimationEnd");
                    if (!MoveLogic.this.stopTriggered) {
                        MoveLogic.this.onMoveFinished();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The ordering chain is approach, then each out-and-back pair in turn, then recenter.
            // X and Y animators of each leg run together. This relies on the list holding groups
            // of exactly four animators in out/back order.
            animSet.play(moveToX).with(moveToY).before(sequence.get(0));

            int group;
            Animator moveOutX;
            Animator moveOutY;
            Animator moveBackX;
            Animator moveBackY;
            for (group = 0; group < sequence.size(); group += 4) {
                moveOutX = sequence.get(group);
                moveOutY = sequence.get(group + 1);
                moveBackX = sequence.get(group + 2);
                moveBackY = sequence.get(group + 3);
                Animator nextAnimation;
                if (group + 4 >= sequence.size()) {
                    nextAnimation = recenterX;
                } else {
                    nextAnimation = sequence.get(group + 4);
                }

                animSet.play(moveOutX).with(moveOutY).before(moveBackX);
                animSet.play(moveBackX).with(moveBackY).before(nextAnimation);
            }

            animSet.play(recenterX).with(recenterY);
            animSet.start();
            this.currentAnimSet = animSet;
        }

    }

    /**
     * Advances the controller when one has been created; does nothing before the first
     * startAnimation with useAnimator.
     */
    public void stepAnimation() {
        if (this.animator != null) {
            this.animator.update();
        }

    }

    /**
     * Syncs the logical position to wherever currentPoint is now, drops the head sample and starts
     * the new head, if any. Returns whether an animation was started. The position sync only
     * happens when the history is non-empty, while stopTriggered is cleared in every case.
     */
    protected boolean advanceQueue() {
        boolean someStarted = false;
        if (this.angleHistory != null && this.angleHistory.angles.size() > 0) {
            this.currentX = this.currentPoint.x;
            this.currentY = this.currentPoint.y;
            this.lastTouchX = this.currentX;
            this.lastTouchY = this.currentY;

            this.angleHistory.pollAngle();
            if (!this.angleHistory.angles.isEmpty()) {
                AngleSample data = angleHistory.angles.element();
                if (data != null) {
                    float angle = data.angle;
                    float offset = data.offset;
                    this.startAnimation(angle, offset);
                    someStarted = true;
                }
            }
        }
        this.stopTriggered = false;
        return someStarted;
    }

    /**
     * Called when the AnimatorSet ends at the centre: it syncs the logical position to the centre,
     * allows touch moves again, drops the finished head sample and starts the next one.
     */
    protected void onMoveFinished() {
        this.currentX = this.bounds.centerX;
        this.currentY = this.bounds.centerY;
        this.lastTouchX = this.currentX;
        this.lastTouchY = this.currentY;
        this.animatingPath = false;

        if (this.angleHistory != null) {
            this.angleHistory.pollAngle();
            if (!this.angleHistory.angles.isEmpty()) {
                AngleSample next = this.angleHistory.angles.element();
                if (next != null) {
                    startAnimation(next.angle, next.offset);
                }
            }
        }

        this.stopTriggered = false;
    }

    /**
     * Unlike advanceQueue it removes nothing; it syncs to the current animated position and starts
     * whichever sample is at the head.
     */
    protected void startNextQueued() {
        this.currentX = this.currentPoint.x;
        this.currentY = this.currentPoint.y;
        this.lastTouchX = this.currentX;
        this.lastTouchY = this.currentY;
        if (this.angleHistory != null) {
            Log.d("MoveLogic", "startNextIfExist" + angleHistory.angles.size());
            if (!this.angleHistory.angles.isEmpty()) {
                AngleSample next = angleHistory.angles.element();
                if (next != null) {
                    startAnimation(next.angle, next.offset);
                }

            }
        }
    }

    /**
     * Result = speed tier × size tier. Strength 0 returns 0.6 at once; strength at or below 3 (or
     * negative) uses speed 0.5. A halfWidth above 1 scales as halfWidth/100. Example: strength 4.5
     * and halfWidth 0.5 give 0.7 × 0.7 = 0.49.
     */
    private float getSpeedFactor(float angleStrength) {
        float speed = 0.5F;
        float speedFactor = 0.6F;
        if (angleStrength > 6.0D) {
            speed = 0.9F;
        } else if (angleStrength == 0.0F) {
            speedFactor = 0.6F;
            return speedFactor;
        } else if (angleStrength > 5.0D) {
            speed = 0.85F;
        } else if (angleStrength > 4.0D) {
            speed = 0.7F;
        } else if (angleStrength > 3.0D) {
            speed = 0.6F;
        }

        if (this.bounds.halfWidth > 1.0D) {
            speedFactor = this.bounds.halfWidth / 100.0F;
        } else if (this.bounds.halfWidth > 0.8D) {
            speedFactor = 0.5F;
        } else if (this.bounds.halfWidth > 0.7D) {
            speedFactor = 0.55F;
        } else if (this.bounds.halfWidth > 0.6D) {
            speedFactor = 0.6F;
        } else if (this.bounds.halfWidth > 0.4D) {
            speedFactor = 0.7F;
        } else if (this.bounds.halfWidth > 0.3D) {
            speedFactor = 0.8F;
        } else if (this.bounds.halfWidth > 0.2D) {
            speedFactor = 0.85F;
        } else {
            speedFactor = 1.0F;
        }

        speedFactor *= speed;
        return speedFactor;
    }

    /**
     * Returns two points on opposite sides of the centre along the given angle, on the ellipse
     * scaled by the speed factor. The offsetX/offsetY fields carry that factor and angle along
     * with them. Example: centre (0,0), halfWidth 0.2, factor 0.6 and angle 0 give x = 0.12 and x
     * = -0.12.
     */
    public Position[] computeEndpoints(float angle, float angleStrength) {
        Position[] endPoints = new Position[2];
        Position firstPoint = new Position();
        Position endPoint = new Position();
        float speedFactor = this.getSpeedFactor(angleStrength);
        firstPoint.offsetX = speedFactor;
        firstPoint.offsetY = angle;
        endPoint.offsetX = speedFactor;

        endPoint.offsetY = (float) (angle + Math.PI);
        firstPoint.x = (float) (this.bounds.centerX + this.bounds.halfWidth * speedFactor * Math.cos(angle));
        firstPoint.y = (float) (this.bounds.centerY + this.bounds.halfHeight * speedFactor * Math.sin(angle));
        endPoint.x = (float) (this.bounds.centerX + this.bounds.halfWidth * speedFactor * Math.cos(angle + Math.PI));
        endPoint.y = (float) (this.bounds.centerY + speedFactor * this.bounds.halfHeight * Math.sin(angle + Math.PI));
        endPoints[0] = firstPoint;
        endPoints[1] = endPoint;
        return endPoints;
    }

    /**
     * One queued direction: angle in radians, and offset, which is passed to startAnimation as the
     * strength.
     */
    class AngleSample {
        public float angle;
        public float offset;
    }

    /**
     * 向量队列
     */
    public class AngleQueue {
        public LinkedList<AngleSample> angles = new LinkedList<>();
        long lastConsumeTime;
        long minIntervalMs = 1000;

        /**
         * push inserts at the front, and the rest of the code reads and removes at the front too,
         * so the newest sample runs first. When more than two stored samples differ from the new
         * angle by more than π, the entries at index 2 and then 1 are dropped: [a,b,c,d] becomes
         * [a,d], then [new,a,d].
         */
        public void addAngle(AngleSample angle) {
            float angle1 = angle.angle;
            int size = 0;
            for (AngleSample angleData : angles) {
                if (Math.abs(angleData.angle - angle1) > Math.PI) {
                    size++;
                }
            }
            if (size > 2) {
                if (angles.size() > 2) {
                    angles.remove(2);
                }
                if (angles.size() > 1) {
                    angles.remove(1);
                }
            }


            this.angles.push(angle);
        }

        /**
         * Returns true, and empties the list, when more than one stored sample differs from the
         * new angle by more than π/2 or in sign, but only if at least 1000 ms have passed since
         * the last true result. An empty list always yields false.
         */
        public boolean consumeAngle(AngleSample angle) {
            long timestamp = System.currentTimeMillis();
            if (lastConsumeTime != 0) {
                if (timestamp - lastConsumeTime < minIntervalMs) {
                    return false;
                }
            }

            Iterator<AngleSample> iterator = this.angles.iterator();
            float lastAngle = angle.angle;
            int efficiencyAngle = 0;
            while (iterator.hasNext()) {
                AngleSample angle2 = iterator.next();
                float checkAngle = angle2.angle;
                if (Math.abs(checkAngle - lastAngle) > Math.PI / 2 || Math.signum(checkAngle) != Math.signum(lastAngle)) {
                    efficiencyAngle++;
                }
            }
            if (efficiencyAngle > 1) {
                AngleSample last = angles.getFirst();
                copyAngle(last);
                angles.clear();
                lastConsumeTime = timestamp;
                return true;
            }
            return false;
        }

        /**
         * Removes the head entry if there is one; callers use it only for that removal.
         */
        public AngleSample pollAngle() {
            if (angles.size() > 0) {
                angles.removeFirst();
            }

            return null;
        }
    }

    /**
     * Holds copies of the logical positions produced by smartMove, newest at the front.
     */
    public class PointQueue {
        public LinkedList<Position> points;
        long intervalMs;

        public PointQueue() {
            this.points = new LinkedList();
            this.intervalMs = 1000L;
        }

        public void enqueue(Position point) {
            points.push(point);
        }

    }
}
