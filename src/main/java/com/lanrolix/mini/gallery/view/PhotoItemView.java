package com.lanrolix.mini.gallery.view;

import com.lanrolix.mini.gallery.PhotoItem;

/** A full-screen page showing one photo of the grid. */
public interface PhotoItemView {
    PhotoItem getPhotoItem();
}
