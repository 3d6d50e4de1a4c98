/*
 * RecyclerView adapter for the secret settings list, backed by a list of untyped items. updateData
 * resets those items from a SecretSettingModel. Every item gets view type 0, so onCreateViewHolder
 * and onBindViewHolder inflate and fill a HeadViewHolder through SecretSettingHeadBinder. items is
 * created on the first updateData, so before that call the adapter reports zero items.
 */
package com.lanrolix.mini.secret.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.secret.model.SecretSettingModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SecretSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Object> items;

    private Context context;

    private LayoutInflater inflater;

    private ResultListener callback;

    /**
     * Never set to true in this class, so each updateData with non-null data starts by clearing
     * items.
     */
    private boolean appendMode = false;

    public SecretSettingAdapter(Context context, RecyclerView recyclerView, Callable drag, ResultListener callback) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;

    }

    /**
     * A null model or null data leaves items as they are; a List clears items and adds nothing;
     * any other object replaces items with one EmptyHeadItem. Example: non-list data given while
     * items holds 3 entries leaves exactly 1.
     */
    public void updateData(SecretSettingModel model) {

        if (this.items == null) {
            this.items = new ArrayList();
        }

        if (null != model) {
            Object obj = model.getData();
            if (null != obj) {
                if (obj instanceof List) {
                    if (!this.appendMode) {
                        this.items.clear();
                    }
                } else {
                    //单个对象不是List
                    if (!this.appendMode) {
                        this.items.clear();
                        SecretSettingHeadBinder.EmptyHeadItem headItem = new SecretSettingHeadBinder.EmptyHeadItem();
                        this.items.add(headItem);
                    }
                }
            }
        }
    }

    public boolean hasItems() {
        return this.items != null && this.items.size() > 0;
    }

    @Override
    public int getItemCount() {
        // Equal to items.size() when items exists, and 0 while it is still null.
        return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.items != null) {
            // position must lie within items, or get throws IndexOutOfBoundsException.
            Object object = this.items.get(position);
            if (object != null) {
                if (object instanceof SecretSettingHeadBinder.EmptyHeadItem)
                    return 0;

            }
        }
        // Every item maps to type 0, whether or not it is an EmptyHeadItem.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever items shift.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SecretSettingHeadBinder.HeadViewHolder(inflater.inflate(SecretSettingHeadBinder.getLayoutId(), parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof SecretSettingHeadBinder.HeadViewHolder) {
            SecretSettingHeadBinder.HeadViewHolder headVh = (SecretSettingHeadBinder.HeadViewHolder) vh;
            // Guards the get below so an out-of-range position binds nothing instead of throwing.
            if (this.items != null && position < this.items.size() && position >= 0) {
                Object object = this.items.get(position);
                if (object != null) {
                    if (object instanceof SecretSettingHeadBinder.EmptyHeadItem) {
                        SecretSettingHeadBinder.bindHeadView(headVh, (SecretSettingHeadBinder.EmptyHeadItem) object, this, position);
                    }
                }
            }
        }
    }

    public Context getContext() {
        return context;
    }

}
