/*
 * RecyclerView adapter over an untyped item list that holds at most one head row. updateData
 * rebuilds the list, the activity checks hasItems to toggle its empty view, and each position is
 * created and bound through PathAnimItemHelper. The head row's click handlers reach the activity
 * through getItemListener.
 */
package com.lanrolix.mini.pathAnim.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.pathAnim.model.PathAnimModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PathAnimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private LayoutInflater inflater;
	private List<Object> items;
	private ResultListener itemListener;

	/**
	 * Never set to true in this class, so each update replaces the list rather than adding to it.
	 */
	private boolean keepExisting = false;


	public PathAnimAdapter(Context context, RecyclerView recyclerView, Callable onReload, ResultListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemListener = listener;
	}

	/*
	 * 更新HeadItem
	 */
	public void updateData(PathAnimModel model) {
		// Created lazily; before the first update, hasItems and getItemCount both report empty.
		if (items == null) {
			items = new ArrayList<>();
		}

		// Any non-null model leaves the list as exactly one head item, because data is a plain
		// Object and the else branch runs; a null model leaves items untouched.
		if (model != null) {
			model.getData();
			Object data = new Object();
			if (data != null) {

				if (data instanceof List) {
					if (!keepExisting) {
						items.clear();
					}
				} else {
					if (!keepExisting) {
						items.clear();
						PathAnimItemHelper.PathAnimHeadItem headItem = new PathAnimItemHelper.PathAnimHeadItem();
						items.add(headItem);
					}
				}
			}
		}
	}

	/*
	 * 是否有数据
	 */
	public boolean hasItems() {
		if (items != null && items.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getItemCount() {
		if (items != null && items.size() > 0) {
			return items.size();
		}
		return 0;
	}


	@Override
	public int getItemViewType(int position) {
		if (items != null) {
			Object item = items.get(position);
			if (item != null) {
				if (item instanceof PathAnimItemHelper.PathAnimHeadItem) {
				}
			}
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position; with at most one row, id 0 is always the head item.
		return position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// getItemViewType(int) only ever returns 0, which matches this branch.
		if (viewType == 0) {
			return new PathAnimItemHelper.PathAnimHolder(inflater.inflate(PathAnimItemHelper.getItemLayoutId(), parent, false));
		} else {
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof PathAnimItemHelper.PathAnimHolder) {
			PathAnimItemHelper.PathAnimHolder viewHolder = (PathAnimItemHelper.PathAnimHolder) holder;
			// The bounds check skips a position that lies beyond the current list.
			if (items != null && position < items.size() && position >= 0) {
				Object item = items.get(position);

				if (item != null) {
					if (item instanceof PathAnimItemHelper.PathAnimHeadItem) {
						PathAnimItemHelper.bindHead(viewHolder, (PathAnimItemHelper.PathAnimHeadItem) item, this, position);
					}
				}
			}
		}
	}


	public Context getContext() {
		return context;
	}

	public ResultListener getItemListener() {
		return itemListener;
	}
}
