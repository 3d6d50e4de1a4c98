/*
 * Draws one textured rectangle with a shader pair loaded from resources, sending alpha, a focus
 * offset in texture pixels, a value uT and a split direction as uniforms. The constructor builds
 * the shared texture-coordinate buffer, and initShader reads its handles from mProgram, so the
 * program must already exist when it runs. doInGLThreadDraw picks up the current texture id, and
 * realDraw rebuilds the vertex buffer through the superclass and issues the draw. The setters only
 * store values, which reach the GPU on the next realDraw.
 */
package com.lanrolix.opengl.picture;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.util.ShaderLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 大图绘制类
 */
public class BigPictureDrawer extends GLResourceHelper {

    /**
     * Static, so all instances share it; the first constructor fills it and every realDraw reads
     * it.
     */
    static FloatBuffer texCoordBuffer;

    /**
     * initTexCoordBuffer sets this to 6, for two triangles of three vertices each.
     */
    int vertexCount = 0;

    float alphaRate = 1.0f;
    private int textureHandle;
    private int alphaRateHandle;
    private int mvpMatrixHandle;

    private int positionHandle;
    private int texCoordHandle;


    private int showRateXHandle;
    private int showRateYHandle;
    /**
     * Focus point as a fraction of texture size; realDraw converts it to a pixel offset before
     * sending it.
     */
    private float showRateX = 0.0f;
    private float showRateY = 0.0f;


    private int tHandle;
    /**
     * Sent unchanged as uniform uT on each realDraw; it is 4 until setTValue changes it.
     */
    private float tValue = 4.0f;


    private int splitHandle;
    private boolean splitFromLeftToRight;

    public float getAlphaRate() {
        return alphaRate;
    }

    public void setTValue(float value) {
        this.tValue = value;
    }

    public float getShowRateX() {
        return showRateX;
    }

    public void setShowRateX(float showRateX) {
        this.showRateX = showRateX;
    }

    public float getShowRateY() {
        return showRateY;
    }

    public void setShowRateY(float showRateY) {
        this.showRateY = showRateY;
    }

    protected static String vertexShaderSource;

    protected static String fragmentShaderSource;

    RectResult rect;


    @Override
    public void doInGLThreadDraw() {
        super.doInGLThreadDraw();
        // Reads the texture id from the current texture item on each call and passes back the
        // stored alpha and show rates, so of the four values only mTexId can change here.
        setDrawParams(getTextureItem().getTextureId(), alphaRate, showRateX, showRateY);
    }

    public void initTexCoordBuffer() {

        vertexCount = 6;
        if (texCoordBuffer == null) {
            // Two triangles, (0,0)(0,1)(1,0) and (0,1)(1,1)(1,0), that cover the whole texture;
            // their order must match the six positions in the vertex buffer.
            final float[] texCoords = {
                    0.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    1.0f, 0.0f

            };

            // GL needs a direct buffer in native byte order, at 4 bytes per float; position(0)
            // afterwards rewinds it so glVertexAttribPointer starts at the first pair.
            final ByteBuffer texCoordsBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
            texCoordsBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordsBuffer.asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);


        }


    }


    @Override
    public void initShader(Resources resources) {
        super.initShader(resources);

        // A name the linked program lacks gives -1, and GL ignores uniform writes to location -1.
        positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture1");
        alphaRateHandle = GLES20.glGetUniformLocation(mProgram, "alphaRate");
        tHandle = GLES20.glGetUniformLocation(mProgram, "uT");
        splitHandle = GLES20.glGetUniformLocation(mProgram, "splitFromLeftToRight");
        //show_rate_x
        showRateXHandle = GLES20.glGetUniformLocation(mProgram, "showRateX");
        showRateYHandle = GLES20.glGetUniformLocation(mProgram, "showRateY");


    }

    public BigPictureDrawer(GLSceneController engine) {
        super(engine);

        // createProgram reads the shader files through mResources, so it is taken from the engine
        // here.
        mResources = engine.getResources();
        rect = new RectResult();

        initTexCoordBuffer();

    }

    public void setDrawParams(int texId, float alphaRate, float showRateX, float showRateY) {

        mTexId = texId;
        this.alphaRate = alphaRate;
        this.showRateX = showRateX;
        this.showRateY = showRateY;


    }

    /**
     * 开始绘制
     */
    @Override
    public void realDraw() {
        updateVertexBuffer();

        // Nothing is drawn while the superclass leaves mVertexBuffer null.
        if (mVertexBuffer != null) {


            // The program must be current first, because glUniform calls write to the current
            // program.
            GLES20.glUseProgram(mProgram);
            float[] matrix = getEngine().getMatrixState().getMvpMatrix();
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, matrix, 0);
            //  alpha
            GLES20.glUniform1f(alphaRateHandle, alphaRate);
            //  rate_x
            GLES20.glUniform1f(showRateXHandle, computeShowRateX(showRateX));
            //rate_y
            GLES20.glUniform1f(showRateYHandle, computeShowRateY(showRateY));
            //uniform  t
            GLES20.glUniform1f(tHandle, tValue);
            // The boolean goes to the shader as a float, either 1.0 or 0.0.
            GLES20.glUniform1f(splitHandle, splitFromLeftToRight ? 1.0f : 0.0f);

            //attribute
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,
                    false, 12, mVertexBuffer);
            //attribute
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
                    8, texCoordBuffer);

            // Positions are 3 floats with a 12-byte stride and texture coordinates are 2 floats
            // with an 8-byte stride, which matches tightly packed buffers.
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            // Binds the texture to unit 0 and then points sampler sTexture1 at that unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        }
    }




    /**
     * 根据选定点在高度方向的位置计算相对中心的偏移
     */
    private float computeShowRateY(float y) {
        //值可以为负
        return textureHeight / 2.0f - textureHeight * y;
    }


    /**
     * 根据选定点在宽度方向的位置计算相对中心的偏移
     */
    private float computeShowRateX(float x) {
        // Gives the offset of the chosen point from the centre in texture pixels. With width 1000,
        // x 0.25 gives 500 - 250 = 250, x 0.5 gives 0 and x 1 gives -500.
        return textureWidth / 2.0f - textureWidth * x;

    }

    public void setAlphaRate(float alphaRate) {
        this.alphaRate = alphaRate;

    }

    public void setSplitFromLeftToRight(boolean splitFromLeftToRight) {
        this.splitFromLeftToRight = splitFromLeftToRight;
    }

    @Override
    public int createProgram() {
        // The sources are static, so only the first instance reads the files, but each call still
        // compiles a new program from them.
        if (vertexShaderSource == null)
            vertexShaderSource = ShaderLoader.loadShaderSource("big_pic_texture_vertex.sh", mResources);

        if (fragmentShaderSource == null)
            fragmentShaderSource = ShaderLoader.loadShaderSource("big_pic_texture_frag.sh", mResources);

        return ShaderLoader.createProgram(vertexShaderSource, fragmentShaderSource);
    }


}
