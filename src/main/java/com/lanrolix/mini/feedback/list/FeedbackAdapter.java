/*
 * Holds the feedback screen's list: option rows built from the server's string list, then one
 * footer row with the commit button. setFeedbackData fills items, and the RecyclerView callbacks
 * map each entry to view type 0 (ItemBinder) or 1 (BottomBinder) and hand binding to those static
 * binders. The binders share state through this adapter: each option's selection lives in its
 * ItemData, the typed text is kept as remark, and the callback receives click and text events.
 * joinSelectedAnswers and hasValidAnswer read that state to build and gate the submission.
 */
package com.lanrolix.mini.feedback.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanrolix.mini.common.helper.ResultListener;
import com.lanrolix.mini.feedback.model.FeedbackData;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Option ItemData entries in server order, followed by one BottomItem. ItemBinder relies on
     * the footer being last to place the text input on the second-to-last entry.
     */
    private List<Object> items;
    private ResultListener callback;
    /**
     * Text typed into the input row, written by ItemBinder's watcher.
     */
    private String remark;
    private boolean locked = false;
    private List<Object> options;
    private BottomBinder.BottomItem footer;

    public FeedbackAdapter(Context context, RecyclerView reportReasonRecyclerView, ResultListener callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /**
     * While locked is false, each call with non-null data rebuilds items from scratch. Null data
     * or a null payload leaves the current list. For a non-list payload, collectItems returns an
     * empty list, so only the footer remains.
     */
    public void setFeedbackData(FeedbackData data) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (data != null) {
            Object t = data.getData();
            if (t != null) {
                if (t instanceof List) {
                    if (!locked) {
                        items.clear();
                        options = new ItemBinder().collectItems(t);
                        items.addAll(options);
                        footer = new BottomBinder.BottomItem();
                        items.add(footer);
                    }
                }  else if (!locked) {
                    items.clear();
                    items.addAll(new ItemBinder().collectItems(t));
                    BottomBinder.BottomItem footer = new BottomBinder.BottomItem();
                    items.add(footer);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null&&items.size()>0 ? items.size() : 0;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Nulls and unknown entries fall back to type 0, the option row; only BottomItem yields 1.
        if (items != null) {
            Object item = items.get(position);
            if (item == null) {
                return 0;
            }
            if (item instanceof ItemBinder.ItemData) {
                return 0;
            } else if (item instanceof BottomBinder.BottomItem) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ItemBinder.ItemViewHolder(inflater.inflate(ItemBinder.getLayoutId(), parent, false));
        } else if (viewType == 1) {
            return new BottomBinder.ButtonViewHolder(inflater.inflate(BottomBinder.getLayoutId(), parent, false));
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch re-checks the entry's type, so a holder paired with a mismatched entry is
        // left unchanged.
        if (holder instanceof ItemBinder.ItemViewHolder) {
            ItemBinder.ItemViewHolder h = (ItemBinder.ItemViewHolder) holder;
            if (items == null || position >= items.size() || position < 0) {
                return;
            }
            Object item = items.get(position);
            if (item != null && item instanceof ItemBinder.ItemData) {
                ItemBinder.bind(h, (ItemBinder.ItemData) item, this, position);
            }
        }
        if (holder instanceof BottomBinder.ButtonViewHolder) {
            BottomBinder.ButtonViewHolder h = (BottomBinder.ButtonViewHolder) holder;
            if (items == null || position >= items.size() || position < 0) {
                return;
            }
            Object item = items.get(position);
            if (item != null && item instanceof BottomBinder.BottomItem) {
                BottomBinder.bind(h, (BottomBinder.BottomItem) item, this, position);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public ResultListener getCallback() {
        return callback;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Starts from remark and appends each selected option's text followed by "#11#", in list
     * order, with no separator after the remark. For example, remark "late" with options "A" and
     * "B" selected gives "lateA#11#B#11#". With nothing selected and no remark, the result is an
     * empty string.
     */
    public String joinSelectedAnswers() {
        String answer = "";
        if (!TextUtils.isEmpty(remark)) {
            answer = remark;
        }

        if (items != null) {
            for (int index = 0; index < items.size(); index++) {
                Object item = items.get(index);
                if (item != null) {
                    if (item instanceof ItemBinder.ItemData) {
                        ItemBinder.ItemData itemData = (ItemBinder.ItemData) item;
                        if (itemData.isSelected()) {
                            answer += itemData.getText() + "#11#";
                        }
                    }
                }
            }
        }

        return answer;
    }

    /**
     * True once any option is selected, or when the row flagged showInput has a non-empty remark.
     * ItemBinder.bind sets that flag, so the remark counts only after that row has been bound.
     * Expects items to have been set by setFeedbackData first.
     */
    public boolean hasValidAnswer() {
        for (int index = 0; index < items.size(); index++) {
            Object item = items.get(index);
            if (item != null) {
                if (item instanceof ItemBinder.ItemData) {
                    ItemBinder.ItemData itemData = (ItemBinder.ItemData) item;
                    if (itemData.isShowInput()) {
                        if (itemData.isSelected()) {
                            return true;
                        }
                        if (!TextUtils.isEmpty(remark)) {
                            return true;
                        }
                    } else {
                        if (itemData.isSelected()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
