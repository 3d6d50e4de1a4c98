/*
 * Renders the single header row of the gallery list. HeadViewHolder looks up four TextViews once
 * when it is created. bindHeadItem fills them for a HeadItem, which carries no fields, so each
 * bind sets all four texts to empty. getLayoutId supplies the layout the adapter inflates for this
 * row.
 */
package com.lanrolix.mini.galleryFragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

public class HeadItemBinder {
  public static class HeadViewHolder extends RecyclerView.ViewHolder {
    TextView timeView;
    TextView hintView;
    TextView selectedView;
    TextView selectedHintView;

    public HeadViewHolder(View view) {
      super(view);

      timeView = (TextView) view.findViewById(R.id.tv_ask_for_leave_time);
      hintView = (TextView) view.findViewById(R.id.tv_ask_for_leave_hint);
      selectedView = (TextView) view.findViewById(R.id.tv_ask_for_leave_selected);
      selectedHintView = (TextView) view.findViewById(R.id.tv_ask_for_leave_selected_hint);
    }
  }


  public static int getLayoutId() {
    return R.layout.item_gallery_fragment_gallery_fragment_head_item;
  }


  public static class HeadItem {
  }

  public static void bindHeadItem(HeadViewHolder holder, HeadItem item, GalleryAdapter adapter, int position) {
    // A null argument, or an adapter without a context, leaves the holder's previous texts in
    // place.
    if(item == null || holder == null || adapter == null || adapter.getContext() == null) {
      return;
    }

    holder.timeView.setText("");
    holder.hintView.setText("");
    holder.selectedView.setText("");
    holder.selectedHintView.setText("");
  }
}
