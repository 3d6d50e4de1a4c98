package com.lanrolix.opengl.entity;

import android.content.Context;

import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.opengl.picture.BaseTexture;
import com.lanrolix.opengl.picture.BigPictureDrawer;
import com.lanrolix.opengl.picture.GLResourceHelper;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.UnitConverter;

/**
 * Builds drawing nodes. Sizes and positions are in normalized GL units; the caller sets the
 * texture source on the node's texture request.
 */
public class SceneNodeFactory {
    /** Node type that gets a BigPictureDrawer (crop show rates, alpha, page split). */
    public static final int TYPE_PICTURE = 1;

    private final Context context;

    private SceneNodeFactory(Context context) {
        this.context = context;
    }

    public static SceneNodeFactory getInstance(Context context) {
        return new SceneNodeFactory(context);
    }

    public static SceneNodeFactory from(Context context) {
        return getInstance(context);
    }

    /** A textured quad w x h centred on (x, y). */
    public SceneNode createNode(float x, float y, float w, float h, GLSceneController engine) {
        return place(new BaseTexture(engine), x, y, w, h);
    }

    /**
     * A quad w wide whose height keeps the pixel aspect (1 = square on screen); type
     * TYPE_PICTURE gives a BigPictureDrawer, any other a plain textured quad.
     */
    public SceneNode createNode(float x, float y, float w, float aspect, int type, GLSceneController engine) {
        GLResourceHelper node = type == TYPE_PICTURE ? new BigPictureDrawer(engine) : new BaseTexture(engine);
        node.setType(type);
        return place(node, x, y, w, UnitConverter.normalizedWidthToHeight(w, aspect, engine));
    }

    /**
     * A quad at depth zIndex that covers w x h of the screen there (its translation and size are
     * scaled to that depth).
     */
    public SceneNode createNode(float x, float y, float zIndex, float w, float h, GLSceneController engine) {
        SceneNode node = place(new BaseTexture(engine), x, y,
                w * engine.getWidthRatio(w, zIndex) / 2f, h * engine.getHeightRatio(h, zIndex) / 2f);
        node.setZIndex(zIndex);
        return node;
    }

    public SceneNode createImageNode(float x, float y, float w, float aspect, int type, GLSceneController engine) {
        return createNode(x, y, w, aspect, type, engine);
    }

    public SceneNode createSprite(float x, float y, float w, float aspect, int type, GLSceneController engine) {
        return createNode(x, y, w, aspect, type, engine);
    }

    /**
     * A text label h high centred on (x, y); its width follows the text's measured aspect.
     */
    public SceneNode createTextNode(float x, float y, float h, String text, int color, int textSizePx,
                                    GLSceneController engine) {
        TextTexture node = new TextTexture(engine);
        node.setTextParams(text, textSizePx, color);
        float ratio = TextTexture.getTextWidthHeightRatio(text, textSizePx);
        return place(node, x, y, UnitConverter.normalizedHeightToWidth(h, ratio, engine), h);
    }

    public SceneNode createText(float x, float y, float h, String text, int color, int textSizePx,
                                GLSceneController engine) {
        return createTextNode(x, y, h, text, color, textSizePx, engine);
    }

    /** A full BigPictureDrawer w x h, e.g. a fading overlay. */
    public BigPictureDrawer createDrawer(float x, float y, float w, float h, GLSceneController engine) {
        BigPictureDrawer drawer = new BigPictureDrawer(engine);
        place(drawer, x, y, w, h);
        return drawer;
    }

    /**
     * A label from a string resource on a bubble drawable, h high centred on (x, y). The text is
     * h - 2 * padding high; the bubble is ratio times as wide as the text.
     */
    public SceneNode createTooltip(float x, float y, float h, float padding, int textSizeDp, int textRes, int textColor,
                                   int backgroundRes, float ratio, GLSceneController engine) {
        String text = context.getString(textRes);
        SceneNode label = createTextNode(0, 0, h - 2 * padding, text, textColor, BitmapUtils.dpToPx(textSizeDp), engine);
        SceneNode bubble = createNode(x, y, label.getTextureWidth() * ratio, h, engine);
        bubble.getTextureItem().setTextureId(backgroundRes);
        bubble.attachChild(label);
        return bubble;
    }

    private static SceneNode place(SceneNode node, float x, float y, float w, float h) {
        node.setPosition(x, y);
        node.setTextureWidth(w);
        node.setTextureHeight(h);
        return node;
    }
}
