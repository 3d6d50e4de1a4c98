/*
 * Static helpers for the head row: the layout id used to inflate it, a holder that caches four
 * TextViews, and bindHeadView, which blanks those four views.
 */
package com.lanrolix.mini.secret.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

public class SecretSettingHeadBinder {
    public static int getLayoutId() {
        return R.layout.item_secret_secret_setting_head_item;
    }

    public static void bindHeadView(final HeadViewHolder vh, EmptyHeadItem item, final SecretSettingAdapter adapter, final int position) {
        // Returns without touching any view if an argument is null or the adapter has no context.
        if (item == null || vh == null || adapter == null || adapter.getContext() == null) {
            return;
        }
        // Cleared on every bind so a recycled holder shows no text left over from an earlier row.
        vh.leaveTimeView.setText("");
        vh.leaveHintView.setText("");
        vh.selectedView.setText("");
        vh.selectedHintView.setText("");
    }

    /**
     * Marker with no fields; the adapter picks the head row from this type alone.
     */
    public static class EmptyHeadItem {

    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {
        TextView leaveTimeView;
        TextView leaveHintView;
        TextView selectedView;
        TextView selectedHintView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            // Each id must exist in the inflated layout, because bindHeadView calls setText on all
            // four views without null checks.
            leaveTimeView = (TextView) itemView.findViewById(R.id.tv_ask_for_leave_time);
            leaveHintView = (TextView) itemView.findViewById(R.id.tv_ask_for_leave_hint);
            selectedView = (TextView) itemView.findViewById(R.id.tv_ask_for_leave_selected);
            selectedHintView = (TextView) itemView.findViewById(R.id.tv_ask_for_leave_selected_hint);
        }
    }
}
