/*
 * Connects the fragment's three annotated fields to views in an inflated layout, and clears them
 * again. The constructor looks each one up by id and type in the source view. unbind nulls the
 * same fields and its own target reference, so a second unbind call throws IllegalStateException.
 */
package com.lanrolix.mini.galleryFragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrolix.minigallery.R;

public class GalleryFragmentFragment_ViewBinding implements Unbinder {
  private GalleryFragmentFragment target;

  public GalleryFragmentFragment_ViewBinding(GalleryFragmentFragment target, View source) {
    this.target = target;

    target.mLoadedNoData = Utils.findRequiredView(source, R.id.loadedNoData, "field 'mLoadedNoData'");
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GalleryFragmentFragment target = this.target;
    // The target is cleared before the fields, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadedNoData = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
