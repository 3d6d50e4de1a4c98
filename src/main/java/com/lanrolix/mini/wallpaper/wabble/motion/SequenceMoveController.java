/*
 * Drives a wobble motion of a shared Position as a state machine that update advances once per
 * tick. onWobbling computes one arc toward the bounds edge, then a zigzag of narrowing arcs across
 * the bounds. update plays the first arc, then each zigzag arc in order, then slides the position
 * back to the bounds center with two AxisAnimators before returning to IDLE. While IDLE or running
 * the zigzag, a true result from engine.advanceQueue makes update stop for that tick.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import android.util.Log;

import com.lanrolix.mini.wallpaper.wabble.globject.XieTuoyuan;
import com.lanrolix.mini.wallpaper.wabble.ripple.EllipseBounds;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.mini.wallpaper.wabble.util.GeometryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SequenceMoveController {

	static final int EXECUTING_SEGMENT = 0;
	static final int EXECUTING_SIMUTANEOUS_INNER = 1;
	static final int EXECUTING_SIMULATENOUS_SUBSEQUENCE = 2;
	static final int IDLE = 3;
	static final int ANIMATING = 4;

	/**
	 * Number of equal steps along the zigzag line; buildSegments produces this many arcs.
	 */
	private static final int MAX_SEGMENTS = 26;

	/**
	 * IDLE until onWobbling runs. ANIMATING holds only while onWobbling computes, and update does
	 * nothing in that state.
	 */
	public int state = IDLE;

	/**
	 * Duration in ms of each zigzag arc; it also scales the first arc's cap in computeDuration.
	 */
	long segmentDuration = 400;
	public float wobbleFactor = 0.35f;
	ThetaAnimator currentSegment;
	List<ThetaAnimator> segments;
	boolean ready = false;
	Position position;
	EllipseBounds tuoyuanModel;

	AxisAnimator xAnimator = new AxisAnimator();
	AxisAnimator yAnimator = new AxisAnimator();

	private int segmentCount;
	MoveLogic engine;

	/**
	 * Returns true only on the tick that starts the slide back to center.
	 */
	public boolean update() {
		boolean result = false;
		switch (state) {
		case IDLE:
			if (engine != null && engine.advanceQueue()) {
				return false;
			}
			result = false;
			break;
		case EXECUTING_SEGMENT:

			if (currentSegment != null) {
				currentSegment.step();
				// ready stays false while onWobbling builds the zigzag, so this state is not left
				// before segments is filled.
				if (currentSegment.isFinished() && ready) {
					state = EXECUTING_SIMUTANEOUS_INNER;
				}
			} else {
				result = false;
			}
			break;
		case EXECUTING_SIMUTANEOUS_INNER: {
			// When advanceQueue returns true, stepping is skipped for this tick. Arcs are consumed
			// from the head and removed once they finish.
			if (segments != null && segments.size() > 0) {
				if (engine != null) {
					if (engine.advanceQueue()) {
						return false;
					}
				}
			} else {
				// With no arcs left, a 700 ms slide starts from the current position to the bounds
				// center.
				animateTo(this.position);
				state = EXECUTING_SIMULATENOUS_SUBSEQUENCE;
				result = true;
				break;
			}
			ThetaAnimator currentIteratorSegment = segments.get(0);
			currentIteratorSegment.step();
			if (currentIteratorSegment.isFinished()) {
				segments.remove(0);
			}
			break;
		}
		case EXECUTING_SIMULATENOUS_SUBSEQUENCE:
			xAnimator.step();
			yAnimator.step();
			if (xAnimator.isFinished() && yAnimator.isFinished()) {
				state = IDLE;
			}
			break;
		case ANIMATING:
			break;
		default:
			break;

		}
		return result;
	}

	/**
	 * The argument only supplies the start values; the animators write into the controller's own
	 * position.
	 */
	public void animateTo(Position position) {
		xAnimator.start(this.position, "x", position.x, tuoyuanModel.centerX, 700);
		yAnimator.start(this.position, "y", position.y, tuoyuanModel.centerY, 700);
	}

	public SequenceMoveController(Position position, MoveLogic engine) {
		this.position = position;
		this.engine = engine;
		tuoyuanModel = engine.bounds;
	}

	/**
	 * Runs synchronously. State is ANIMATING during the calculation, then EXECUTING_SEGMENT on
	 * success, or IDLE through reset when the first arc's angle is NaN.
	 */
	public void onWobbling(float wobbleAngle, float angleStrength) {
		state = ANIMATING;
		Log.d("SequanceMoveControler", "onWobbling CALC begin");
		Position point = new Position();
		point.x = position.x;
		point.y = position.y;
		Position ocurr = GeometryUtils.getIntersection(engine.bounds, point, wobbleAngle);
		boolean inTuoyuan = engine.bounds.contains(point.x, point.y);
		Position[] twoEnd = new Position[] { point, ocurr };
		Position centerPosition = new Position();
		// Midpoint between the current position and ocurr, where the perpendicular distance is
		// measured.
		centerPosition.x = (twoEnd[1].x - twoEnd[0].x) / 2 + twoEnd[0].x;
		centerPosition.y = (twoEnd[1].y - twoEnd[0].y) / 2 + twoEnd[0].y;
		float strength = GeometryUtils.getMinDistance(engine.bounds, centerPosition,
				(float) (wobbleAngle + Math.PI / 2));
		// Example: a distance of 0.2 times 0.35 gives 0.07, halved to 0.035. A zero result becomes
		// 0.0001 before halving.
		strength = strength * wobbleFactor;
		strength = (strength == 0) ? 0.0001f : strength;
		strength /= 2;
		boolean initMoveResult = initSegment(twoEnd, strength);
		boolean isEndInTuoyuan = engine.bounds.contains(ocurr.x, ocurr.y);
		Log.d("SequanceMoveControler", "debug ocurr curr:" + point + " innertuoyuanModel.a" + tuoyuanModel.halfWidth
				+ " innertuoyuanModel.b" + tuoyuanModel.halfHeight + " " + tuoyuanModel.centerX + " "
				+ tuoyuanModel.centerY);
		Log.d("SequanceMoveControler", "debug centerPosition:" + centerPosition + " twoEnd[0] " + twoEnd[0]
				+ "  twoEnd[1]" + twoEnd[1]);
		Log.d("SequanceMoveControler", "debug wobbAngle:" + wobbleAngle + " isEndInTuoyuan" + isEndInTuoyuan);
		if (!initMoveResult) {
			Log.d("SequanceMoveControler", "Sorry error ocurr curr:" + point + " innertuoyuanModel.a"
					+ tuoyuanModel.halfWidth + " innertuoyuanModel.b" + tuoyuanModel.halfHeight + " "
					+ tuoyuanModel.centerX + " " + tuoyuanModel.centerY);
			Log.d("SequanceMoveControler",
					"Sorry error centerPosition:" + centerPosition + " twoEnd[0] " + twoEnd[0] + "  twoEnd[1]"
							+ twoEnd[1]);
			Log.d("SequanceMoveControler", "Sorry error wobbAngle:" + wobbleAngle + " inTuoyuan" + inTuoyuan
					+ "initMoveResult" + initMoveResult + "isEndInTuoyuan" + isEndInTuoyuan);
			reset();
		} else {
			state = EXECUTING_SEGMENT;
			ready = false;
			Position bodyCenterPosition = new Position();
			bodyCenterPosition.x = engine.bounds.centerX;
			bodyCenterPosition.y = engine.bounds.centerY;

			float angle = GeometryUtils.getAngle(ocurr, bodyCenterPosition);

			Position oppsiteEndPonit = GeometryUtils.getIntersection(engine.bounds, ocurr, angle);
			Log.d("SequanceMoveControler", "debug towardCenterAngle:" + angle + " oppositePosition" + oppsiteEndPonit);
			twoEnd = new Position[] { ocurr, oppsiteEndPonit };
			// Three quarters of the smaller half axis, capped at 0.025. For example, half axes of
			// 0.4 and 0.3 give 0.225, which is capped to 0.025.
			float strength_simultenous = Math.min(tuoyuanModel.halfWidth, tuoyuanModel.halfHeight) * 3 / 4;
			strength_simultenous = strength_simultenous > 0.025f ? 0.025f : strength_simultenous;
			buildSegments(twoEnd, strength_simultenous, angle);
			Log.d("SequanceMoveControler", "onWobbling CALC end");
			ready = true;
		}
	}

	/**
	 * maxDuration is (long)(400 * 2.9 / 4) = 290 ms, reached when length equals three quarters of
	 * the smaller half axis. With that at 0.225, a length of 0.1 gives 290 * 0.1 / 0.225, or 128
	 * ms.
	 */
	public long computeDuration(float length) {
		float maxLength;
		maxLength = (float) (Math.min(tuoyuanModel.halfWidth, tuoyuanModel.halfHeight) * 3 / 4);
		long maxDuration = (long) ((segmentDuration * 2.9) / 4);
		long duration = (long) ((maxDuration * length) / maxLength);
		return duration > maxDuration ? maxDuration : duration;
	}

	/**
	 * Sweeps half a turn, starting from the chord angle taken relative to the ellipse's theta. A
	 * NaN angle makes the result false.
	 */
	public boolean initSegment(Position[] twoEnds, float strength) {
		currentSegment = new ThetaAnimator();
		float length = GeometryUtils.getDistance(twoEnds[0], twoEnds[1]);
		long duration = computeDuration(length);
		XieTuoyuan segmentTuoyuanCoordinate = new XieTuoyuan(position);
		segmentTuoyuanCoordinate.twoPointInitReal(twoEnds, strength);
		float angle = GeometryUtils.getAngle(twoEnds[1], twoEnds[0]) - segmentTuoyuanCoordinate.theta;
		currentSegment.start(segmentTuoyuanCoordinate, angle,
				(float) (angle + Math.PI), duration);
		return !isInvalid(angle);
	}
	
	public static boolean isInvalid(float value){
		return Float.isNaN(value);
	}
	
	/**
	 * Drops all pending arcs so that update has nothing left to step.
	 */
	private void reset() {
		state = IDLE;
		if(segments != null){
			segments.clear();
		}
		currentSegment = null;
	}
	
	/**
	 * Holds one arc's endpoints and radius while buildSegments sets up that arc's XieTuoyuan.
	 */
	public class Segment {
		Position startPoint;
		Position endPoint;
		float radius;
		boolean clockwise;
	}

	/**
	 * build up some moving segments for complex effect.
	 */
	public void buildSegments(Position[] twoEnds, float strength, float towardsCenterAngle) {
		// Each arc shares an endpoint with the previous one, and the two ends close in by turns.
		// Arc 0 runs from index 0 to 26, arc 1 from 26 back to 1, arc 2 from 1 to 25, and so on,
		// giving 26 arcs that end with one from 14 to 13.
		int startPointer = 0;
		int offsetEnd = MAX_SEGMENTS;

		// update removes finished arcs from this list.
		segments = Collections.synchronizedList(new ArrayList<ThetaAnimator>());
		boolean clockwise = false;
		for (int i = 0; i < MAX_SEGMENTS; i++) {
			Position startPoint, endPoint;

			if (clockwise) {
				endPoint = interpolate(twoEnds, startPointer);
				startPoint = interpolate(twoEnds, offsetEnd);
			} else {
				startPoint = interpolate(twoEnds, startPointer);
				endPoint = interpolate(twoEnds, offsetEnd);
			}
			Segment segment = new Segment();
			// The radius shrinks linearly from strength toward half of it. With 0.025, arc 0 gets
			// 0.025 and arc 25 about 0.0130.
			segment.radius = (float) (strength / 2 + strength * 0.5f * (MAX_SEGMENTS - i) / MAX_SEGMENTS);
			segment.startPoint = startPoint;
			segment.endPoint = endPoint;
			segment.clockwise = !clockwise;
			ThetaAnimator animator = new ThetaAnimator();
			XieTuoyuan tuoyuanCoordinate = new XieTuoyuan(position);
			tuoyuanCoordinate.twoPointInitReal(new Position[] { segment.startPoint, segment.endPoint }, segment.radius);

			// Successive arcs start half a turn apart, so they bulge to alternate sides.
			float trueAngle = (float) (clockwise ? towardsCenterAngle : Math.PI + towardsCenterAngle);
			float angle = trueAngle - tuoyuanCoordinate.theta;

			animator.start(tuoyuanCoordinate, angle, (float) (angle + Math.PI), segmentDuration);
			segments.add(animator);
			clockwise = !clockwise;
			if (clockwise) {
				startPointer++;
			} else {
				offsetEnd--;
			}
			if (startPointer > offsetEnd) {
				break;
			}

		}
		segmentCount = segments.size();

	}

	/**
	 * index runs from 0 to MAX_SEGMENTS in MAX_SEGMENTS equal steps.
	 */
	public static Position interpolate(Position[] twoEnds, int index) {
		Position position2 = new Position();
		Position position0 = twoEnds[0];
		Position position1 = twoEnds[1];
		// Index 13 gives the midpoint, while 0 and MAX_SEGMENTS give the two ends.
		position2.x = position0.x + (((position1.x - position0.x) * index) / MAX_SEGMENTS);
		position2.y = (position0.y) + (((position1.y - position0.y) * index) / MAX_SEGMENTS);
		return position2;
	}

}
