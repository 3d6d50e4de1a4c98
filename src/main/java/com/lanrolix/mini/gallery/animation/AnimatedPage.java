package com.lanrolix.mini.gallery.animation;

import com.lanrolix.mini.gallery.PhotoItem;

/** A pager page made from a grid cell. */
public interface AnimatedPage {
    PhotoItem getItem();
}
