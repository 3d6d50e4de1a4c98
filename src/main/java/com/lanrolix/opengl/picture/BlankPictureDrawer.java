/*
 * Draws one textured rectangle with a second shader pair, sending alpha, the MVP matrix and the
 * rectangle's half width and half height in texture pixels as uniforms. The constructor prepares
 * the shared texture coordinates, and initShader looks up the handles in mProgram.
 * doInGLThreadDraw picks up the current texture id, and realDraw rebuilds the vertices and draws
 * six vertices as two triangles. updateVertexBuffer computes the half-size only while no vertex
 * buffer exists.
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

public class BlankPictureDrawer extends GLResourceHelper {

    /**
     * Public and static: one buffer serves all instances, and the first constructor builds it from
     * texCoords.
     */
    public static FloatBuffer texCoordBuffer;

    /**
     * setDrawParams writes these, but realDraw sends no value from them.
     */
    float drawWidth;
    float drawHeight;

    int vertexCount = 0;

    float alphaRate = 1.0f;
    private int textureHandle;
    private int alphaRateHandle;
    private int mvpMatrixHandle;

    private int positionHandle;
    private int texCoordHandle;


    private int vertexWidthHandle;
    private int vertexHeightHandle;
    private float vertexWidth;
    private float vertexHeight;


    protected static String vertexShaderSource;

    protected static String fragmentShaderSource;

    /**
     * Two triangles that cover the texture from (0,0) to (1,1); put copies the values, so changing
     * this array after the buffer is built leaves texCoordBuffer unchanged.
     */
    public static float[] texCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f

    };

    RectResult rect = new RectResult();

    public BlankPictureDrawer(GLSceneController engine) {
        super(engine);

        initTexCoordBuffer();

    }

    public void initTexCoordBuffer() {

        vertexCount = 6;
        if (texCoordBuffer == null) {
            // A direct buffer in native order with 4 bytes per float, rewound to 0 so GL reads
            // from the first pair.
            final ByteBuffer texCoordsBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
            texCoordsBuffer.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoordsBuffer.asFloatBuffer();
            texCoordBuffer.put(texCoords);
            texCoordBuffer.position(0);


        }


    }

    @Override
    public void doInGLThreadDraw() {
        // Because 4.0f is passed as alpha, realDraw sends 4.0 as alphaRate after this runs.
        super.doInGLThreadDraw();
        // drawWidth and drawHeight receive the last two values here. The size uniforms are sent
        // from vertexWidth and vertexHeight, which updateVertexBuffer sets.
        setDrawParams(getTextureItem().getTextureId(), 4.0f, 4.0f, 4.0f);
    }

    @Override
    public void initShader(Resources resources) {
        super.initShader(resources);

        positionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");

        // These names must match the shader source exactly; a missing name yields -1, and GL
        // ignores writes to it.
        vertexWidthHandle = GLES20.glGetUniformLocation(mProgram, "mumVertexWidth");
        vertexHeightHandle = GLES20.glGetUniformLocation(mProgram, "mumVertexHeight");

        mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        textureHandle = GLES20.glGetUniformLocation(mProgram, "sTexture1");
        alphaRateHandle = GLES20.glGetUniformLocation(mProgram, "alphaRate");

    }


    /**
     * Only doInGLThreadDraw calls this; the mTexId it sets is the texture that realDraw binds.
     */
    private void setDrawParams(int texId, float alphaRate, float vertexWidth, float vertexHeight) {

        mTexId = texId;

        this.alphaRate = alphaRate;
        this.drawWidth = vertexWidth;
        this.drawHeight = vertexHeight;

    }


    @Override
    public void realDraw() {
        updateVertexBuffer();

        if (mVertexBuffer != null) {


            // The program is made current first so the uniform writes that follow reach it.
            GLES20.glUseProgram(mProgram);

            float[] matrix = getEngine().getMatrixState().getMvpMatrix();

            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, matrix, 0);

            GLES20.glUniform1f(alphaRateHandle, alphaRate);

            // Half-size from updateVertexBuffer, e.g. a 1080×1920 texture gives 540 and 960.
            GLES20.glUniform1f(vertexWidthHandle, vertexWidth);
            GLES20.glUniform1f(vertexHeightHandle, vertexHeight);

            // 3 floats per vertex with a 12-byte stride, and 2 floats per texture coordinate with
            // an 8-byte stride.
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                    12, mVertexBuffer);

            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false,
                    8, texCoordBuffer);

            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glEnableVertexAttribArray(texCoordHandle);

            // Uses texture unit 0 and then sets sampler sTexture1 to 0 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
            GLES20.glUniform1i(textureHandle, 0);

            // Draws vertexCount vertices, 6 after initTexCoordBuffer.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);

        }

    }

    @Override
    public int createProgram() {
        // The sources are static, so the files are read once, but every call compiles a new
        // program.
        if (vertexShaderSource == null)
            vertexShaderSource = ShaderLoader.loadShaderSource("with_blank_pic_texture_vertex.sh", mResources);

        if (fragmentShaderSource == null)
            fragmentShaderSource = ShaderLoader.loadShaderSource("with_blank_pic_texture_frag.sh", mResources);

        return ShaderLoader.createProgram(vertexShaderSource, fragmentShaderSource);
    }

    @Override
    public void updateVertexBuffer() {

        // The half-size is taken only while mVertexBuffer is null, so a later change of texture
        // size leaves it as it was. For example, width 720 gives 360.
        if (mVertexBuffer == null) {
            //顶点的宽高
            vertexWidth = textureWidth / 2.0f;
            vertexHeight = textureHeight / 2.0f;
        }

        // The superclass then builds or refreshes mVertexBuffer, and realDraw draws only if that
        // leaves it non-null.
        super.updateVertexBuffer();


    }


}
