/*
 * Callback for frame ticks, each one carrying a float tpf.
 */
package com.lanrolix.opengl.callback;

public interface FrameListener {
	public void onTick(float tpf);
}
