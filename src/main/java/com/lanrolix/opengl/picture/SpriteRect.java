package com.lanrolix.opengl.picture;

import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;

/**
 * A textured quad filling the rectangle of a RectResult (glBitmapX/glBitmapY = its top-left corner,
 * glBitmapWidth/glBitmapHeight its size, in GL units); without one it fills the screen.
 */
public class SpriteRect extends BlankPictureDrawer {

    public SpriteRect(GLSceneController engine, RectResult rect) {
        super(engine);
        if (rect != null && rect.glBitmapWidth > 0 && rect.glBitmapHeight > 0) {
            this.rect = rect;
            setTextureWidth(rect.glBitmapWidth);
            setTextureHeight(rect.glBitmapHeight);
            setPosition(rect.glBitmapX + rect.glBitmapWidth / 2f, rect.glBitmapY - rect.glBitmapHeight / 2f);
        }
    }
}
