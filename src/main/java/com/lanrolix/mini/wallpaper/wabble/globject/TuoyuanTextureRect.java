/*
 * Builds a textured ellipse mesh over a cropped rectangle and draws it with OpenGL ES 2.0 for the
 * wallpaper ripple effect. The constructor derives the ellipse centre and half-axes from the crop,
 * then initVertexData samples the rim, maps each point to texture coordinates via getTextureST and
 * packs both into direct float buffers. createProgram and initShader set up the program and look
 * up its handles, and doInGLThreadDraw picks up the texture id. realDraw then uploads the matrix,
 * centre, half-axes and aspect-ratio uniforms and issues one draw call. setNewCenter and saveMat
 * keep state between frames.
 */
package com.lanrolix.mini.wallpaper.wabble.globject;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.ripple.EllipseBounds;
import com.lanrolix.mini.wallpaper.wabble.util.MatrixUtils;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.picture.GLResourceHelper;
import com.lanrolix.opengl.util.BufferUtil;
import com.lanrolix.opengl.util.ShaderLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TuoyuanTextureRect extends GLResourceHelper {

    /**
     * Static, so each shader source is loaded once and shared by every instance in the process.
     */
    private static String mVertexShader;
    private static String mFragmentShader;
    private int uDivideCount;
    private int rectHandle;
    private int muMVPMatrixHandle;
    private int uNewCenterX;
    private int uNewCenterY;
    private int widthHeightRateHandle;

    private FloatBuffer mVertexBuffer;//顶点坐标数据缓冲
    private FloatBuffer mTexCoorBuffer;//顶点纹理Buffer
    private int maPositionHandle;
    private int maTexCoorHandle;
    private float widthHeightRate;
    int vCount = 0;
    /**
     * Holds the half-axes used both for the rim vertices and for the tuoyuanRela uniform in
     * realDraw.
     */
    private EllipseBounds tuoyuanModel = new EllipseBounds();
    /**
     * Number of angle steps around the rim, and also the value sent as uDivideCount.
     */
    int segmentCount = 100;
    public float zIndex = 1f;
    public float centerX;
    public float centerY;
    public RectResult cropedRect;
    float newCenterX;
    float newCenterY;
    /**
     * Chooses between a fan (one centre vertex plus rim points) and separate triangles (centre,
     * rim point, next rim point for each step); realDraw picks the matching primitive.
     */
    boolean useStrap = false;
    /**
     * Grows by the six solved values on each saveMat call.
     */
    float[] allMat;

    public TuoyuanTextureRect(GLSceneController controller,RectResult cropedRect) {
        super(controller);
        this.mResources = controller.getResources();
        this.cropedRect = cropedRect;

        // Must run before initVertexData, which reads centerX, centerY and the half-axes set here.
        initTuoyuan();
        initVertexData();
    }

    private void initTuoyuan() {
        centerX = cropedRect.centerX();
        centerY = cropedRect.centerY();
        float width = Math.abs(cropedRect.width());
        float height = Math.abs(cropedRect.height());
        tuoyuanModel.setBounds(width, height, centerX, centerY);
        newCenterX = centerX;
        newCenterY = centerY;
    }

    /**
     * Maps a point in GL coordinates to texture (s, t); s always maps x from [-1, 1] to [0, 1], so
     * x = 0 gives s = 0.5.
     */
    public float[] getTextureST(float x, float y) {
        float[] texture = new float[2];
        float globalY = cropedRect.glBitmapY;
        float globalHeight = cropedRect.glBitmapHeight;
        // With a nonzero finalBitmapY, t is measured down from glBitmapY in units of
        // glBitmapHeight, e.g. y = glBitmapY gives t = 0 and y = glBitmapY - glBitmapHeight gives
        // t = 1; otherwise y = 1 gives t = 0 and y = -1 gives t = 1.
        if (cropedRect.finalBitmapY != 0) {
            texture[1] = -(y - globalY) / globalHeight;//与纹理坐标系对应
        } else {
            texture[1] = (1 - y) / 2f;
        }
        texture[0] = (x + 1) / 2f;

        return texture;
    }

    public void initVertexData() {
        //顶点坐标数据的初始化================begin============================
        List<Float> allVertex = new ArrayList();

        //纹理坐标数据初始化================begin============================
        List<Float> allTexx = new ArrayList();

        // With segmentCount = 100 each step is about 0.0628 radians.
        float angdegSpan = 2.0f * 3.1415925f / segmentCount;
        float zSpan = this.zIndex;
        if (!useStrap) {
            allVertex.add(centerX);
        }
        allVertex.add(centerY);
        allVertex.add(0f);
        //计算中心点纹理坐标
        float texArray[] = getTextureST(centerX, centerY);
        if (!useStrap) {
            allTexx.add(texArray[0]);
        }
        allTexx.add(texArray[1]);
        float angdeg = 0;
        // The bound is inclusive, so the rim can reach 2π and close the ellipse when drawn as a
        // fan.
        while (angdeg <= 2.0f * 3.1415925f) {
            // 跳过 π/2 和 3π/2 附近的角度
            if (Math.abs(angdeg - 3.1415925f / 2.0f) < 2e-05f || Math.abs(angdeg - 3.0f * 3.1415925f / 2.0f) < 2e-05f) {
                angdeg += angdegSpan;
                continue;
            }
            // WallpaperState.rippleMode scales both half-axes, so it sets how far the rim sits
            // from the centre.
            float x1 = (float) (WallpaperState.rippleMode * Math.cos(angdeg) * tuoyuanModel.halfWidth + centerX);
            float y1 = (float) (WallpaperState.rippleMode * Math.sin(angdeg) * tuoyuanModel.halfHeight + centerY);
            float z1 = zSpan;
            float x2 = (float) (WallpaperState.rippleMode * Math.cos(angdeg + angdegSpan) * tuoyuanModel.halfWidth + centerX);
            float y2 = (float) (WallpaperState.rippleMode * Math.sin(angdeg + angdegSpan) * tuoyuanModel.halfHeight + centerY);
            if (useStrap) {
                allVertex.add(centerX);
                allVertex.add(centerY);
                allVertex.add(0f);
                allVertex.add(x1);
                allVertex.add(y1);
                allVertex.add(z1);
                allVertex.add(x2);
                allVertex.add(y2);
                allVertex.add(z1);
                allTexx.add(texArray[0]);
                allTexx.add(texArray[1]);
                float text1[] = getTextureST(x1, y1);
                allTexx.add(text1[0]);
                allTexx.add(text1[1]);
                float text2[] = getTextureST(x2, y2);
                allTexx.add(text2[0]);
                allTexx.add(text2[1]);
            } else {
                allVertex.add(x1);
                allVertex.add(y1);
                allVertex.add(z1);

                float text1[] = getTextureST(x1, y1);
                allTexx.add(text1[0]);
                allTexx.add(text1[1]);
            }

            // Normal steps continue until one more step would pass 2π; then the angle is clamped
            // to exactly 2π for a final rim point, and the next pass sees it within 1e-6 of 2π and
            // breaks.
            if (angdeg < 2.0f * 3.1415925f - angdegSpan) {
                angdeg += angdegSpan;
            } else if (Math.abs(angdeg - 2.0f * 3.1415925f) < 0.000001) {
                break;
            } else {
                // 最后一个点落在 2π 上，使椭圆闭合
                angdeg = 2.0f * 3.1415925f;
            }

        }
        // Three floats per vertex, so this count must match the stride used in realDraw.
        vCount = allVertex.size() / 3;
        //将绘制图形的顶点数据转换为数组数据
        float vertices[] = new float[allVertex.size()];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = allVertex.get(i);
        }
        //创建顶点坐标数据缓冲
        //vertices.length*4是因为一个float占四个字节
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());// 设置字节顺序
        mVertexBuffer = vbb.asFloatBuffer();//转换为Float型缓冲
        mVertexBuffer.put(vertices);//向缓冲区中放入顶点坐标数据
        // Rewinding is needed because put leaves the position at the end, and GL reads from the
        // current position.
        mVertexBuffer.position(0);//设置缓冲区起始位置

        //将纹理的数据转换为数组
        float[] texCoor = new float[allTexx.size()];
        for (int i = 0; i < texCoor.length; i++) {
            texCoor[i] = allTexx.get(i);
        }
        //创建纹理坐标数据缓冲
        ByteBuffer cbb = ByteBuffer.allocateDirect(texCoor.length * 4);
        cbb.order(ByteOrder.nativeOrder());//设置字节顺序
        mTexCoorBuffer = cbb.asFloatBuffer();//转换为float型缓冲
        mTexCoorBuffer.put(texCoor);//向缓冲区中放入顶点纹理坐标数据
        mTexCoorBuffer.position(0);//设置缓冲区起始位置
    }


    @Override
    public void doInGLThreadDraw() {
        super.doInGLThreadDraw();
        // Refreshes the texture id on the GL thread so realDraw binds the current texture item.
        mTexId = getTextureItem().getTextureId();
    }

    @Override
    public void initShader(Resources res) {
        // The parent sets up mProgram here, which the handle lookups below depend on.
        super.initShader(res);

        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");  //获取顶点坐标属性句柄
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");      //获取顶点纹理坐标属性句柄
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        uNewCenterX = GLES20.glGetUniformLocation(mProgram, "uNewCenterX");
        uNewCenterY = GLES20.glGetUniformLocation(mProgram, "uNewCenterY");
        uDivideCount = GLES20.glGetUniformLocation(mProgram, "uDivideCount");
        rectHandle = GLES20.glGetUniformLocation(mProgram, "tuoyuanRela");
        widthHeightRateHandle = GLES20.glGetUniformLocation(mProgram, "widthHeightRate");
    }

    public void setNewCenter(float x, float y) {
        // Passing exactly this x value resets the shader centre to the ellipse's own centre, and y
        // is then ignored.
        if (x == -1.11111E08F) {
            this.newCenterX = centerX;
            this.newCenterY = centerY;
        } else {
            this.newCenterX = x;
            this.newCenterY = y;
        }
    }


    @Override
    public void realDraw() {
        // Draws nothing until a vertex buffer exists.
        if (mVertexBuffer != null) {
            //制定使用某套shader程序
            GLES20.glUseProgram(mProgram);
            //将最终变换矩阵传入shader程序
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, getEngine().getMatrixState().getFinalMatrix(), 0);

            GLES20.glUniform1f(uNewCenterX, newCenterX);
            GLES20.glUniform1f(uNewCenterY, newCenterY);
            GLES20.glUniform1f(uDivideCount, segmentCount);

            // Recomputed each frame so the shader follows changes in the engine's width and
            // height.
            widthHeightRate = getEngine().getWidth() / getEngine().getHeight();//计算图片宽高比
            GLES20.glUniform1f(widthHeightRateHandle, widthHeightRate);
            // Packs centre x, centre y, half-width and half-height into one vec4.
            GLES20.glUniform4f(rectHandle, centerX, centerY, tuoyuanModel.halfWidth, tuoyuanModel.halfHeight);//将坐标的原点放入片着色器
            //将顶点位置数据送入渲染管线
            GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
            //将顶点纹理坐标数据送入渲染管线
            GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
            GLES20.glEnableVertexAttribArray(maPositionHandle);
            GLES20.glEnableVertexAttribArray(maTexCoorHandle);

            //绑定纹理
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//激活纹理单元0
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
            //绘制椭圆

            if (useStrap) {
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
            } else {
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vCount);
            }
        }
    }

    @Override
    public void setVertexBuffer(FloatBuffer mVertexBuffer) {
        this.mVertexBuffer = mVertexBuffer;
    }

    @Override
    public void updateVertexBuffer() {
        // Builds a buffer only when none exists, so an existing buffer such as the ellipse mesh is
        // left untouched; the fallback is two triangles forming a textureWidth by textureHeight
        // quad centred on the origin.
        if (mVertexBuffer == null) {
            float width = textureWidth;
            float height = textureHeight;
            float[] data = new float[]{
                    -width / 2, height / 2, 0,//左上角
                    -width / 2, -height / 2, 0,//左下角
                    width / 2, height / 2, 0,//右上角
                    -width / 2, -height / 2, 0,//左下角
                    width / 2, -height / 2, 0,//右下角
                    width / 2, height / 2, 0,//右上角
            };
            setVertexBuffer(BufferUtil.toFloatBuffer(data));
        }
    }

    @Override
    public int createProgram() {
        if (mVertexShader == null) {
            mVertexShader = ShaderLoader.loadShaderSource("13_5vertex_tex.sh", mResources);
        }
        if (mFragmentShader == null) {
            mFragmentShader = ShaderLoader.loadShaderSource("13_5frag_tex.sh", mResources);
        }
        return ShaderLoader.createProgram(mVertexShader, mFragmentShader);
    }

    /**
     * Needs at least 18 entries in mat and 6 in lastCPos: mat[0..8] with lastCPos[0..2], then
     * mat[9..17] with lastCPos[3..5], are passed to solveLinear as three groups of four values
     * each.
     */
    public void saveMat(float[] mat, float[] lastCPos, int pointStatus) {
        float new1[] = MatrixUtils.solveLinear(mat[0], mat[1], mat[2], lastCPos[0], mat[3], mat[4], mat[5], lastCPos[1], mat[6],
                mat[7], mat[8], lastCPos[2]);

        float new2[] = MatrixUtils.solveLinear(mat[9], mat[10], mat[11], lastCPos[3], mat[12], mat[13], mat[14], lastCPos[4], mat[15],
                mat[16], mat[17], lastCPos[5]);
        float new3[] = concat(new1, new2);

        if (allMat == null) {
            allMat = new3;
        } else {
            allMat = concat(allMat, new3);
        }
    }

    /**
     * Returns a new array holding first followed by second, e.g. [1, 2] and [3] give [1, 2, 3];
     * neither input is changed.
     */
    public static float[] concat(float[] first, float[] second) {
        float[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
