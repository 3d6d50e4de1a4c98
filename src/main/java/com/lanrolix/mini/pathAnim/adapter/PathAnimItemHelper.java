/*
 * Static helpers that inflate and bind the head row of the path list. bindHead resets the row's
 * four texts and wires two click handlers. They call the adapter's ResultListener with the
 * activity's start-drawing and generate-result ids and then update the hint text.
 */
package com.lanrolix.mini.pathAnim.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.pathAnim.PathAnimActivity;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.minigallery.R;

public class PathAnimItemHelper {

	public static int getItemLayoutId() {
		return R.layout.item_path_anim_path_anim_head_item;
	}

	public static void bindHead(final PathAnimHolder holder, PathAnimHeadItem model, PathAnimAdapter adapter, int position) {
		// A missing holder, model, adapter or adapter context makes binding a no-op, which leaves
		// the old text and listeners in place.
		if (model == null || holder == null || adapter == null || adapter.getContext() == null) {
			return;
		}

		// The texts are reset on each bind, so a rebind after drawing has started shows the start
		// label again.
		holder.timeText.setText("");
		holder.hintText.setText("开始画");
		holder.selectedText.setText("生成结果");
		holder.selectedHintText.setText("");


		holder.hintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isClicked = holder.hintText.getText().toString().contains("正在画");
				if (isClicked) {

				}
				// Every tap sends ITEM_START_DRAWING_CLICK, and the activity restarts recording on
				// it.
				holder.hintText.setText("正在画");
				ResultListener listener = adapter.getItemListener();
				if (listener != null) {
					listener.onResult(PathAnimActivity.ITEM_START_DRAWING_CLICK, null);
				}
			}
		});

		// The listener runs first. With recorded points it saves them and finishes the activity,
		// and the toast and label reset still run afterwards. With no listener, a tap does nothing
		// at all.
		holder.selectedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ResultListener listener = adapter.getItemListener();
				if (listener != null) {
					listener.onResult(PathAnimActivity.ITEM_GENERATE_RESULT_CLICK, null);
					AppUtils.showToast("画线完成");

					holder.hintText.setText("开始画");
				}
			}
		});
	}


	public static class PathAnimHeadItem {
	}

	/**
	 * Finds its four labels once for each inflated row; bindHead then sets their text and click
	 * handlers.
	 */
	public static class PathAnimHolder extends RecyclerView.ViewHolder {
		TextView timeText;
		TextView hintText;
		TextView selectedText;
		TextView selectedHintText;

		public PathAnimHolder(View view) {
			super(view);
			this.timeText = (TextView) view.findViewById(R.id.tv_ask_for_leave_time);
			this.hintText = (TextView) view.findViewById(R.id.tv_ask_for_leave_hint);
			this.selectedText = (TextView) view.findViewById(R.id.tv_ask_for_leave_selected);
			this.selectedHintText = (TextView) view.findViewById(R.id.tv_ask_for_leave_selected_hint);

		}
	}


}
