package com.lanrolix.mini.gallery.animation;

import android.content.Context;
import android.content.res.Resources;

import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.view.PhotoItemView;
import com.lanrolix.mini.scroll.animation.AnimationListener;
import com.lanrolix.mini.scroll.animation.ViewAnimationState;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.entity.SceneNodeFactory;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.modifier.ValueModifier;
import com.lanrolix.opengl.picture.BigPictureDrawer;
import com.lanrolix.opengl.util.UnitConverter;

/**
 * One page of the full-screen viewer, made from a grid cell (PhotoItem). It holds two drawers: the
 * thumbnail, which flies between the grid cell and full screen, and the full-size picture, fitted
 * to the screen, shown over it once the page has opened.
 */
public class BigPicEntity extends AnimatedPhotoNode implements AnimatedItem, AnimatedPage, PhotoItemView {
    private static final float DURATION = 0.3f;
    private static final float MAX_SCALE = 3f;
    /** How far a zoomed picture may be dragged past its edge before it bounces back. */
    private static final float BOUNCE = 0.4f;

    private final PhotoItem view;
    /** The grid's square crop: the thumbnail. */
    private final MediaTexture texture;
    private final MediaTexture screenTexture;
    private final BigPictureDrawer thumbEntity;
    private final BigPictureDrawer secondEntity;

    private PageAnimation.AnimatorUpdateListener listener;
    private PageAnimation.Callback callback;
    private Vector3f targetPosition;

    private float splitRateX = 4f;
    private boolean swipingLeft;

    private float fitWidth = 2f;
    private float fitHeight = 2f;
    private float thumbRateX;
    private float thumbRateY;

    public BigPicEntity(Resources resources, Context context, MediaTexture texture, PhotoItem item) {
        super(item.getEngine());
        setThisWithNoTexture(true);
        this.view = item;
        this.texture = texture;
        MediaTexture source = item.getImageTexture();
        if (source != null) {
            texture.setApplyCrop(source.isApplyCrop());
        }
        this.screenTexture = TextureManager.copyTexture(texture, false);
        textureWidth = 2f;
        textureHeight = 2f;
        thumbEntity = (BigPictureDrawer) SceneNodeFactory.getInstance(context)
                .createNode(0, 0, item.getTextureWidth(), 1f, SceneNodeFactory.TYPE_PICTURE, getEngine());
        secondEntity = SceneNodeFactory.getInstance(context).createDrawer(0, 0, 2f, 2f, getEngine());
    }

    /** Points both drawers at their pictures and asks for the thumbnail, which the grid has cached. */
    public void loadTexture() {
        thumbEntity.getTextureItem().setSprite(texture);
        secondEntity.getTextureItem().setSprite(screenTexture);
        preload();
    }

    /**
     * Sizes the drawers: the thumbnail as the grid cell shows it, the full picture fitted to the
     * screen; then attaches them, the full picture over the thumbnail.
     */
    public void finishSetup() {
        SceneNode cell = view.getPhotoSprite();
        if (cell != null) {
            thumbEntity.setTextureWidth(cell.getTextureWidth());
            thumbEntity.setTextureHeight(cell.getTextureHeight());
            if (cell instanceof BigPictureDrawer) {
                thumbRateX = ((BigPictureDrawer) cell).getShowRateX();
                thumbRateY = ((BigPictureDrawer) cell).getShowRateY();
            }
        }
        float bitmapWidth = texture.getBitmapWidth();
        float bitmapHeight = texture.getBitmapHeight();
        float aspect = bitmapWidth > 0 && bitmapHeight > 0 ? bitmapWidth / bitmapHeight : 1f;
        float screenAspect = getEngine().getWidth() / getEngine().getHeight();
        if (aspect >= screenAspect) {
            fitWidth = 2f;
            fitHeight = UnitConverter.normalizedWidthToHeight(2f, aspect, getEngine());
        } else {
            fitHeight = 2f;
            fitWidth = UnitConverter.normalizedHeightToWidth(2f, aspect, getEngine());
        }
        secondEntity.setTextureWidth(fitWidth);
        secondEntity.setTextureHeight(fitHeight);
        showFullScreen();
        attachChild(thumbEntity);
        attachChild(secondEntity);
    }

    /** The state at the end of the enter animation. */
    private void showFullScreen() {
        thumbEntity.setScaleX(fitWidth / thumbEntity.getTextureWidth());
        thumbEntity.setScaleY(fitHeight / thumbEntity.getTextureHeight());
        thumbEntity.setShowRateX(0);
        thumbEntity.setShowRateY(0);
        thumbEntity.setVisible(true);
        secondEntity.setVisible(true);
    }

    public void stopAnimation() {
        clearEntityModifiers();
        thumbEntity.clearEntityModifiers();
        secondEntity.clearEntityModifiers();
    }

    /**
     * Plays the enter animation, from the grid cell's place on screen to full screen, and tells the
     * listener when it has ended.
     */
    public void setListener(PageAnimation.AnimatorUpdateListener listener) {
        this.listener = listener;
        float fromX = view.getCurrGLInScreenX();
        float fromY = view.getCurrGLInScreenY();
        setX(fromX);
        setY(fromY);
        setScaleX(1f);
        setScaleY(1f);
        thumbEntity.setScaleX(1f);
        thumbEntity.setScaleY(1f);
        thumbEntity.setShowRateX(thumbRateX);
        thumbEntity.setShowRateY(thumbRateY);
        thumbEntity.setVisible(true);
        secondEntity.setVisible(false);
        registerEntityModifier(ModifierFactory.createMove(DURATION, this, fromX, fromY, 0, 0));
        thumbEntity.registerEntityModifier(ModifierFactory.createScale(DURATION, thumbEntity, 1f, 1f,
                fitWidth / thumbEntity.getTextureWidth(), fitHeight / thumbEntity.getTextureHeight()));
        thumbEntity.registerEntityModifier(new ValueModifier(DURATION) {
            @Override
            public void onUpdate(float percent) {
                thumbEntity.setShowRateX(thumbRateX * (1 - percent));
                thumbEntity.setShowRateY(thumbRateY * (1 - percent));
            }
        });
        EntityModifier end = ModifierFactory.createDelay(DURATION, this);
        end.addListener(new EntityModifier.Listener() {
            @Override
            public void onFinished(EntityModifier modifier, Object item) {
                showFullScreen();
                if (BigPicEntity.this.listener != null) {
                    BigPicEntity.this.listener.onAnimationEnd();
                }
            }
        });
        registerEntityModifier(end);
    }

    public float getSplitRateX() {
        return splitRateX;
    }

    public void setSplitRateX(float rate) {
        splitRateX = rate;
        thumbEntity.setTValue(rate);
        secondEntity.setTValue(rate);
    }

    public boolean isSwipingLeft() {
        return swipingLeft;
    }

    public void setReversed(boolean reversed) {
        swipingLeft = reversed;
        thumbEntity.setSplitFromLeftToRight(reversed);
        secondEntity.setSplitFromLeftToRight(reversed);
    }

    /** Where the split line stands, as a share of the page; the drawers split by the rate alone. */
    public void setSplitOffset(float offset) {
    }

    /** The grid cell's place, to close to. */
    public void setTargetPosition(Vector3f position) {
        targetPosition = position;
    }

    /** Closes the page back to its grid cell; the callback set before is told at the end. */
    public void closeToGrid(int page) {
        new ViewAnimationState(this).startAnimation();
    }

    public void setCallback(PageAnimation.Callback callback) {
        this.callback = callback;
    }

    @Override
    public MediaTexture getTexture() {
        return texture;
    }

    /** Lets the full picture be uploaded as soon as it is decoded. */
    public void recycleTexture() {
        secondEntity.getTextureItem().setRecyclable(true);
    }

    @Override
    public void reset() {
        stopAnimation();
        setScaleX(1f);
        setScaleY(1f);
        setX(0);
        setY(0);
        showFullScreen();
    }

    @Override
    public SceneNode getImageNode() {
        return secondEntity;
    }

    @Override
    public void hideImage() {
        TextureRequest request = secondEntity.getTextureItem();
        if (request.getLoadedTextureId() != 0) {
            getTextureManager().deleteTexture(request);
        }
    }

    @Override
    public void preload() {
        TextureRequest request = thumbEntity.getTextureItem();
        getTextureManager().getOrLoadTexture(request.getKey(), request);
    }

    @Override
    public float[] startScale(EntityModifier.Listener listener) {
        float fromScale = getScaleX();
        float scale = Math.max(1f, Math.min(MAX_SCALE, fromScale));
        float rangeX = Math.max(0f, (fitWidth * scale - 2f) / 2f);
        float rangeY = Math.max(0f, (fitHeight * scale - 2f) / 2f);
        float x = Math.max(-rangeX, Math.min(rangeX, getX()));
        float y = Math.max(-rangeY, Math.min(rangeY, getY()));
        clearEntityModifiers();
        registerEntityModifier(ModifierFactory.createMove(DURATION, this, getX(), getY(), x, y));
        EntityModifier settle = ModifierFactory.createScale(DURATION, this, fromScale, getScaleY(), scale, scale);
        settle.addListener(listener);
        registerEntityModifier(settle);
        return new float[]{rangeX + BOUNCE, rangeX, -rangeX, -rangeX - BOUNCE, x, scale, rangeY};
    }

    @Override
    public AnimationListener getListener() {
        return listener;
    }

    @Override
    public BigPictureDrawer getSecondEntity() {
        return secondEntity;
    }

    @Override
    public TextureRequest getOverlay() {
        return secondEntity.getTextureItem();
    }

    @Override
    public BigPictureDrawer getThumbEntity() {
        return thumbEntity;
    }

    @Override
    public PhotoItem getView() {
        return view;
    }

    @Override
    public Vector3f getPosition() {
        if (targetPosition != null) {
            return targetPosition;
        }
        return new Vector3f(view.getCurrGLInScreenX(), view.getCurrGLInScreenY(), 0);
    }

    @Override
    public AnimationListener.Completion getCompletion() {
        return callback;
    }

    /** The grid cell, hidden while the page flew back to it, shows again. */
    @Override
    public void onAnimationFinished() {
        view.setVisible(true);
        callback = null;
    }

    @Override
    public PhotoItem getItem() {
        return view;
    }

    @Override
    public PhotoItem getPhotoItem() {
        return view;
    }
}
