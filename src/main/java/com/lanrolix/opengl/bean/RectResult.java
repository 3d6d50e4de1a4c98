/*
 * Stores one crop rectangle together with the size, rotation and placement of the texture and
 * framebuffer it was cut from, all as plain floats. saveRectResult flattens sixteen of the fields
 * into an "@"-separated string, and getRectResultFromStr reads them back in the same order, so the
 * two must change together. containsGLPoint tests whether a point falls inside the framebuffer
 * area.
 */
package com.lanrolix.opengl.bean;

import java.io.Serializable;

public class RectResult implements Serializable {

	private static final long serialVersionUID = -298435777974413708L;

	public float left;
	public float top;
	public float right;
	public float bottom;
	// 结果tex的高度
	public float bitmapHeight;
	// 结果tex的宽度
	public float bitmapWidth;

	public float centerX() {
		return left + width() / 2;
	}

	public float centerY() {
		return top + height() / 2;
	}

	public float height() {
		return bottom - top;
	}

	public float width() {
		return right - left;
	}

	// 注意计算结果,是最初的tex的角度,并非fbo的角度
	// 旋转角,(注意原点在左下角,)逆时针逐渐增大,没有2pi附近
	public float bitmapRotation;

	// 该fbo的宽高
	public float glBitmapWidth;
	public float glBitmapHeight;
	// 宽/高 1.0来表示,绘制裁剪区域到一个独立的fbo 绘制时左下角的位置,这个坐标系下,原点纹理的左下角(而非整个屏幕的左下角),向右/向上,递增
	public float glBitmapX;
	public float glBitmapY;

	// 用0.0-1.0来表示,即要用fbo绘制上述上下左右时,(fbo对应被裁剪的区域)新的纹理上的点的分别是
	public float cropedGlBitmapleft;
	public float cropedGlBitmapright;
	public float cropedGlBitmaptop;
	public float cropedGlBitmapbottom;

	// 该fbo的宽/高(但纹理不是矩形,所以加上最后一个量)
	public float finalBitmapHeight;

	public float finalBitmapX;
	public float finalBitmapY;

	/**
	 * 点是否在该矩形中
	 */
	public boolean containsGLPoint(float x, float y) {
		// The area runs from glBitmapX to glBitmapX+glBitmapWidth across and from
		// glBitmapY-glBitmapHeight up to glBitmapY, so glBitmapY is the top edge. With X=-1, Y=1
		// and width=height=2 it covers [-1,1) on both axes, and (1,0) is outside. A zero or
		// negative size always returns false.
		if (!(0 < glBitmapWidth && 0 < glBitmapHeight && x >= glBitmapX
				&& x < glBitmapX + glBitmapWidth && y >= glBitmapY
				- glBitmapHeight && y < glBitmapY)) {
			return false;
		} else
			return true;
	}

	/**
	 * Overwrites these fields with fixed values on every call, whatever they held before.
	 */
	public void initIfNotSet() {
		bitmapHeight = 1600;
		// 计算结果,是最初的tex的角度,并非fbo的角度 rotation:旋转角,逆时针逐渐增大,没有2pi附近
		bitmapRotation = 0;
		// 结果tex的宽度
		bitmapWidth = 900;
		// 该fbo的宽/高(但纹理不是矩形,所以加上最后一个量)
		finalBitmapHeight = 2560;

		glBitmapHeight = 2;
		glBitmapWidth = 2;

		glBitmapX = -1.0f;
		glBitmapY = 1.0f;

		left = -0.560f;
		right = 0.522f;
		top = 0.285f;
		bottom = -0.063f;
	}

	// rect转化
	public String saveRectResult() {
		String result = "";
		result += left + "@";
		result += top + "@";
		result += bottom + "@";
		result += right + "@";
		result += bitmapRotation + "@";

		result += glBitmapWidth + "@";
		result += glBitmapHeight + "@";
		result += glBitmapX + "@";
		result += glBitmapY + "@";

		result += cropedGlBitmapleft + "@";
		result += cropedGlBitmapright + "@";
		result += cropedGlBitmaptop + "@";
		result += cropedGlBitmapbottom + "@";

		result += finalBitmapX + "@";
		result += finalBitmapY + "@";

		result += finalBitmapHeight + "@";

		return result;
	}

	// save rect转化
	public static RectResult getRectResultFromStr(String str) {
		RectResult rect = new RectResult();
		// split drops the empty piece after the last "@", which leaves sixteen values. A shorter
		// string throws ArrayIndexOutOfBoundsException, and a value that is not a number throws
		// NumberFormatException.
		String split[] = str.split("@");
		int i = 0;
		rect.left = Float.valueOf(split[i++]);
		rect.top = Float.valueOf(split[i++]);
		rect.bottom = Float.valueOf(split[i++]);
		rect.right = Float.valueOf(split[i++]);
		rect.bitmapRotation = Float.valueOf(split[i++]);

		rect.glBitmapWidth = Float.valueOf(split[i++]);
		rect.glBitmapHeight = Float.valueOf(split[i++]);
		rect.glBitmapX = Float.valueOf(split[i++]);
		rect.glBitmapY = Float.valueOf(split[i++]);

		rect.cropedGlBitmapleft = Float.valueOf(split[i++]);
		rect.cropedGlBitmapright = Float.valueOf(split[i++]);
		rect.cropedGlBitmaptop = Float.valueOf(split[i++]);
		rect.cropedGlBitmapbottom = Float.valueOf(split[i++]);

		rect.finalBitmapX = Float.valueOf(split[i++]);
		rect.finalBitmapY = Float.valueOf(split[i++]);

		rect.finalBitmapHeight = Float.valueOf(split[i++]);
		return rect;
	}
}
