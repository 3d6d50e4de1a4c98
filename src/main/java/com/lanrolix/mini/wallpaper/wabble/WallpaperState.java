/*
 * Keeps static state for the whole process, shared by the wallpaper setup flow. It holds whether a
 * picker result is pending, the image URI to crop, the chosen RectResult, a saved flag, the ripple
 * mode values and the ripple vertex-shader source. WallpaperSetter reads and updates these fields
 * when results come back.
 */
package com.lanrolix.mini.wallpaper.wabble;

import android.net.Uri;

import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.util.BitmapUtils;

public class WallpaperState {
	/**
	 * WallpaperSetter clears this when the picker result (request 6) arrives.
	 */
	public static boolean waitingForResult = false;
	
	public static Uri liveWallpaperUri = null;
	
	
	private static RectResult rectResult;
	
	/**
	 * Builds a default through initIfNotSet on first use, so it never returns null; that default
	 * stays until setRectResult or reset replaces it.
	 */
	public static RectResult getRectResult(){
		if(rectResult == null){
			rectResult = new RectResult();
			rectResult.initIfNotSet();
		}
		return rectResult;
	}

	public static void setRectResult(RectResult result){
		rectResult = result;
	}
	
	
	public static int rippleMode = 1;
	

	public static int defaultMode = 1;
	public static int fallbackMode = 2;
	/**
	 * GLSL vertex-shader declarations with thirty drop uniforms (drop0_data0 to drop29_data0) and
	 * getA, which computes one drop's shift of variablePosition. A drop whose four components are
	 * all -1 (within 0.01) counts as empty and gives zero. Its x and y are the centre, with y
	 * divided by screenRate, and z is elapsed milliseconds. The front sits at z/1000*u, so after
	 * 1000 ms with u 1.35 it reaches 1.35. Only points inside the front, and more than 0.01 from
	 * the centre, move along the line to the centre. The shift fades to zero at the front, and the
	 * angle is nudged off pi/2 and 3pi/2 to keep tan finite.
	 */
	public static String rippleShaderSource = "uniform mat4 uMVPMatrix; //总变换矩阵\n"+
		    "attribute vec3 aPosition;  //顶点位置\n"+
		    "attribute vec2 aTexCoor;    //顶点纹理坐标\n"+
		    "\n"+
		    "varying vec2 vTextureCoord;  //用于传递给片元着色器的变量\n"+
		    "varying vec2 vTextureRate;  //自定义参数.\n"+
		    "varying vec2 vTextureMoveDelta;  //偏移\n"+
		    "\n"+
		    "uniform vec4 drop0_data0;\n"+
		    "uniform vec4 drop1_data0;\n"+
		    "uniform vec4 drop2_data0;\n"+
		    "uniform vec4 drop3_data0;\n"+
		    "uniform vec4 drop4_data0;\n"+
		    "uniform vec4 drop5_data0;\n"+
		    "uniform vec4 drop6_data0;\n"+
		    "uniform vec4 drop7_data0;\n"+
		    "uniform vec4 drop8_data0;\n"+
		    "uniform vec4 drop9_data0;\n"+
		    "uniform vec4 drop10_data0;\n"+
		    "uniform vec4 drop11_data0;\n"+
		    "uniform vec4 drop12_data0;\n"+
		    "uniform vec4 drop13_data0;\n"+
		    "uniform vec4 drop14_data0;\n"+
		    "uniform vec4 drop15_data0;\n"+
		    "uniform vec4 drop16_data0;\n"+
		    "uniform vec4 drop17_data0;\n"+
		    "uniform vec4 drop18_data0;\n"+
		    "uniform vec4 drop19_data0;\n"+
		    "uniform vec4 drop20_data0;\n"+
		    "uniform vec4 drop21_data0;\n"+
		    "uniform vec4 drop22_data0;\n"+
		    "uniform vec4 drop23_data0;\n"+
		    "uniform vec4 drop24_data0;\n"+
		    "uniform vec4 drop25_data0;\n"+
		    "uniform vec4 drop26_data0;\n"+
		    "uniform vec4 drop27_data0;\n"+
		    "uniform vec4 drop28_data0;\n"+
		    "uniform vec4 drop29_data0;\n"+
		    "\n"+
		    "uniform float screenRate;\n" +
		    "/*\n"+
		   "* 一些参数.要调优.放这里.\n"+
		    "*/\n"+
		    "const float pi = 3.1415926;\n"+
		    "const float e = 2.71828;\n"+
		    "\n"+
		    "//波参数,时间单位是秒.\n"+
		    "const float A = 0.8;//default\n"+
		    "const float T = 0.3;//default\n"+
		    "const float u = 1.35;//default1.4波速 决定了传播的快慢.\n"+
		    "const float w = pi*2.0/T;\n"+
		    "const float theta = pi*1.0/2.0;\n"+
		    "const float maxSpreadDistance = 3.0;//default2.0\n"+
		    "\n"+
		    "const float deep = 1.74;//default 0.04,   0.54用来DEBUG\n"+
		    "const float n = 1.33;//固定.\n"+
		    "const  float textureHeight = 0.9;\n"+
		    "vec4 totalA;\n"+
		    "\n"+
		    "vec3 variablePosition;\n"+
		    "vec4 getA(vec4 data0, vec3 pos) {\n"+
		    "    if (abs(data0.x+1.0)<0.01 && abs(data0.y+1.0)<0.01 && abs(data0.z+1.0)<0.01&& abs(data0.w+1.0)<0.01) {\n"+
		    "        return vec4(0.0,0.0,0.0,0.0);\n"+
		    "    }\n"+
		    "      vec4 resultVec = vec4(0.0,0.0,0.0,0.0);\n"+
		    "      vec2 directionVec = vec2(data0.x,data0.y/screenRate) - vec2(variablePosition.x,variablePosition.y/screenRate);\n"+
		    "      float dist = length(directionVec);\n"+
		    "      float timepast = data0.z/1000.0;\n"+
		    "      float currSpreadDistance = timepast*u;\n"+
		    "      if (abs(dist) <= currSpreadDistance && abs(dist)>0.01) {//圆心有问题.先不让中心移动.\n"+
		    "            float distanceFactor = -1.762;//default -1.762\n"+
		    "            float shuaijianA = A*pow(3.0,-2.732*timepast+distanceFactor*(currSpreadDistance-dist));//时间和距离都要有.各有各的比重\n"+
		    "            float alpha = atan(w*shuaijianA*(-1.0*distanceFactor)*sin(w*(timepast-dist/u)+theta)/u);\n"+
		    "            float bellowTheta = asin(sin(alpha)/n);\n"+
		    "\n"+
		    "            float zhesheJiao = alpha-bellowTheta;\n"+
		    "            if (abs(zhesheJiao-pi/2.0)<0.0001) {\n"+
		    "                zhesheJiao = pi/2.0-0.0001;\n"+
		    "            }\n"+
		    "            if (abs(zhesheJiao-pi*3.0/2.0)<0.0001) {\n"+
		    "                zhesheJiao = pi*3.0/2.0-0.00001;\n"+
		    "            }\n"+
		    "            float deltaDistance = deep*tan(zhesheJiao)*(1.0-dist/currSpreadDistance);\n"+
		    "            vec2 secondVec = directionVec*deltaDistance;\n"+
		    "            resultVec.x = secondVec.x;\n"+
		    "            resultVec.y = secondVec.y;\n"+
		    "      }\n"+
		    "      return resultVec;\n"+
		    "}";
			
	
	public static boolean savedFlag = false;
	
	
	/**
	 * Stores savedFlag, not liveWallpaperUri, under the URI key, so setSavedFlag must run first
	 * for true to be recorded.
	 */
	public static void saveWallpaperUri(){
		PrefsUtil.putValue(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_URI_KEY", savedFlag);
	}
	
	public static void setLiveWallpaperUri(Uri newUri){
		liveWallpaperUri = newUri;
	}
	
	public static void setSavedFlag(boolean isSave) {
		savedFlag = isSave;
	}
	
	/**
	 * Leaves rippleMode, defaultMode, fallbackMode and the shader source untouched.
	 */
	public static void reset(){
		waitingForResult = false;
		liveWallpaperUri = null;
		rectResult = null;
		savedFlag = false;
	}
}
