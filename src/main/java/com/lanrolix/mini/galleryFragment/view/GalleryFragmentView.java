/*
 * Screen contract: setData receives a model, and hasData then reports whether anything is
 * displayed.
 */
package com.lanrolix.mini.galleryFragment.view;

import com.lanrolix.mini.galleryFragment.model.GalleryFragmentModel;

public interface GalleryFragmentView {

    void setData(GalleryFragmentModel galleryFragmentModel);

    boolean hasData();
}
