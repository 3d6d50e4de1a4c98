/*
 * Switches a screen among loading, content, error and empty states by toggling the visibility of
 * views found by fixed ids in a parent layout. It also drives an optional SwipeRefreshLayout's
 * spinner alongside those states. Each show method first hides the state views through hideAll and
 * then shows its own. Any of the views may be missing from the layout, and every access is
 * null-checked.
 */
package com.lanrolix.mini.common.helper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

import java.util.concurrent.Callable;

public class ViewStateHelper {
    private SwipeRefreshLayout refreshLayout;
    //加载框父布局
    protected View loadingLayout;
    protected View loadingView;
    protected View contentView;
    protected View errorView;
    //加载为空
    private final View noDataView;

    /**
     * parentLayout must be non-null, since every view is looked up in it. A click on the error
     * view runs retryCallable, and any exception it throws is printed rather than propagated.
     */
    public ViewStateHelper(View parentLayout, SwipeRefreshLayout swipeLayout, final Callable retryCallable) {
        this.refreshLayout = swipeLayout;
        loadingLayout = parentLayout.findViewById(R.id.ll_loading);
        noDataView = parentLayout.findViewById(R.id.loadedNoData);
        loadingView = parentLayout.findViewById(R.id.loadingView);
        contentView = parentLayout.findViewById(R.id.contentView);
        errorView = parentLayout.findViewById(R.id.errorView);
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryCallable != null) {
                        try {
                            retryCallable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only this state starts the refresh spinner; the other three show methods stop it.
     */
    public void showLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        hideAll();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showContent() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideAll();
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }



    public void showError(String message) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideAll();
        if (errorView != null) {
            // An empty message, or an error view that is not a TextView, leaves whatever text the
            // error view already shows.
            if (!TextUtils.isEmpty(message) && errorView instanceof TextView) {
                ((TextView) errorView).setText(message);
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void showNoData() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideAll();
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading parent, content, error and empty views; loadingView itself is changed only
     * by showLoading.
     */
    private void hideAll() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

}
