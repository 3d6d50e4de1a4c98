/*
 * Binds PathAnimActivity's view fields from a root view and routes clicks on the left toolbar view
 * to onLeftClick; unbind clears those fields and the listener. If a view is missing from the
 * layout, the constructor throws through ButterKnife's required-view lookup.
 */
package com.lanrolix.mini.pathAnim;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrolix.minigallery.R;

public class PathAnimActivity_ViewBinding implements Unbinder {
	private PathAnimActivity target;

	/**
	 * Kept so that unbind can remove the click listener set on it.
	 */
	private View sourceView;

	public PathAnimActivity_ViewBinding(final PathAnimActivity target, View source) {
		this.target = target;

		View view;
		target.mToolbarMid = Utils.findRequiredViewAsType(source, R.id.toolbar_mid, "field 'mToolbarMid'", TextView.class);
		view = Utils.findRequiredView(source, R.id.toolbar_left, "field 'mToolbarLeft' and method 'onLeftClick'");
		target.mToolbarLeft = Utils.castView(view, R.id.toolbar_left, "field 'mToolbarLeft'", TextView.class);
		sourceView = view;
		// DebouncingOnClickListener ignores rapid repeat taps, so one double tap does not run
		// onLeftClick twice.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onLeftClick();
			}
		});
		target.mToolbarRight = Utils.findRequiredViewAsType(source, R.id.toolbar_right, "field 'mToolbarRight'", TextView.class);
		target.mLoadedNoData = Utils.findRequiredView(source, R.id.loadedNoData, "field 'mLoadedNoData'");
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		PathAnimActivity target = this.target;
		// A second unbind fails fast instead of clearing the fields again.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.mToolbarMid = null;
		target.mToolbarLeft = null;
		target.mToolbarRight = null;
		target.mLoadedNoData = null;
		target.swipeRefreshLayout = null;
		target.mRecyclerView = null;

		// Removing the listener drops the anonymous class's reference to target.
		sourceView.setOnClickListener(null);
		sourceView = null;
	}
}
