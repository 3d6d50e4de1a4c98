/*
 * Moves one coordinate of a Position linearly toward a target value, by one increment per step
 * call.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import com.lanrolix.mini.wallpaper.wabble.ripple.Position;

public class AxisAnimator {

	public float speed;
	public float from, to;
	float current;
	String axis;

	/**
	 * Example: moving from 0 to 1 over 700 ms gives 28 steps of about 0.0357.
	 */
	public void start(Position point, String axis, float from, float to, long duration) {
		this.target = point;
		this.from = from;
		this.to = to;
		this.duration = duration;
		// per-step increment, 40 steps per second
		this.speed = (to - from) / (40.0f * duration / 1000.0f);
		current = from;
		this.axis = axis;
	}

	public void step(){
		float value = 0;
		if(axis.equals("x")){
			value = target.getX();
		} else if(axis.equals("y")){
			value = target.getY();
		}
		// Completion is read from the target, but the advance uses current, which is clamped so it
		// never passes to.
		if(Math.abs(value - to)<0.0001f){
			return; //已经到终点不再计算了。
		}
		current+=speed;
		if(speed >= 0){
			if(current > to){
				current = to;
			}
		} else {
			if(current < to){
				current = to;
			}
		}
		if(axis.equals("x")){
			target.setX(current);
		} else if(axis.equals("y")){
			target.setY(current);
		}

	}

	public boolean isFinished(){
		float value = 0;
		if(axis.equals("x")){
			value = target.getX();
		} else if(axis.equals("y")){
			value = target.getY();
		}
		return Math.abs(value - to)<0.0001f;
	}
	long duration;


	Position target;
}
