/*
 * Caches uniform locations of one shader program by name, so per-frame drop updates skip lookups.
 */
package com.lanrolix.mini.wallpaper.wabble.motion;

import android.opengl.GLES20;

import java.util.concurrent.ConcurrentHashMap;

public class UniformManager {

	ConcurrentHashMap<String, Integer> uniformLocations = new ConcurrentHashMap<String, Integer>();
	private int program;
	/**
	 * 清除所有的uniform中的滴水数据
	 */
	public void clearDrops(){
		for(String key : uniformLocations.keySet()){
			if(key ==null || key.equals("")){
				continue;
			}
			if(key.contains("drop")){
				GLES20.glUniform4f(uniformLocations.get(key), -1, -1, -1, -1);
			}
		}
	}
	
	public void setProgram(int program){
		this.program = program;
	}
	
	/**
	 * Does nothing until setProgram supplies a nonzero program. A name missing from the shader
	 * caches -1, which GL ignores on upload.
	 */
	public void registerUniform(String key){
		if(program==0){
			return;
		}
		int location = GLES20.glGetUniformLocation(program, key);
		uniformLocations.put(key, location);
	}
	
	/**
	 * Unregistered names are skipped. Like clearDrops, it writes to whichever program is currently
	 * in use.
	 */
	public void setUniform4f(String key, float x, float y, float z, float w){
		if(uniformLocations.containsKey(key)){
			GLES20.glUniform4f(uniformLocations.get(key), x, y, z, w);
		} 
	}

}
