package com.lanrolix.mini.scroll.animation;

import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.picture.BigPictureDrawer;

/**
 * A full-screen page that ViewAnimationState can fly back to its grid cell: the page node with its
 * thumbnail and full-size drawers and the grid cell it came from.
 */
public abstract class AnimationTarget extends SceneNode {

    public AnimationTarget(GLSceneController engine) {
        super(engine);
    }

    public abstract MediaTexture getTexture();

    public abstract AnimationListener getListener();

    /** The full-size picture, hidden while the page closes. */
    public abstract BigPictureDrawer getSecondEntity();

    /** The full-size picture's texture request. */
    public abstract TextureRequest getOverlay();

    /** The thumbnail shown while the page closes. */
    public abstract BigPictureDrawer getThumbEntity();

    /** The grid cell the page was opened from. */
    public abstract PhotoItem getView();

    /** Where the grid cell is, to close to. */
    public abstract Vector3f getPosition();

    public abstract AnimationListener.Completion getCompletion();

    public abstract void onAnimationFinished();
}
