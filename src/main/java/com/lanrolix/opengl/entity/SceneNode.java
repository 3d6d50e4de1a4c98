/*
 * Keeps one node of a scene tree drawn through an OpenGL camera: its position, z-index, rotation,
 * scale, texture request, child list and per-frame listeners. Each frame, onUpdate runs entity
 * modifiers, frame listeners and the scroll strategy, then recurses into the children. onDraw
 * pushes the camera matrix, applies translation, rotation and scale, draws the node unless it is
 * marked textureless, draws the children, then pops the matrix. onAreaTouched offers a touch to
 * the children from last to first and only falls back to the node's own gesture detector when no
 * child claims it. An engine must come through the constructor or initForDelayEngine before
 * drawing, touch handling or modifier registration.
 */
package com.lanrolix.opengl.entity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.callback.FrameListener;
import com.lanrolix.opengl.callback.FrameListenerList;
import com.lanrolix.opengl.callback.TypedArrayList;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.EntityModifierList;
import com.lanrolix.opengl.pool.PooledMotionEvent;
import com.lanrolix.opengl.pool.TouchGestureDetector;
import com.lanrolix.opengl.scroll.ScrollableNode;
import com.lanrolix.opengl.scroll2.AbstractScrollStrategy;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Clock;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.CustomTouchDetector;
import com.lanrolix.opengl.util.Logger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SceneNode implements TouchGestureDetector.GestureListener {
    public static final String MODIFIER_TAG_SCROLL = "MODIFIER_TAG_SCROLL";
    /**
     * When true, onDraw still applies transforms and draws the children; only this node's own
     * draw() call is skipped.
     */
    private boolean mThisWithNoTexture; //自己是否不需要绘制纹理
    private boolean loadTextureBySelf = true;
    /**
     * Begin and end are both inclusive child indices, used instead of the full list when
     * mUseIndexDraw is set. onDraw, onManagedUpdate, onAreaTouched and isDirty all skip indices
     * that are negative or past the list size.
     */
    private int mRealNeedDrawChildIndexBegin;
    private int mRealNeedDrawChildIndexEnd;
    private boolean mUseIndexDraw;
    private View.OnClickListener mOnClickListener;
    protected boolean mMoveAble; //自身对move事件是否注册
    protected boolean mClickable; //自身对click事件是否注册
    protected boolean mLongClickAble; //自身对longClick事件是否注册
    protected boolean mScaleAble; //自身对scale事件是否注册
    /**
     * Cleared at the start of every onAreaTouched call; set to true by a move-able scroll there or
     * by onClick.
     */
    private boolean mShouldHandleEvent; //该事件是否由自己消耗


    private float mInitialX; //记录layout开始前的x坐标
    private float mInitialY; //记录layout开始前的y坐标

    protected boolean mVisible = true;
    private float mX;
    private float mY;
    protected float mZIndex = 0;
    /**
     * Mirrors the position: setX, setY and setPosition write into it, and setPosition also copies
     * the current mZIndex. setZIndex alone leaves its z unchanged.
     */
    private Vector3f mVector3f =  new Vector3f();
    protected float mRotation = 0;
    protected float mRotationCenterX = 0;
    protected float mRotationCenterY = 0;
    protected float mScaleX = 1;
    protected float mScaleY = 1;
    
    
    /**
     * mIgnoreUpdate skips the whole onManagedUpdate pass; mChildrenIgnoreUpdate skips only the
     * recursion into children, so this node's own modifiers and listeners still run.
     */
    protected boolean mIgnoreUpdate;
    protected boolean mChildrenIgnoreUpdate;

    protected float mScaleCenterX = 0;
    protected float mScaleCenterY = 0;
    private CustomTouchDetector.ScaleGestureListener mOnScaleGestureListener;
    private TextureRequest mTextureItem;
    protected int type;
    /** SURFACE OPTION */
    protected float textureWidth = 2;
    /**
     * Used as the hit box in contains and in the z-index translation ratio. With the default 2 the
     * hit box reaches 1 GL unit on each side of the node's centre.
     */
    protected float textureHeight = 2;

    private SceneNode mParent;
    protected boolean mDisposed;
    protected TouchGestureDetector mTouchController;
    protected List<SceneNode> mChildren;
    private FrameListenerList mUpdateHandlers;
    private String mKeyOfTexture;

    private static final int CHILDREN_CAPACITY_DEFAULT = 4;
    private static final int UPDATEHANDLERS_CAPACITY_DEFAULT = 4;
    private static final int ENTITYMODIFIERS_CAPACITY_DEFAULT = 4;

    private RenderHandler mSceneManager;
    private TextureManager mTextureManager;

    private GLSceneController mEngine;

    private EntityModifierList mEntityModifiers;
    private Object mUserData;

    Disposable mAnimationDisposable;
    float mLastUpdateTime;

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    /**
     * Leaves the engine, texture item and touch controller null; initForDelayEngine must run
     * before onDraw, touch handling or setOnScaleGestureListener.
     */
    public SceneNode() {
    }

    /**
     * 初始化必要数据
     * @param engine
     */
    public SceneNode(GLSceneController engine) {
        // Without an engine, the texture item and touch controller stay null until
        // initForDelayEngine is called. onDraw, touch handling and setOnScaleGestureListener need
        // them.
        if(engine != null) {
            mEngine = engine;
            initForDelayEngine(engine);
        }
    }

    public RenderHandler getSceneManager() {
        return mSceneManager;
    }

    public GLSceneController getEngine() {
        return mEngine;
    }

    public void setUseIndexDraw(boolean mUseIndexDraw) {
        this.mUseIndexDraw = mUseIndexDraw;
    }

    public void setRealNeedDrawChildIndexBegin(int mRealNeedDrawChildIndexBegin) {
        this.mRealNeedDrawChildIndexBegin = mRealNeedDrawChildIndexBegin;
    }

    public void setRealNeedDrawChildIndexEnd(int mRealNeedDrawChildIndexEnd) {
        this.mRealNeedDrawChildIndexEnd = mRealNeedDrawChildIndexEnd;
    }

    /**
     * Also marks the node clickable, so onAreaTouched forwards touches to the gesture detector
     * that ends in onClick.
     */
    public void setOnClickListener(View.OnClickListener l) {
        setClickable(true);
        mOnClickListener = l;
    }

    public boolean isLongClickAble() {
        return mLongClickAble;
    }

    public void setLongClickAble(boolean mLongClickAble) {
        this.mLongClickAble = mLongClickAble;
    }

    public CustomTouchDetector.ScaleGestureListener getOnScaleGestureListener() {
        return mOnScaleGestureListener;
    }

    public void setOnScaleGestureListener(CustomTouchDetector.ScaleGestureListener mOnScaleGestureListener) {
        this.mOnScaleGestureListener = mOnScaleGestureListener;
        // The scale flag is read now, so call setScaleAble first. This needs the touch controller
        // from an engine.
        mTouchController.setCustomDetector(isScaleAble(), mOnScaleGestureListener);
    }

    public boolean isScaleAble() {
        return mScaleAble;
    }

    public void setScaleAble(boolean mScaleAble) {
        this.mScaleAble = mScaleAble;
    }

    public Vector3f getVector3f() {
        return mVector3f;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleX(float mScaleX) {
        this.mScaleX = mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public void setScaleY(float mScaleY) {
        this.mScaleY = mScaleY;
    }

    public boolean isThisWithNoTexture() {
        return mThisWithNoTexture;
    }

    public void setThisWithNoTexture(boolean mThisWithNoTexture) {
        this.mThisWithNoTexture = mThisWithNoTexture;
    }

    public TextureRequest getTextureItem() {
        return mTextureItem;
    }

    public void setTextureItem(TextureRequest textureItem) {
        this.mTextureItem = textureItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getTextureWidth() {
        return textureWidth;
    }

    public void setTextureWidth(float pWidth) {
        this.textureWidth = pWidth;
    }

    public float getTextureHeight() {
        return textureHeight;
    }

    public void setTextureHeight(float pHeight) {
        this.textureHeight = pHeight;
    }

    /**
     * Each call creates a fresh TextureRequest and TouchGestureDetector. This replaces any texture
     * item set through setTextureItem, and the scale detector set through
     * setOnScaleGestureListener, so those must be set again afterwards.
     */
    public void initForDelayEngine(GLSceneController engine) {
        mEngine = engine;
        mSceneManager = engine.getSceneManager();
        mTextureManager = engine.getTextureManager();
        mTextureItem = new TextureRequest(this);
        mTouchController = new TouchGestureDetector(BitmapUtils.getContext(), this);
    }

    public boolean isClickable() {
        return mClickable;
    }

    public void setClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    public boolean isMoveAble() {
        return mMoveAble;
    }

    public void setMoveAble(boolean mMoveAble) {
        this.mMoveAble = mMoveAble;
    }

    public float getInitialX() {
        return mInitialX;
    }

    public void setInitialX(float mInitialX) {
        this.mInitialX = mInitialX;
    }

    public float getInitialY() {
        return mInitialY;
    }

    public void setInitialY(float mInitialY) {
        this.mInitialY = mInitialY;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean pVisible) {
        this.mVisible = pVisible;
    }

    public boolean isIgnoreUpdate() {
        return mIgnoreUpdate;
    }

    public void setIgnoreUpdate(boolean pIgnoreUpdate) {
        this.mIgnoreUpdate = pIgnoreUpdate;
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public SceneNode getParent() {
        return mParent;
    }
    
    public void setParent(SceneNode pEntity) {
        this.mParent = pEntity;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public void setZIndex(final float pZIndex) {
        this.mZIndex = pZIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public void setX(final float pX) {
        this.mX = pX;
        mVector3f.setX(mX);
    }

    public void setY(final float pY) {
        this.mY = pY;
        mVector3f.setY(mY);
    }

    /**
     * Unlike setX and setY, this also writes the current z-index into the vector.
     */
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
        mVector3f.set(mX,mY,mZIndex);
    }
    public float getRotation() {
        return mRotation;
    }

    public void setRotation(float pRotation) {
        this.mRotation = pRotation;
    }


    public void setScale(float pScale) {
        mScaleX = pScale;
        mScaleY = pScale;
    }

    public void setScale(float pScaleX, float pScaleY) {
        mScaleX = pScaleX;
        mScaleY = pScaleY;
    }

    public int getChildCount() {
        return (this.mChildren == null) ? 0 : this.mChildren.size();
    }


    /**
     * The list is created on first use. A new child goes at the end, so it is drawn after its
     * siblings and is hit-tested first in onAreaTouched. Its parent is set before onAttached runs.
     */
    public void attachChild(SceneNode child) {
        if (this.mChildren == null) {
            allocateChildren();
        }

        this.mChildren.add(child);
        if(this instanceof ScrollableNode) {

        }
        child.setParent(this);
        child.onAttached();
    }

    /**
     * 添加到底下，一般用在第二个添加
     *
     * @param child
     */
    public void attachChildToBottom(SceneNode child) {
        // List.add(1, child) throws when the list holds no child yet, so at least one child must
        // already be attached. The new child then sits just after the first, drawn before every
        // later sibling.
        this.mChildren.add(1, child);
        child.setParent(this);
        child.onAttached();
    }

    /**
     * Returns whether the child was in the list. onDetached runs on pEntity before removal, even
     * when it was not a child.
     */
    public boolean detachChild(final SceneNode pEntity) {
        //noinspection SimplifiableIfStatement
        if (mChildren == null) {
            return false;
        } else {
            if (pEntity != null) {
                pEntity.onDetached();
            }
            return mChildren.remove(pEntity);
        }
    }

    /**
     * Detaches every child, calling onDetached on each.
     */
    public void detachChildren() {
        if (mChildren != null) {
            // Walks from the end so that each removal does not shift the indices still to be
            // visited.
            for (int i = mChildren.size() - 1; i >= 0; i--) {
                detachChild(mChildren.get(i));
            }
        }
    }

    public List<SceneNode> getChildren() {
        return mChildren;
    }

    public void registerUpdateHandler(final FrameListener pUpdateHandler) {
        if (mUpdateHandlers == null) {
            allocateUpdateHandlers();
        }
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(final FrameListener pUpdateHandler) {
        return mUpdateHandlers == null ? false : mUpdateHandlers.remove(pUpdateHandler);
    }

    public int getUpdateHandlerCount() {
        return (mUpdateHandlers == null) ? 0 : mUpdateHandlers.size();
    }

    public void clearUpdateHandlers() {
        if (mUpdateHandlers != null)
            mUpdateHandlers.clear();
    }

    /**
     * Needs mSceneManager from an engine, because pending runnables are flushed before the
     * modifier is added.
     */
    public void registerEntityModifier(final EntityModifier pEntityModifier) {
        if (mEntityModifiers == null) {
            allocateEntityModifiers();
        }
        mSceneManager.runPendingRunnables(); //执行之前的runnable
        mEntityModifiers.addModifier(pEntityModifier);
    }

    public boolean unregisterEntityModifier(final EntityModifier pEntityModifier) {
        return mEntityModifiers == null ? false : mEntityModifiers.remove(pEntityModifier);
    }

    public int getEntityModifierSize() {
        return (mEntityModifiers == null) ? 0 : mEntityModifiers.size();
    }

    public void unregisterEntityModifierByTag(String tag) {
        // A null or empty tag removes nothing. The loop runs backwards so that removing one match
        // does not skip the next, and every modifier with the tag is removed.
        if(mEntityModifiers != null && tag != null && !tag.equals("")) {
            @SuppressWarnings("unchecked")
            EntityModifier<SceneNode> modifier;
            for(int i = mEntityModifiers.size() - 1; i >= 0; i--) {
                modifier = (EntityModifier<SceneNode>) mEntityModifiers.get(i);
                if (modifier != null && tag.equals(modifier.getTag())) {
                    mEntityModifiers.remove(modifier);
                }
            }
        }
    }

    public void clearEntityModifiers() {
        if (mEntityModifiers != null)
            mEntityModifiers.clear();
    }

    /**
     * 被attach到父节点时触发
     */
    public void onAttached() {

    }

    /**
     * Passes the detach notice down through all descendants. The i < size check guards against
     * children removed by a callback while the loop runs.
     */
    public void onDetached() {
        List<SceneNode> children = mChildren;
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                if (i < children.size()) {
                    final SceneNode child = children.get(i);
                    child.onDetached();
                }
            }
        }
    }

    public Object getUserData() {
        return mUserData;
    }

    public void setUserData(Object pUserData) {
        this.mUserData = pUserData;
    }

    public void setLoadTextureBySelf(boolean loadTextureBySelf) {
        this.loadTextureBySelf = loadTextureBySelf;
    }

    public boolean isLoadTextureBySelf() {
        return loadTextureBySelf;
    }

    double onDrawCalledTime;

    /**
     * Call order: visibility check, timestamp, texture resolution, the doInGLThreadDraw hook,
     * matrix push, transforms, own draw, children, matrix pop. An invisible node returns at once,
     * so its whole subtree is skipped.
     */
    public final void onDraw() {
        if (!mVisible) return;
        onDrawCalledTime = Clock.now();
        // The texture id is resolved on every frame before drawing. This needs the TextureRequest
        // created by initForDelayEngine.
        getTextureItem().resolveTextureId(BitmapUtils.getContext());
        
        doInGLThreadDraw();
        // The push here and the pop at the end make child transforms build on this node's
        // transform without leaking into siblings drawn later.
        mEngine.getCamera().pushMatrix();
        onApplyTransformations();
        List<SceneNode> children = mChildren;
        boolean allClipped = isThisWithNoTexture();
        if (!allClipped) {
            draw();
        }
        if (mUseIndexDraw) {
            if (children != null) {
                // For example, begin 2 and end 4 draw children 2, 3 and 4 in that order. An index
                // outside 0..size-1 is passed over.
                for (int i = mRealNeedDrawChildIndexBegin; i <= mRealNeedDrawChildIndexEnd; i++) {
                    if (children != null && i < children.size() && i >= 0) {
                        final SceneNode entity = children.get(i);
                        if (entity != null) {
                            entity.onDraw();
                        }
                    }
                }
            }
        } else if (children != null) {
            // Forward order, so a later child is drawn over an earlier one when they overlap at
            // the same depth.
            for (int i = 0; i < children.size(); i++) {
                final SceneNode entity = children.get(i);
                if (entity != null) {
                    entity.onDraw();
                }
            }
        }
        mEngine.getCamera().popMatrix();
    }

    long framesPerSecond = 0L;
    long lastTime=0L;
    /**
     * Counts calls and logs the count once more than 1000 ms have passed since the last log, then
     * restarts from zero. Because lastTime starts at 0, the first call logs a count of 1 at once.
     */
    void CalculateFrameRate() {
        long now = System.currentTimeMillis();
        framesPerSecond++;
        if(now - lastTime > 1000f) {
            lastTime = now;
            Log.d("EntityFrameRate","entity real Frames Per Second: "+framesPerSecond);
            framesPerSecond = 0L;
        }

    }

    public final void onUpdate(final float pSecondsElapsed) {
        if(!mIgnoreUpdate)
            onManagedUpdate(pSecondsElapsed);
    }

    /**
     * Restores visibility, update flags, rotation and scale, resets modifiers and then each child,
     * from last to first. Position, z-index and texture state are left as they are. The update
     * handlers and the child list are then dropped without any onDetached call.
     */
    public void reset() {
        mVisible = true;
        mCullingEnabled = false;
        mIgnoreUpdate = false;
        mChildrenIgnoreUpdate = false;
        mRotation = 0f;
        mScaleX = 1f;
        mScaleY = 1f;

        if (mEntityModifiers != null) {
            mEntityModifiers.reset();
        }

        if (this.mChildren != null) {
            final List<SceneNode> children = this.mChildren;

            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).reset();
            }
        }

        mUpdateHandlers = null;
        mChildren = null;
    }

    public void toString(final StringBuilder pStringBuilder) {
        pStringBuilder.append(this.getClass().getSimpleName());
    }

    @Override
    public String toString(){
        StringBuilder stringBuilder = new StringBuilder()
                .append("x" + mX)
                .append("y" + mY);
        return stringBuilder.toString();
    }

    protected void draw() {}
    
    private void allocateEntityModifiers() {
        mEntityModifiers = new EntityModifierList(this, ENTITYMODIFIERS_CAPACITY_DEFAULT);
    }

    private void allocateChildren() {
        mChildren = new TypedArrayList<SceneNode>(CHILDREN_CAPACITY_DEFAULT);
    }
    
    private void allocateUpdateHandlers() {
        mUpdateHandlers = new FrameListenerList(UPDATEHANDLERS_CAPACITY_DEFAULT);
    }

    /**
     * The camera receives translation first, then rotation, then scale.
     */
    protected void onApplyTransformations() {
        applyTranslation();
        applyRotation();
        applyScale();
    }

    protected void applyTranslation() {
        //zIndex不为0则代表需要做大小变化处理  ，mEngine.getCamera()为当前camera
        if (mZIndex != 0) {
            float x = (mX * getEngine().getWidthRatio(getTextureWidth(), mZIndex)/2);
            float y = (mY * getEngine().getHeightRatio(getTextureHeight(), mZIndex)/2);
            mEngine.getCamera().translate(x,y,mZIndex);
        } else {
            mEngine.getCamera().translate(mX,mY,mZIndex);
        }
    }

    protected void applyRotation() {
        // Rotates about the y axis (0, 1, 0) only, so mRotation spins the node around the vertical
        // axis.
        mEngine.getCamera().rotate(mRotation, 0, 1, 0);
    }

    protected void applyScale() {
        mEngine.getCamera().scale(mScaleX, mScaleY, 1);
    }

    /**
     * Order per frame: modifiers, update handlers, scroll strategy, then children. Each child's
     * onUpdate checks that child's own mIgnoreUpdate.
     */
    protected void onManagedUpdate(final float pSecondsElapsed) {
        if (mEntityModifiers != null) {
            mEntityModifiers.onUpdate(pSecondsElapsed);
        }

        if (mUpdateHandlers != null) {
            mUpdateHandlers.onUpdate(pSecondsElapsed);
        }

        if(mBasicScrollUsageStrategy != null) {
            mBasicScrollUsageStrategy.computeScroll();
        }

        if (this.mChildren != null && !mChildrenIgnoreUpdate) {
            final List<SceneNode> children = this.mChildren;
            if (mUseIndexDraw) {
                for (int i = mRealNeedDrawChildIndexBegin; i <= mRealNeedDrawChildIndexEnd; i++) {
                    if (this.mChildren != null && i < this.mChildren.size() && i >= 0) {
                        this.mChildren.get(i).onUpdate(pSecondsElapsed);
                    }
                }
            } else {
                // Walks backwards. The i >= size check skips indices left stale when an update
                // removes several children.
                for(int i = children.size() - 1; i >= 0; i--) {
                    if(i >= children.size()) {
                        continue;
                    }
                    final SceneNode entity = children.get(i);
                    if(children != null) {
                        entity.onUpdate(pSecondsElapsed);
                    }
                }
            }
        }
    }

    protected boolean mCullingEnabled;

    /**
     * 是否在cell内，通过纹理宽高用于判断是否拥有内容
     * 在touch事件的时候，由于没有初始化纹理，会使用默认的2，2矩阵
     * @param pX
     * @param pY
     * @return
     */
    public boolean contains(float pX, float pY) {
        float x = CoordinateUtil.toGLX(pX, getEngine().getScreenWidth());
        float y = CoordinateUtil.toGLY(pY, getEngine().getScreenHeight());
        float textureX = getCurrGLInScreenX();
        float textureY = getCurrGLInScreenY();
        return Math.abs(x - textureX) <= textureWidth/2 && Math.abs(y - textureY) <= textureHeight/2;
    }

    /**
     * 当前view在屏幕上的gl坐标x
     * @return
     */
    public float getCurrGLInScreenX() {
        // Adds mX up the parent chain, so a child at 0.5 under a parent at 1 gives 1.5.
        float totalXOffset = mX;
        SceneNode parent = mParent;
        if(parent != null) {
            totalXOffset += parent.getCurrGLInScreenX();
        }
        return totalXOffset;
    }

    /**
     * 当前view在屏幕上的gl坐标y
     * @return
     */
    public float getCurrGLInScreenY() {
        float totalYOffset = mY;
        SceneNode parent = mParent;
        if(parent != null) {
            totalYOffset += parent.getCurrGLInScreenY();
        }
        return totalYOffset;
    }

    /**
     *
     * @param pSceneTouchEvent
     * @param pTouchAreaLocalX
     * @param pTouchAreaLocalY
     * @return
     */
    public SceneNode onAreaTouched(PooledMotionEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        SceneNode pickedEntity = null;
        if(pSceneTouchEvent == null) {
            return null;
        }
        mShouldHandleEvent = false;

        boolean isOver = false; // up or cancel
        boolean isDown = false;
        int action = pSceneTouchEvent.getType();

        if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isOver = true;
        }
        if(action == MotionEvent.ACTION_DOWN) {
            isDown = true;
            // A new gesture records its own touched children, dropping the last gesture's.
            downEntityList.clear();
        }
        List<SceneNode> children = mChildren;
        if(mUseIndexDraw) {
            for (int i = mRealNeedDrawChildIndexEnd; i >= mRealNeedDrawChildIndexBegin; i--) {
                if (mChildren != null && i < mChildren.size() && i >= 0) {
                    final SceneNode entity = mChildren.get(i);
                    if (entity.contains(pTouchAreaLocalX, pTouchAreaLocalY)) {
                        if (isDown) {
                            downEntityList.add(entity);
                        }
                        if (pickedEntity != null) {
                            entity.tellChildrenParentScrolled(pTouchAreaLocalX, pTouchAreaLocalY);
                        } else {
                            pickedEntity = entity.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        }
                        if (pickedEntity != null) {
                            if (!isOver) //up or cancel
                                break;
                        }
                    }
                }
            }
        } else {
            if(children != null){
                int childCout = children.size();
                if(childCout > 0) {
                    for(int i = childCout - 1; i >= 0; i--) {
                        final SceneNode entity = children.get(i);
                        if(!entity.contains(pTouchAreaLocalX, pTouchAreaLocalY)) {
                            continue;
                        }
                        if(isDown) {
                            downEntityList.add(entity);
                        }

                        if(pickedEntity != null) {
                            entity.tellChildrenParentScrolled(pTouchAreaLocalX, pTouchAreaLocalY);
                        } else {
                            pickedEntity = entity.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
                        }
                        if(pickedEntity != null){
                            if(!isOver) { //up or cancel
                                break;
                            }
                        }
                    }
                }
            }

        }

        if(pickedEntity != null) {
            return pickedEntity;
        } else {
            if( isMoveAble() || isClickable() || isScaleAble() || isLongClickAble()) {
                mTouchController.onTouchEvent(pSceneTouchEvent.getEvent());
                if(Logger.infoEnabled) {
                    Logger.logDebug("onAreaTouched mTouchController.isHorizontalScrolling()" + mTouchController.isHorizontalScroll() + " mTouchController.isVerticalScrolling()" + mTouchController.isVerticalScroll());
                }
                if((mTouchController.isHorizontalScroll() || mTouchController.isVerticalScroll())  && isMoveAble()) {
                    // Once this node scrolls, the children it recorded at the last down are told,
                    // which cancels their pending long presses.
                    tellChildrenParentScrolled(pTouchAreaLocalX, pTouchAreaLocalY);
                    mShouldHandleEvent = true;
                }

                if(mShouldHandleEvent) {
                    pickedEntity = this;
                }
            }
        }
        return pickedEntity;
    }

    /**
     * Holds the children hit on the most recent down event, until tellChildrenParentScrolled
     * consumes them or the next down clears them.
     */
    List<SceneNode> downEntityList = new ArrayList<>();
    /**
     * The coordinate arguments are not read. The list is cleared after notifying, so later calls
     * in the same gesture notify no one until the next down refills it.
     */
    public void tellChildrenParentScrolled(float mTouchAreaLocalX, float mTouchAreaLocalY) {
        for(int i = downEntityList.size() - 1; i >= 0; i--) {
            final SceneNode entity = downEntityList.get(i);
            if(entity != null) {
                entity.onParentMoved();
            }
        }
        downEntityList.clear();
    }

    /**
     * Only long-clickable nodes cancel their detector; other nodes ignore the notice.
     */
    public void onParentMoved() {
        if(mTouchController != null) {
            if(mLongClickAble) {
                mTouchController.cancel();
            }
        }
    }
    
    /**
     * Skips the child search. Returns this whenever any gesture flag is set, whatever the detector
     * did with the event; otherwise returns null.
     */
    public SceneNode onSelfDealTouch(PooledMotionEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        SceneNode pickedEntity = this;
        if(pSceneTouchEvent == null) {
            return null;
        }
        if(isMoveAble() || isClickable() || isScaleAble() || isLongClickAble()) {
            mTouchController.onTouchEvent(pSceneTouchEvent.getEvent());
            if(Logger.infoEnabled) {
                Logger.logDebug("onSelfDealTouch" + this + "pSceneTouchEvent.getMotionEvent()" + pSceneTouchEvent.getEvent());
            }
        } else {
            pickedEntity =  null;
        }
        return pickedEntity;
    }

    public void onJustInvisible() {

    }

    /**
     * Called from onDraw after texture resolution and before the matrix push, so an override runs
     * without this node's transforms. It runs on whatever thread calls onDraw.
     */
    public void doInGLThreadDraw() {

    }

    /**
     * When set, its computeScroll runs once per onManagedUpdate, after the frame listeners.
     */
    private AbstractScrollStrategy mBasicScrollUsageStrategy;

    public AbstractScrollStrategy getBasicScrollUsageStrategy() {
        return mBasicScrollUsageStrategy;
    }

    public void setBasicScrollUsageStrategy(AbstractScrollStrategy mBasicScrollUsageStrategy) {
        this.mBasicScrollUsageStrategy = mBasicScrollUsageStrategy;
    }

    /**
     * The gesture callbacks below are empty here; subclasses can override the ones they need.
     */
    @Override
    public void onDown() {

    }

    @Override
    public void onLongPressed() {

    }

    @Override
    public void onScroll(boolean isTouchedNow, float pOldTouchAreaLocalX, float pOldTouchAreaLocalY, float pTouchAreaLocalX, float pTouchAreaLocalY) {

    }

    @Override
    public void onActionUp(boolean scrolled, boolean scaled, float pTouchAreaLocalX, float pTouchAreaLocalY) {

    }

    @Override
    public void onClick(float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (mVisible && mOnClickListener != null) {
            mOnClickListener.onClick(null);
            if(isClickable()) {
                if(Logger.infoEnabled) {
                    Logger.logDebug("onClick" + this);
                }
                mShouldHandleEvent = true;
            }
        }
    }
    private boolean isDirty;
    /**
     * Stores the flag, then calls setDirty(true) on the parent only when that parent is a
     * GLSceneObject; it passes true even when dirty is false. Any other kind of parent is not
     * told. Needs mSceneManager from an engine.
     */
    public void setDirty(boolean dirty) {
        isDirty = dirty;
        SceneNode curItem = this.getParent();
        List<GLSceneObject> list = mSceneManager.getSceneObjects();
        if(list != null) {
            for (int i = 0 ; i < list.size(); i++) {
                GLSceneObject layoutVg = list.get(i);
            }
        }
        if(curItem instanceof GLSceneObject) {
            curItem.setDirty(true);
            return;
        } else {
            if(curItem != null && curItem.getParent() != null) {

            }
        }
    }
    /**
     * A consuming read: after setDirty(true) the first call returns true and clears the flag.
     * Otherwise the node counts as dirty while any modifier has a tag other than
     * MODIFIER_TAG_SCROLL, or while a visible child, in range when mUseIndexDraw is set, reports
     * dirty. The child scan stops at the first dirty child, so later children keep their flags for
     * the next call.
     */
    public boolean isDirty() {
        if (isDirty) {
            isDirty = false;
            return true;
        } else {
            //存在非MODIFIER_TAG_SCROLL标记的EntityModifier时视为dirty
            if (mEntityModifiers != null) {
                @SuppressWarnings("unchecked")
                EntityModifier<SceneNode> modifier;
                for(int i = mEntityModifiers.size() - 1; i >= 0; i--) {
                    modifier = (EntityModifier<SceneNode>) mEntityModifiers.get(i);
                    if(modifier != null && !MODIFIER_TAG_SCROLL.equals(modifier.getTag())) {
                        return true;
                    }
                }
            }
            List<SceneNode> list = getChildren();
            boolean result = false;
            if(mUseIndexDraw) {
                for (int i = mRealNeedDrawChildIndexBegin; i <= mRealNeedDrawChildIndexEnd; i++) {
                    if (list != null && i < list.size() && i >= 0) {
                        SceneNode child = mChildren.get(i);
                        if(child.isVisible()) {
                            result = child.isDirty();
                            if (result) {
                                return result;
                            }
                        }
                    }
                }
            } else if (list != null) {
                for (SceneNode child: list) {
                    if(child.isVisible()) {
                        result = child.isDirty();
                        if (result) {
                            return result;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Hook left empty here for subclasses.
     */
    public void updateVertexBuffer() {

    }
}
