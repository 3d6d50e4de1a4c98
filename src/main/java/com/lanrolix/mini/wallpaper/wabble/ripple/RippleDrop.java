/*
 * Tracks one ripple's radius by wall-clock time. The first update starts the clock. After that,
 * updates of an active drop grow the radius by 1.4 per second up to MAX_RADIUS and mark the drop
 * finished on reaching it; with MAX_RADIUS 3 this takes about 2.14 seconds.
 */
package com.lanrolix.mini.wallpaper.wabble.ripple;

import com.lanrolix.opengl.util.Logger;

public class RippleDrop {
	public RippleDrop(){
		
	}
	
	public float posX;
	public float posY;
	public float elapsedTime;
	public float radius;
	
	public boolean started;
	public boolean active = false;
	public boolean finished;
	
	private long startMillis;
	public static float MAX_RADIUS = 3.0f;
	public static float expandSpeed = MAX_RADIUS/1.4f;
	
	public boolean isMaxRadiusReached(){
		if(Math.abs(radius - MAX_RADIUS)<0.00001){
			return true;
		}
		else{
			return false;
		}
	}
	
	public void start(){
		expandSpeed = MAX_RADIUS/1.4f;
		started = true;
		elapsedTime = 0.0f;
		startMillis = System.currentTimeMillis();
	}
	
	public void update(){
		if(started == false){
			start();
		}
		// A drop grows only if a caller has set active; inactive or finished drops just log.
		if(active && (!finished)){
			elapsedTime  = (System.currentTimeMillis() - startMillis);
			radius = (elapsedTime/1000.0f)*1.4f;
			if(radius>MAX_RADIUS)
				radius = MAX_RADIUS;
			// The exact-match test works because radius is clamped to exactly MAX_RADIUS above.
			finished = isMaxRadiusReached();
		}
		else{
			Logger.logDebug("drop die");
		}
	}
}
