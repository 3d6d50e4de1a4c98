/*
 * Feeds a RecyclerView from a GalleryFragmentModel. loadModel rebuilds the item list, hasItems and
 * getItemCount report its size, and the view-holder methods render each entry through
 * HeadItemBinder. keepExisting is never changed in this class, so each load with a model replaces
 * the previous items.
 */
package com.lanrolix.mini.galleryFragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.galleryFragment.model.GalleryFragmentModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Only read in this class and stays false, so the clear steps in loadModel always run.
   */
  private boolean keepExisting = false;

  private Context context;
  private List<Object> items;
  private LayoutInflater inflater;

  private ResultListener loader;


  public GalleryAdapter(Context context,
                        RecyclerView mRecyclerView,
                        Callable loadMoreCallback,
                        ResultListener loader) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.loader = loader;
  }

  /**
   * Creates the list on first use. A null model leaves the list unchanged, or empty on the first
   * call.
   */
  public void loadModel(GalleryFragmentModel model) {
    if(items == null) {
      items = new ArrayList<>();
    }

    if (model!=null) {
      model.getData();
      // The value tested is this new Object rather than the model's data. It is never a List, so
      // the else branch runs and the list ends up holding one HeadItem.
      Object object = new Object();
      if (object != null) {
        if (object instanceof List) {
          if(!keepExisting) {
            items.clear();
          }

        } else {
          if(!keepExisting) {
            items.clear();
            HeadItemBinder.HeadItem item = new HeadItemBinder.HeadItem();
            items.add(item);
          }
        }
      }
    }

  }

  public boolean hasItems() {
    return items != null && items.size() > 0;
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero items.
    return items != null && items.size() > 0 ? items.size() : 0;

  }

  @Override
  public int getItemViewType(int position) {
    if(items != null) {
      Object item = items.get(position);
      if(item != null && item instanceof HeadItemBinder.HeadItem) {
      }
    }
    // Every position yields type 0, so onCreateViewHolder always builds a HeadViewHolder.
    return 0;
  }

  @Override
  public long getItemId(int position) {
    // Because the id is the position, setHasStableIds(true) in the fragment ties ids to slots
    // rather than to content.
    return position;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if(viewType == 0) {
      return new HeadItemBinder.HeadViewHolder(inflater.inflate(HeadItemBinder.getLayoutId(), parent, false));
    } else {
      return null;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if(holder instanceof HeadItemBinder.HeadViewHolder) {
      HeadItemBinder.HeadViewHolder headViewHolder = (HeadItemBinder.HeadViewHolder) holder;

      // The bounds check guards against a position that is outside the current list.
      if(items != null && position < items.size() && position >= 0) {
        Object item = items.get(position);
        if (item!=null) {
          if(item instanceof HeadItemBinder.HeadItem) {
            HeadItemBinder.bindHeadItem(headViewHolder, (HeadItemBinder.HeadItem) item, this, position);
          }

        }
      }
    }
  }

  public Context getContext() {
    return context;
  }
}
