/*
 * Builds and binds the option rows of the feedback list. collectItems turns the server's list into
 * ItemData entries. bind shows each entry's check icon and title, and gives the row just before
 * the footer an EditText whose text goes both to that ItemData's reply and to the adapter's
 * remark. Row clicks flip the entry's selection, report an ItemPayload through the adapter's
 * callback and refresh the whole list so the footer button recolors. ItemViewHolder keeps its last
 * bind's watcher so a recycled holder does not write into a previous entry.
 */
package com.lanrolix.mini.feedback.list;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.feedback.FeedbackErrorMvpLceActivity;
import com.lanrolix.mini.util.GradientDrawableUtil;
import com.lanrolix.mini.util.MaxLengthFilter;
import com.lanrolix.minigallery.R;

import java.util.ArrayList;
import java.util.List;

public class ItemBinder {
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView checkBox;
        TextView titleView;
        private final View divider;
        EditText inputView;
        private final View rowLayout;
        /**
         * The TextWatcher added in the most recent bind, or null; kept so the next bind can remove
         * it.
         */
        private TextWatcher watcher;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_does);
            titleView = itemView.findViewById(R.id.text_content);
            divider = itemView.findViewById(R.id.divider);
            inputView = itemView.findViewById(R.id.edit_content);
            rowLayout = itemView.findViewById(R.id.item_layout);
        }
    }

    public static class ItemData {
        boolean selected;
        /**
         * Text typed into the input row for this entry, restored into the EditText when the row is
         * rebound.
         */
        String reply;
        String text;
        /**
         * Recomputed on every bind from the row's position; FeedbackAdapter.hasValidAnswer reads
         * it.
         */
        private boolean showInput;

        public boolean isShowInput() {
            return showInput;
        }

        public void setShowInput(boolean showInput) {
            this.showInput = showInput;
        }

        public String getReply() {
            return reply;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * Sent with ITEM_LINE_CLICK on a row click. It carries the row's new selection, whether the row
     * has the input, and the row's EditText.
     */
    public static class ItemPayload {
        private boolean showInput;
        private boolean selected;
        private EditText editor;

        public boolean isShowInput() {
            return showInput;
        }

        public void setShowInput(boolean showInput) {
            this.showInput = showInput;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setEditor(EditText editor) {
            this.editor = editor;
        }

        public EditText getEditor() {
            return editor;
        }

    }

    /**
     * A null holder, item, adapter or adapter context leaves the row as it was.
     */
    public static void bind(ItemViewHolder holder, ItemData item, FeedbackAdapter adapter, int position) {
        if (item == null || holder == null || adapter == null || adapter.getContext() == null) {
            return;
        }

        if (item.isSelected()) {
            holder.checkBox.setImageResource(R.drawable.question_icon_selected);
        } else {
            holder.checkBox.setImageResource(R.drawable.question_icon_select);
        }
        holder.titleView.setText(item.getText());

        // Only the entry just before the footer gets the input. With three options plus the
        // footer, getItemCount() is 4, so position 2 shows it and positions 0 and 1 hide it.
        boolean showInput = position == (adapter.getItemCount() - 2);
        item.setShowInput(showInput);
        // A rebound or recycled holder first drops its last bind's watcher, which writes to that
        // bind's item.
        holder.inputView.removeTextChangedListener(holder.watcher);

        if (!showInput) {
            holder.inputView.setVisibility(View.GONE);
        } else {
            holder.inputView.setVisibility(View.VISIBLE);

            // The text is restored after the old watcher is removed and before the new one is
            // added, so restoring fires neither setReply nor ITEM_TEXT_CHANGE. The cursor is then
            // placed at the end of the restored text.
            String reply = item.getReply();
            if (!TextUtils.isEmpty(reply)) {
                holder.inputView.setText(reply);
                holder.inputView.setSelection(reply.length());
            } else {
                holder.inputView.setText("");
            }

            // setFilters replaces the whole filter array, so each bind installs one fresh
            // MaxLengthFilter rather than stacking filters.
            holder.inputView.setFilters(new InputFilter[]{new MaxLengthFilter(adapter.getContext(), 240, null, adapter.getContext().getString(R.string.over_count))});

            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // showInput is fixed at bind time, so a watcher from a bind without the
                    // input does nothing.
                    if (!showInput) {
                        return;
                    }
                    if (holder.inputView == null || holder.inputView.getText() == null) {
                        return;
                    }

                    String text = holder.inputView.getText().toString();
                    if (item == null) {
                        return;
                    }
                    item.setReply(text);

                    // 回调外部监听者事件
                    ResultListener callback = adapter.getCallback();
                    // remark is updated only when a callback exists, so without one hasValidAnswer
                    // and joinSelectedAnswers do not see the typed text.
                    if (callback != null) {
                        // ITEM_TEXT_CHANGE fires only when the remark switches between empty and
                        // non-empty, not on every keystroke.
                        if (TextUtils.isEmpty(adapter.getRemark()) && !TextUtils.isEmpty(text)) {
                            callback.onResult(FeedbackErrorMvpLceActivity.ITEM_TEXT_CHANGE, text);
                        } else if (!TextUtils.isEmpty(adapter.getRemark()) && TextUtils.isEmpty(text)) {
                            callback.onResult(FeedbackErrorMvpLceActivity.ITEM_TEXT_CHANGE, text);
                        }
                        adapter.setRemark(text);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            holder.inputView.addTextChangedListener(holder.watcher);

            holder.inputView.setBackground(GradientDrawableUtil.createStrokedRect(Color.parseColor("#F4F5F7"), Color.parseColor("#F4F5F7"), 3, 1.0F));
        }

        // The listener captures this bind's item and showInput, which is why each bind sets a new
        // one.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item == null) {
                    return;
                }
                boolean isSelected = item.isSelected();
                item.setSelected(!isSelected);
                ResultListener callback = adapter.getCallback();
                if (callback != null) {
                    // The payload carries the EditText even for rows whose input is hidden.
                    ItemPayload payload = new ItemPayload();
                    payload.setEditor(holder.inputView);
                    payload.setSelected(!isSelected);
                    payload.setShowInput(showInput);
                    callback.onResult(FeedbackErrorMvpLceActivity.ITEM_LINE_CLICK, payload);
                }
                // Rebinding every row refreshes this row's icon and the footer's color, which
                // depends on hasValidAnswer.
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static int getLayoutId() {
        return R.layout.item_ui_answerdetail_feedback_feedback_error_feedback_item;
    }

    /**
     * Produces one ItemData per element, keeping positions aligned with the source: a null or
     * non-String element still yields an entry, with null text. Anything that is not a List gives
     * an empty list.
     */
    public List<Object> collectItems(Object t) {
        List<Object> items = new ArrayList<>();
        if (t != null && t instanceof List) {
            List dataList = (List) t;
            for (int index = 0; index < dataList.size(); index++) {
                ItemData itemData = new ItemData();
                if (dataList.get(index) != null) {
                    if (dataList.get(index) instanceof String) {
                        itemData.setText((String) dataList.get(index));
                    }
                }
                items.add(itemData);
            }
        }
        return items;
    }
}
