package com.lanrolix.mini.gallery.animation;

import com.lanrolix.opengl.glTexture.MediaTexture;

/** A page whose texture tells which grid cell it belongs to. */
public interface AnimatedItem {
    MediaTexture getTexture();
}
