/*
 * Binds the feedback activity's views. The constructor looks up each required view by id in the
 * source view and stores it in the matching activity field. It also wires the left and right
 * toolbar views to leftClick and onViewClicked through debouncing click listeners. unbind clears
 * those fields and listeners and may run only once per binding.
 */
package com.lanrolix.mini.feedback;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrolix.minigallery.R;

public class FeedbackErrorMvpLceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and checked there to detect a second call.
   */
  private FeedbackErrorMvpLceActivity target;

  /**
   * Kept so unbind can remove the click listener it installed on this view.
   */
  private View toolbarLeftView;

  private View toolbarRightView;

  public FeedbackErrorMvpLceActivity_ViewBinding(final FeedbackErrorMvpLceActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type. The
    // quoted description names the field in that error.
    target.mToolbarMid = Utils.findRequiredViewAsType(source, R.id.toolbar_mid, "field 'mToolbarMid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_left, "field 'mToolbarLeft' and method 'leftClick'");
    target.mToolbarLeft = Utils.castView(view, R.id.toolbar_left, "field 'mToolbarLeft'", TextView.class);
    toolbarLeftView = view;
    // DebouncingOnClickListener drops rapid repeat clicks until the current click has been handled
    // and reset on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.leftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_right, "field 'mToolbarRight' and method 'onViewClicked'");
    target.mToolbarRight = Utils.castView(view, R.id.toolbar_right, "field 'mToolbarRight'", TextView.class);
    toolbarRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FeedbackErrorMvpLceActivity target = this.target;
    // A second unbind fails fast instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarMid = null;
    target.mToolbarLeft = null;
    target.mToolbarRight = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;

    // Removing the listeners means the views no longer hold callbacks that reach the activity.
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
    toolbarRightView.setOnClickListener(null);
    toolbarRightView = null;
  }
}
