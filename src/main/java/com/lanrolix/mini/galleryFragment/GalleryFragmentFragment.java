/*
 * Shows the gallery screen as a swipe-to-refresh list backed by a presenter. The root view is
 * inflated and bound once, then cached, so later onCreateView calls reuse it after detaching it
 * from its old parent. onActivityCreated calls initViews, which attaches the presenter, builds the
 * adapter and asks for the first load; the presenter answers through setData. loadData reads the
 * adapter, so it must not run before initViews has created it. onDestroy detaches the presenter.
 */
package com.lanrolix.mini.galleryFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrolix.mini.common.helper.PresenterHelper;
import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.common.helper.ViewStateHelper;
import com.lanrolix.mini.galleryFragment.adapter.GalleryAdapter;
import com.lanrolix.mini.galleryFragment.presenter.GalleryFragmentPresenter;
import com.lanrolix.mini.galleryFragment.view.GalleryFragmentView;
import com.lanrolix.mini.galleryFragment.model.GalleryFragmentModel;
import com.lanrolix.minigallery.R;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class GalleryFragmentFragment extends Fragment implements  GalleryFragmentView, SwipeRefreshLayout.OnRefreshListener{

  @BindView(R.id.recyclerview)
  RecyclerView mRecyclerView;

  @BindView(R.id.contentView)
  SwipeRefreshLayout swipeRefreshLayout;

  @BindView(R.id.loadedNoData)
  View mLoadedNoData;

  private View rootView;

  /**
   * Passed to the adapter as-is; nothing in this class assigns it, so the adapter receives null.
   */
  private ResultListener loader;
  private GalleryFragmentPresenter presenter = new GalleryFragmentPresenter();

  private GalleryAdapter adapter;
  private Context context;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if (rootView == null) {
      // Inflated without a parent so the cached view can be re-added to a new container on a later
      // call.
      rootView = inflater.inflate(R.layout.fragment_gallery_fragment_gallery_fragment, null);
      ButterKnife.bind(this, rootView);
    } else if (rootView.getParent() != null) {
      ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
    // Same instance on each call: the else branch removes it from a previous parent first, because
    // a view with a parent cannot be added again.
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so the bound fields are already set when initViews uses them.
    initViews();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (null != presenter) {
      presenter.detachView();
    }
  }

  @Override
  public void setData(GalleryFragmentModel model) {
    adapter.loadModel(model);
    adapter.notifyDataSetChanged();

    // With items, pull-to-refresh is switched off and the empty placeholder hidden; with none, the
    // placeholder is shown and the refresh state is left unchanged.
    if(adapter.hasItems()) {
      swipeRefreshLayout.setEnabled(false);
      mLoadedNoData.setVisibility(View.GONE);
    } else {
      mLoadedNoData.setVisibility(View.VISIBLE);
    }
  }

  private void initViews() {

    swipeRefreshLayout.setOnRefreshListener(this);


    // The ViewStateHelper gets a callable that repeats the normal load, the same action the
    // adapter receives below.
    presenter.attachView(this,
            new ViewStateHelper(rootView, swipeRefreshLayout, new Callable() {
              @Override public Object call() {
                loadData(false);
                return null;
              }
            }));


    context = getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    mRecyclerView.setLayoutManager(layoutManager);

    adapter = new GalleryAdapter(context, mRecyclerView, new Callable() {
      @Override
      public Object call() {
        loadData(false);
        return null;
      }
    }, loader);

    adapter.setHasStableIds(true);
    mRecyclerView.setItemAnimator(null);
    mRecyclerView.setAdapter(adapter);

    // The adapter exists by now, which loadData needs for its hasItems check.
    loadData(false);
  }

  @Override
  public boolean hasData() {
    // Reports false before initViews has created the adapter.
    return (adapter != null) ? adapter.hasItems() : false;
  }

  private void loadData(boolean forceRequest) {
    // The block-when-running flag is set only while the adapter is empty, for example on the first
    // load.
    boolean blockWhenRunning = !adapter.hasItems();
    PresenterHelper.RequestPolicy policy = new PresenterHelper.RequestPolicy();
    policy.setBlockWhenRunning(blockWhenRunning);
    HashMap<String, Object> params = new HashMap<>();
    presenter.loadData(params, policy);
  }

  @Override public void onRefresh() {
    loadData(true);
  }
}
