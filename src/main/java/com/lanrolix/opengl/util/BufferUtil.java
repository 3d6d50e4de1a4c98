/*
 * Copies Java arrays into direct, native-order buffers positioned at 0, ready for GL calls. Also
 * reports a maximum texture size from the current GL context, clamped to a fixed range.
 */
package com.lanrolix.opengl.util;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtil {
    public static FloatBuffer toFloatBuffer(float[] data){
        // Four bytes per float, so 10 floats need 40 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length*4);
        bb.order(ByteOrder.nativeOrder());// 设置字节顺序
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(data);
        ((Buffer) buffer).position(0);// 设置数据读取指针指向于数组首部
        return  buffer;
    }

    public static ByteBuffer toByteBuffer(byte[] data){
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length);
        bb.order(ByteOrder.nativeOrder());// 设置字节顺序
        // put returns bb itself, so buffer and bb are the same object.
        ByteBuffer buffer = bb.put(data);
        ((Buffer) buffer).position(0);// 设置数据读取指针指向于数组首部
        return  buffer;
    }



    /**
     * If the query leaves the array at 0, it returns 2048; otherwise it caps at 4096. For example,
     * 8192 gives 4096 and 2048 gives 2048. This needs a current GL context on the calling thread.
     */
    public static int getMaxTextureSize() {
        // Safe minimum default size
        final int IMAGE_MAX_BITMAP_DIMENSION = 2048;
        int maxTextureSize = queryMaxTextureSize();
        if (maxTextureSize == 0) {
            return IMAGE_MAX_BITMAP_DIMENSION;
        }
        return Math.min(maxTextureSize, 4096);
    }

    private static int queryMaxTextureSize(){
        // Try glGetIntegerv
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }


}
