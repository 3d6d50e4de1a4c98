package com.lanrolix.opengl.picture;

import com.lanrolix.opengl.entity.GLSceneController;

/**
 * A plain textured quad (the drawing node of sprites and text).
 */
public class BaseTexture extends BlankPictureDrawer {

    public BaseTexture(GLSceneController engine) {
        super(engine);
    }
}
