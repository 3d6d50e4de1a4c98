/*
 * Empty BaseModel subclass; the gallery presenter stores each response in it.
 */
package com.lanrolix.mini.galleryFragment.model;

import com.lanrolix.mini.network.api.BaseModel;

public class GalleryFragmentModel extends BaseModel<Object> {


}
