/*
 * Builds a textured grid mesh over one rectangle and draws it with a ripple shader, passing the
 * state of up to 30 drops from a DropManager as shader uniforms on each frame. The constructor
 * computes the grid and fills direct vertex and texture buffers. initShader looks up attribute,
 * matrix and drop uniform locations in mProgram after super.initShader runs. doInGLThreadDraw
 * records the texture id, and realDraw binds everything and issues one glDrawArrays call for
 * vCount vertices. Shader sources are cached in static fields shared by every instance.
 */
package com.lanrolix.mini.wallpaper.wabble.globject;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.wallpaper.WobbleRenderer;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.ripple.RippleDrop;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.mini.wallpaper.wabble.motion.UniformManager;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.picture.GLResourceHelper;
import com.lanrolix.opengl.util.ShaderLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 支持多个小三角形绘制。
 */
public class MultiTriangleRect extends GLResourceHelper{
	
	/**
	 * NO_USE_VALUE is what the no-argument doInGLThreadDraw passes for the alpha and for both show
	 * rates.
	 */
	public static final float defaultValue = -1.0f;
	public static final float NO_USE_VALUE = 4.0f;

	/**
	 * Built once in createProgram and then reused by every instance.
	 */
	private static String mVertexShader;
	private static String mFragmentShader;

	private int muMVPMatrixHandle;

	private int maPositionHandle;
	private int maTexCoorHandle;

	FloatBuffer mVertexBuffer;
	public FloatBuffer mTexCoorBuffer;
	int vCount = 0;

	float mAlpha = 1.0f;

	float showRateX, showRateY;

	/**
	 * The row count below is recomputed in the constructor from the aspect ratio, so 90 is
	 * replaced before it is used.
	 */
	public int horizontalVertexCount = 120;                //水平分割份数
	public int verticalVertexCount = 90;                //垂直分割份数

	private int muScreenRate;

	DropManager waterManager;

	private UniformManager uniformManager;

	public boolean inited;

	/**
	 * Splits the rectangle into horizontalVertexCount columns and a row count that follows width
	 * over height, with six vertices (two triangles) for each cell.
	 */
	public MultiTriangleRect(RectResult rect, DropManager waterManager,
                             GLSceneController engine) {
		super(engine);
		if (engine != null) {
			mResources = engine.getResources();
			this.waterManager = waterManager;
			// Example: a 1080x1920 surface gives 120 / 0.5625 = 213.33, truncated to 213 rows, so
			// vCount is 213 * 120 * 6 = 153360.
			verticalVertexCount = (int) (horizontalVertexCount / ((float) engine.getWidth() / engine.getHeight()));
		} else {
			// Without an engine the device screen size is used instead, and waterManager stays
			// unset until setDropMananger is called.
			int screenWidth = DeviceUtils.getScreenWidth(BaseApplication.getContext());
			int screenHeight = DeviceUtils.getScreenHeight(BaseApplication.getContext());
			verticalVertexCount = (int) (horizontalVertexCount / ((float) screenWidth / screenHeight));
		}
		uniformManager = new UniformManager();
		//创建顶点坐标数据	
		RectResult item = new RectResult();
		item.glBitmapX = rect.glBitmapX;
		item.glBitmapY = rect.glBitmapY;
		item.glBitmapWidth = rect.glBitmapWidth;
		item.glBitmapHeight = rect.glBitmapHeight;
		float x = item.glBitmapX;
		float y = item.glBitmapY;
		float width = item.glBitmapWidth;
		float height = item.glBitmapHeight;
		vCount = verticalVertexCount * horizontalVertexCount * 6;                        //垂直网格数  * 水平网格数*6
		float vertices[] = new float[vCount * 3];

		//创建纹理坐标数据
		float textures[] = new float[vCount * 2];
		int vertexIndex = 0;
		int textureIndex = 0;

		RectResult itemVertex = new RectResult();                //每一个图元顶点数据
		RectResult itemTexture = new RectResult();                //这个图元对应的纹理

		float vertexWidth = width / horizontalVertexCount;        //一个图元的宽
		float vertexHeight = height / verticalVertexCount;        //一个图元的高
		float textureWidth = 1.0f / horizontalVertexCount;        //纹理方格的宽
		float textureHeight = 1.0f / verticalVertexCount;        //纹理方格的高

		itemVertex.glBitmapWidth = vertexWidth;
		itemVertex.glBitmapHeight = vertexHeight;
		itemTexture.glBitmapWidth = textureWidth;
		itemTexture.glBitmapHeight = textureHeight;

		//依次绘制每一个网格
		for (int i = 0; i < verticalVertexCount; i++) {
			// Vertex rows move down from the top edge y by subtraction, while texture rows move up
			// from 0, so the rectangle's top edge samples texture t = 0.
			itemVertex.glBitmapY = y - i * vertexHeight;
			itemTexture.glBitmapY = 0 + i * textureHeight;
			for (int j = 0; j < horizontalVertexCount; j++) {
				itemVertex.glBitmapX = x + j * vertexWidth;
				itemTexture.glBitmapX = 0 + j * textureWidth;
				//构成一个网格图形
				vertices[vertexIndex++] = itemVertex.glBitmapX;
				// Each cell emits top-left, bottom-left, bottom-right, then bottom-right,
				// top-right, top-left. These are two counter-clockwise triangles that share the
				// diagonal, and the texture coordinates below follow the same corner order.
				vertices[vertexIndex++] = itemVertex.glBitmapY;
				vertices[vertexIndex++] = 0.0f;
				vertices[vertexIndex++] = itemVertex.glBitmapX;
				vertices[vertexIndex++] = itemVertex.glBitmapY - itemVertex.glBitmapHeight;
				vertices[vertexIndex++] = 0.0f;

				vertices[vertexIndex++] = itemVertex.glBitmapX + itemVertex.glBitmapWidth;
				vertices[vertexIndex++] = itemVertex.glBitmapY - itemVertex.glBitmapHeight;
				vertices[vertexIndex++] = 0.0f;

				vertices[vertexIndex++] = itemVertex.glBitmapX + itemVertex.glBitmapWidth;
				vertices[vertexIndex++] = itemVertex.glBitmapY - itemVertex.glBitmapHeight;
				vertices[vertexIndex++] = 0.0f;

				vertices[vertexIndex++] = itemVertex.glBitmapX + itemVertex.glBitmapWidth;
				vertices[vertexIndex++] = itemVertex.glBitmapY;
				vertices[vertexIndex++] = 0.0f;
				vertices[vertexIndex++] = itemVertex.glBitmapX;
				vertices[vertexIndex++] = itemVertex.glBitmapY;
				vertices[vertexIndex++] = 0.0f;


				//构成这个图形的纹理区域
				textures[textureIndex++] = itemTexture.glBitmapX;
				textures[textureIndex++] = itemTexture.glBitmapY;
				textures[textureIndex++] = itemTexture.glBitmapX;
				textures[textureIndex++] = itemTexture.glBitmapY + itemTexture.glBitmapHeight;
				textures[textureIndex++] = itemTexture.glBitmapX + itemTexture.glBitmapWidth;
				textures[textureIndex++] = itemTexture.glBitmapY + itemTexture.glBitmapHeight;
				textures[textureIndex++] = itemTexture.glBitmapX + itemTexture.glBitmapWidth;
				textures[textureIndex++] = itemTexture.glBitmapY + itemTexture.glBitmapHeight;
				textures[textureIndex++] = itemTexture.glBitmapX + itemTexture.glBitmapWidth;
				textures[textureIndex++] = itemTexture.glBitmapY;
				textures[textureIndex++] = itemTexture.glBitmapX;
				textures[textureIndex++] = itemTexture.glBitmapY;

			}
		}

		// Direct buffers in native byte order at 4 bytes per float, as glVertexAttribPointer
		// needs. position(0) rewinds after put so that drawing starts at the first vertex.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);

		ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		mTexCoorBuffer = tbb.asFloatBuffer();
		mTexCoorBuffer.put(textures);
		mTexCoorBuffer.position(0);

		// Set only after both buffers are filled.
		inited = true;
	}

	/**
	 * Returns the vertices and texture coordinates for one cell as [vertices, textures] and leaves
	 * the buffers untouched. It does set vCount to 6, and realDraw uses vCount as its vertex
	 * count.
	 */
	public float[][] initSmallRectVertexData(RectResult rect, RectResult texture) {
		vCount = 6;

		float a_x, a_y, b_x, b_y;

		a_x = rect.glBitmapX;
		a_y = rect.glBitmapY;
		b_x = rect.glBitmapWidth;
		b_y = rect.glBitmapHeight;
		float vertices[] = new float[]{
				a_x, a_y, 0.0f,
				a_x, a_y - b_y, 0.0f,
				a_x + b_x, a_y - b_y, 0.0f,
				a_x + b_x, a_y - b_y, 0.0f,
				a_x + b_x, a_y, 0.0f,
				a_x, a_y, 0.0f
		};
		a_x = texture.glBitmapX;
		a_y = texture.glBitmapY;
		b_x = texture.glBitmapWidth;
		b_y = texture.glBitmapHeight;

		float textures[] = new float[]{
				a_x, a_y,//左上角
				a_x, a_y + b_y,//左下角
				a_x + b_x, a_y + b_y,//右下角
				a_x + b_x, a_y + b_y,//右下角
				a_x + b_x, a_y,//右上角
				a_x, a_y,//左上角
		};

		float[][] result = new float[2][];
		result[0] = vertices;
		result[1] = textures;
		return result;
	}

	/**
	 * Runs on the GL thread and stores the current texture id for realDraw.
	 */
	@Override
	public void doInGLThreadDraw() {
		super.doInGLThreadDraw();
		doInGLThreadDraw(getTextureItem().getTextureId(), NO_USE_VALUE, NO_USE_VALUE, NO_USE_VALUE);
	}

    /**
     * setProgram must come before registerUniform, which skips lookups while the program is 0. The
     * loop registers drop0_data0 through drop29_data0, the same 30 names that realDraw fills.
     */
    @Override
    public void initShader(Resources resources) {
        super.initShader(resources);
        maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoor");
        //获取程序中总变换矩阵引用id		
        muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        uniformManager.setProgram(mProgram);
        for (int i = 0; i < 30; i++) {
            uniformManager.registerUniform("drop" + i + "_data0");
        }
        muScreenRate = GLES20.glGetUniformLocation(mProgram, "screenRate");
    }

	/**
	 * Only stores the values in fields and makes no GL call.
	 */
	private void doInGLThreadDraw(int texId, float alpha, float showRateX, float showRateY) {
		mTexId = texId;
		mAlpha = alpha;
		this.showRateX = showRateX;
		this.showRateY = showRateY;
	}

	/**
	 * Becomes true after the first draw of the instance held in MainEntranceScene.triangleRect, so
	 * the message below is sent once.
	 */
	private boolean mSended;
	@Override
	public void realDraw() {
		// updateVertexBuffer runs even when the vertex buffer is missing.
		updateVertexBuffer();

		// With no vertex data it returns before glUseProgram, so nothing is bound or drawn.
		if (mVertexBuffer == null) return;
		//制定使用某套着色器程序	
		GLES20.glUseProgram(mProgram);

		//将最终变换矩阵传入着色器程序
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, getEngine().getMatrixState().getFinalMatrix(), 0);

		// Resets every registered drop uniform to (-1,-1,-1,-1), and the loop then overwrites all
		// 30 slots.
		uniformManager.clearDrops();

		for (int i = 0; i < 30; i++) {
			RippleDrop drop = waterManager.drops.getDrop(i);
			// Only active, unfinished drops pass their position, elapsed time and radius. Empty,
			// inactive or finished slots get -1 in all four components. waterManager must be set,
			// because its drops are read here.
			if (drop != null && drop.active && !drop.finished) {
				uniformManager.setUniform4f("drop" + i + "_data0", drop.posX, drop.posY, drop.elapsedTime, drop.radius);
			} else {
				uniformManager.setUniform4f("drop" + i + "_data0", -1, -1, -1, -1);
			}
		}

		//为画笔指定顶点位置数据
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		//为画笔指定顶点纹理数据
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);

		// Surface width over height; for example, 1080x1920 gives 0.5625.
		GLES20.glUniform1f(muScreenRate, (float) getEngine().getWidth()/getEngine().getHeight());

		//启用顶点的句柄		
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);

		//绑定要使用的纹理
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Unit 0 is the one a sampler uniform reads while it keeps its default value of 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId);
		//绘制纹理矩形		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);

		if (this == MainEntranceScene.triangleRect && !mSended) {
			mSended = true;
			MessageCenter.getInstance()
					.sendMessage(6);
		}
	}

	/**
	 * The vertex shader is the ripple source placed in front of the wobble vertex shader. The
	 * fragment shader is read through mResources, which the constructor or setEngine must already
	 * have set.
	 */
	@Override
	public int createProgram() {
		if (mVertexShader == null) {
			mVertexShader = WallpaperState.rippleShaderSource + WobbleRenderer.vertexShaderSource;
		}
		if (mFragmentShader == null) {
			mFragmentShader = ShaderLoader.loadShaderSource("chapter11_frag_tex.sh", mResources);
		}
		return ShaderLoader.createProgram(mVertexShader, mFragmentShader);
	}

	/**
	 * Replaces the drop source that realDraw reads on each frame; it is needed when the
	 * constructor got no engine.
	 */
	public void setDropMananger(DropManager dropManager) {
		this.waterManager = dropManager;
	}

	/**
	 * Updates only mResources, which is used to load the fragment shader; the engine held by the
	 * base class does not change.
	 */
	public void setEngine(GLSceneController engine) {
		mResources = engine.getResources();
	}

}
