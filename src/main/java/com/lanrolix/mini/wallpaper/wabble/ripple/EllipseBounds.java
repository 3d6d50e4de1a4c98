/*
 * Axis-aligned ellipse hit test: setBounds takes the full width and height, and contains checks
 * the normalised equation. With width 4 and height 2 at the origin, (2, 0) is inside and (2, 0.1)
 * is outside.
 */
package com.lanrolix.mini.wallpaper.wabble.ripple;

//椭圆形的区域限制
public class EllipseBounds {
	public float halfWidth = 0.0f;
	public float halfHeight = 0.0f;
	public float centerX = 0.0f;
	public float centerY = 0.0f;
	
	public EllipseBounds(){
	}
	
	public void setBounds(float w, float h, float centerX, float centerY){
		halfWidth = w/2.0f;
		halfHeight = h/2.0f;
		this.centerX = centerX;
		this.centerY = centerY;
	}
	
	public boolean contains(float x, float y){
		float res = (x - centerX)*(x - centerX)/(halfWidth*halfWidth) + (y - centerY)*(y - centerY)/(halfHeight*halfHeight);
		return res <= 1.0f;
	}
}
