/*
 * Binds SettingsActivity's toolbar views and click handlers to a view tree, and unbind reverses
 * it. The constructor finds each required view by id and stores it in the target's fields or keeps
 * it here. It attaches debouncing click listeners that call the matching handler methods. unbind
 * nulls the target's fields, detaches those listeners and drops the kept views, and it may run
 * only once.
 */
package com.lanrolix.mini.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrolix.minigallery.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Clickable views are kept so that unbind can remove their listeners.
   */
  private View viewToolbarLeft;

  private View viewFeedback;

  private View viewDelete;

  private View viewVersion;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbarMid = Utils.findRequiredViewAsType(source, R.id.toolbar_mid, "field 'mToolbarMid'", TextView.class);
    // toolbar_left is looked up once and serves both the mToolbarLeft field and the onBackClick
    // handler.
    view = Utils.findRequiredView(source, R.id.toolbar_left, "field 'mToolbarLeft' and method 'onBackClick'");
    target.mToolbarLeft = Utils.castView(view, R.id.toolbar_left, "field 'mToolbarLeft'", TextView.class);
    viewToolbarLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // toolbar_right is bound to a field but gets no click handler.
    target.mToolbarRight = Utils.findRequiredViewAsType(source, R.id.toolbar_right, "field 'mToolbarRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_feedback, "method 'onFeedbackClick'");
    viewFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_layout, "method 'onDeleteCacheClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteCacheClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.version_layout, "method 'onVersionClick'");
    viewVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersionClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarMid = null;
    target.mToolbarLeft = null;
    target.mToolbarRight = null;

    // Removing the listeners stops the views from holding anonymous listeners that reference the
    // activity.
    viewToolbarLeft.setOnClickListener(null);
    viewToolbarLeft = null;
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewVersion.setOnClickListener(null);
    viewVersion = null;
  }
}
