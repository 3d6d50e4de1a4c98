/*
 * Binds the footer row of the feedback list: a commit button whose background follows
 * FeedbackAdapter.hasValidAnswer() and whose click asks the adapter's ResultListener to submit.
 * The adapter builds ButtonViewHolder from getLayoutId() and calls bind for the BottomItem it
 * appends after the option rows. Option clicks call notifyDataSetChanged, so the footer is rebound
 * and its color follows each selection.
 */
package com.lanrolix.mini.feedback.list;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.feedback.FeedbackErrorMvpLceActivity;
import com.lanrolix.mini.util.GradientDrawableUtil;
import com.lanrolix.minigallery.R;

public class BottomBinder {
    /**
     * Carries no data; an instance only marks the footer position so the adapter picks view type 1
     * for it.
     */
    public static class BottomItem {

    }

    public static class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView commitButton;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            commitButton = itemView.findViewById(R.id.btn_commit);
        }
    }


    public static void bind(ButtonViewHolder holder, BottomItem item, FeedbackAdapter adapter, int
            position) {
        if (item == null || holder == null || adapter == null || adapter.getContext() == null) {
            return;
        }
        // Both branches build the same stroked rect with the same shape arguments and differ only
        // in the color passed for fill and stroke.
        if (adapter.hasValidAnswer()) {
            holder.commitButton.setBackground(GradientDrawableUtil.createStrokedRect(Color.parseColor("#EF4C4F"), Color.parseColor("#EF4C4F"), 100, 1.0F));
        } else {
            holder.commitButton.setBackground(GradientDrawableUtil.createStrokedRect(Color.parseColor("#D6D7DA"), Color.parseColor("#D6D7DA"), 100, 1.0F));
        }
        holder.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultListener callback = adapter.getCallback();
                // The grey button still receives clicks, so validity is checked again at click
                // time. NOTIFY_MSG_SUBMIT is sent only from here.
                if (callback != null&&adapter.hasValidAnswer()) {
                    callback.onResult(FeedbackErrorMvpLceActivity.NOTIFY_MSG_SUBMIT, null);
                }
            }
        });
    }

    public static int getLayoutId() {
        return R.layout.item_ui_answerdetail_feedback_feedback_error_feedback_bottom_item;
    }
}
