package com.lanrolix.opengl.picture;

import android.content.res.Resources;

import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.BufferUtil;

import java.nio.FloatBuffer;

/**
 * A node that draws itself with its own GL program. The program is built on the first draw in each
 * GL context; onDestroy marks every program as gone (a new context) so the next draw builds it
 * again. A program that fails to build is left at 0, logged by the loader, and nothing is drawn;
 * neither is a node whose texture is not uploaded yet.
 */
public abstract class GLResourceHelper extends SceneNode {
    /** Counts GL contexts; a helper whose program is from an older one rebuilds it. */
    private static int contextGeneration;

    protected int mProgram;
    protected int mTexId;
    protected Resources mResources;
    protected FloatBuffer mVertexBuffer;
    private int programGeneration = -1;
    private float bufferWidth;
    private float bufferHeight;

    public GLResourceHelper(GLSceneController engine) {
        super(engine);
        if (engine != null) {
            mResources = engine.getResources();
        }
    }

    /**
     * Called when the GL context is (re)created, with the view or the texture cache of the engine:
     * the programs of the old context are dropped.
     */
    public static void onDestroy(Object glOwner) {
        contextGeneration++;
    }

    public abstract int createProgram();

    public abstract void realDraw();

    /** Builds the program; subclasses then look up their handles. */
    public void initShader(Resources resources) {
        mProgram = createProgram();
    }

    @Override
    protected void draw() {
        if (programGeneration != contextGeneration) {
            programGeneration = contextGeneration;
            if (mResources == null && getEngine() != null) {
                mResources = getEngine().getResources();
            }
            initShader(mResources);
        }
        // The GL texture id, not the resource id the request was made from.
        mTexId = getTextureItem().getLoadedTextureId();
        // Nothing to draw without a program or before the texture is uploaded.
        if (mProgram != 0 && mTexId != 0) {
            realDraw();
        }
    }

    /**
     * Builds the quad (six vertices TL, BL, TR, BL, BR, TR) of textureWidth x textureHeight centred
     * on 0, matching the drawers' texture coordinates; rebuilt only when the size changed.
     */
    @Override
    public void updateVertexBuffer() {
        if (mVertexBuffer != null && bufferWidth == textureWidth && bufferHeight == textureHeight) {
            return;
        }
        bufferWidth = textureWidth;
        bufferHeight = textureHeight;
        float x = textureWidth / 2f;
        float y = textureHeight / 2f;
        setVertexBuffer(BufferUtil.toFloatBuffer(new float[]{
                -x, y, 0,
                -x, -y, 0,
                x, y, 0,
                -x, -y, 0,
                x, -y, 0,
                x, y, 0
        }));
    }

    public void setVertexBuffer(FloatBuffer buffer) {
        mVertexBuffer = buffer;
    }
}
