package com.lanrolix.mini.gallery.animation;

import com.lanrolix.mini.scroll.animation.AnimationTarget;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.modifier.EntityModifier;

/**
 * A pager page as PagerView drives it: image loading by distance from the current page, and the
 * settling of a pinch.
 */
public abstract class AnimatedPhotoNode extends AnimationTarget {

    public AnimatedPhotoNode(GLSceneController engine) {
        super(engine);
    }

    /** Back to scale 1 at the centre, its animations dropped. */
    public abstract void reset();

    /** The node holding the full-size image. */
    public abstract SceneNode getImageNode();

    /** Lets go of the full-size image of a page out of view. */
    public abstract void hideImage();

    /** Starts loading the thumbnail of a page near the current one. */
    public abstract void preload();

    /**
     * Settles the pinched scale (at least 1) with an animation that ends in the listener. Returns
     * {outer right bound, right edge, left edge, outer left bound, x after settling, settled
     * scale, vertical pan range}.
     */
    public abstract float[] startScale(EntityModifier.Listener listener);
}
