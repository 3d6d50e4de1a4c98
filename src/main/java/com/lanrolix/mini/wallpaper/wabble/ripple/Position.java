package com.lanrolix.mini.wallpaper.wabble.ripple;

public class Position {
	
	public Position()
	{
	}
	//* @param x the x to set
	public void setX(float x) {
		this.x = x;
	}
	//* @return the x
	public float getX() {
		return x;
	}
	//* @param y the y to set
	public void setY(float y) {
		this.y = y;
	}
	//* @return the y
	public float getY() {
		return y;
	}
	@Override
	public String toString() {
		return " Position.X = " + x +
	    " Position.Y = " + y ;
	}
	public float x;
	public float y;
	
	/**
	 * Offsets are not read by the accessors or toString, so callers set them directly.
	 */
	public float offsetX;
	public float offsetY;
	
}
