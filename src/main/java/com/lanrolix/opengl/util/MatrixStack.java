package com.lanrolix.opengl.util;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

/**
 * 管理模型矩阵、观察矩阵和投影矩阵，并提供模型矩阵的压栈与出栈
 */
public class MatrixStack {

    // 4*4矩阵占16个数据，column-major(列主序）
    private float[] viewMatrix = new float[16];
    private float[] projectionMatrix = new float[16];

    /**
     * Null until reset is called. translate, rotate, scale, push and getMvpMatrix all need reset
     * first.
     */
    private float[] modelMatrix;

    private float[] eyePosition = { 0, 0, 0 };
    private FloatBuffer eyeBuffer;

    // 存放变换矩阵的栈
    private Stack<float[]> matrixStack = new Stack<float[]>();

    /**
     * 重置当前矩阵加载单位矩阵（没有移位,旋转,缩放),Change the current matrix to be the identity matrix. Note that this does not automatically reset the size of the viewport if you have changed it.
     */
    public void reset() {
        modelMatrix = new float[16];
        // A rotation of 0 degrees produces the identity matrix.
        Matrix.setRotateM(modelMatrix, 0, 0, 1.0f, 0.0f, 0.0f);
    }


    /**
     * 把当前矩阵进行一次深拷贝，压入栈中，Pushes a matrix onto the stack
     */
    public void push() {
        // The clone keeps later changes from altering the saved copy.
        matrixStack.push(modelMatrix.clone());
    }

    public void pushMatrix() {
        push();
    }

    public void popMatrix() {
        pop();
    }

    /**
     * 弹出堆栈顶部的矩阵，pop the stack to restore the old values of the matrix
     */
    public void pop() {
        // Popping an empty stack throws EmptyStackException, so each pop must match an earlier
        // push.
        modelMatrix = matrixStack.pop();
    }


    /**
     * 将当前矩阵平移
     *
     * @param dx
     *            dx
     * @param dy
     *            dy
     * @param dz
     *            dz
     */
    public void translate(float dx, float dy, float dz) {
        // Multiplies on the right, so the newest transform applies to vertices before the earlier
        // ones.
        Matrix.translateM(modelMatrix, 0, dx, dy, dz);
    }

    /**
     * 将当前矩阵绕指定轴旋转（度）
     *
     * @param angle
     *            角度
     */
    public void rotate(float angle, float dx, float dy, float dz) {
        Matrix.rotateM(modelMatrix, 0, angle, dx, dy, dz);
    }

    /**
     * 缩放
     */
    public void scale(float sx, float sy, float sz) {
        Matrix.scaleM(modelMatrix, 0, sx, sy, sz);
    }

    /**
     * 观察矩阵，同时记录眼睛位置
     */

    public void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        float[] eye = { eyeX, eyeY, eyeZ };// (需要将坐标数据转换为float数组)
        // 一个float有4个字节，所以开辟当前数据字节数的4倍的空间
        ByteBuffer bb = ByteBuffer.allocateDirect(eye.length * 4);
        // 是用硬件设备原生byte顺序
        bb.order(ByteOrder.nativeOrder());
        // 浮点型缓冲
        eyeBuffer = bb.asFloatBuffer();
        // eyeBuffer is replaced on every call. Its position is reset so reads start at eyeX.
        eyeBuffer.put(eye);// 向缓冲区中放入眼睛位置
        ((Buffer) eyeBuffer).position(0);// 设置缓冲区起始位置
    }

    /**
     * 设置透视
     *
     * 参数依次为 left, right, bottom, top, near, far
     */

    public void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    /**
     * 返回最终变换矩阵
     *
     * @return 最终变换矩阵
     */

    public float[] getMvpMatrix() {
        float[] mvpMatrix = new float[16];
        float[] mvMatrix = new float[16];
        // The combined result is projection times view times model. multiplyMM leaves the result
        // undefined when it overlaps an input, so view times model goes in its own array.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        return mvpMatrix;
    }

    public float[] getFinalMatrix() {
        return getMvpMatrix();
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * Returns a new array and leaves mm unchanged.
     */
    public float[] invertMatrix(float[] mm) {
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, mm, 0);
        return inverse;
    }
}
