/*
 * A LinearLayout that inflates a grid of menu items, each an icon over a label, and forwards a tap
 * on an item to that item's own click listener. setColumnLayout fixes the column count, grid
 * height and row gap, and derives a per-row height from them. The adapter then sizes each cell's
 * icon and label text from that height every time it binds a view. setItems swaps the adapter's
 * list and refreshes the grid; until it is called, the grid shows no items.
 */
package com.lanrolix.mini.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolix.mini.bean.MenuItem;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.minigallery.R;

import java.util.List;

/**
 * 功能摘要：用来作功能性的菜单
 * 使用的时候要调用setColumnLayout 和setItems方法
 *
 */
public class CommentBottomEmojiGridView extends LinearLayout {
    private OtherGridView gridView;
    private EmojiAdapter adapter;
    private final Context context;
    /**
     * Pixel height of one row, set by setColumnLayout; while it is 0, cells keep the sizes from
     * their own layout.
     */
    private int itemHeight;
    /**
     * When false, the label is hidden and the icon may use all the height left after the top
     * padding.
     */
    private boolean withPadding = true;

    public CommentBottomEmojiGridView(Context context) {
        this(context, null);
    }

    public CommentBottomEmojiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * @param columns    列
     * @param rows       行
     * @param height     高度
     * @param rowSpacing 行间距
     */
    public void setColumnLayout(int columns, int rows, int height, int rowSpacing) {
        // Invalid input returns early and leaves the previous layout and itemHeight unchanged.
        if (columns < 1 || rows < 1 || height == 0) {
            return;
        }

        // height is the whole grid's, which the rows share.
        gridView.setNumColumns(columns);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = height;
        gridView.setLayoutParams(params);
        gridView.setVerticalSpacing(rowSpacing);
        if (rows != 0) {
            // Each row gets an equal share after the gaps. Example: height=300, rows=2,
            // rowSpacing=20 gives (300-20)/2 = 140 px.
            itemHeight = (height - ((rows - 1) * rowSpacing)) / rows;
        }

    }

    /**
     * 设置数据
     */
    public void setItems(List<MenuItem> items) {

        if (this.adapter != null) {
            // The adapter keeps the caller's list itself, so later changes to that list appear
            // after the next notify.
            adapter.setItems(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.comment_bottom_emoji_gridview, this, true);
        gridView = (OtherGridView) findViewById(R.id.other_gridview);
        initAdapter();
    }


    private void initAdapter() {
        // Starts with a null list, so getCount is 0 until setItems is called.
        adapter = new EmojiAdapter(context, null);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                List<MenuItem> items = adapter.getItems();
                // Guards against a position that no longer fits after the list was replaced.
                if (items != null && position >= 0 && position < items.size()) {
                    MenuItem item = items.get(position);
                    if (item != null) {
                        View.OnClickListener clickListener = item.getClickListener();
                        if (clickListener != null) {
                            // The item's listener receives null instead of the tapped view.
                            clickListener.onClick(null);
                        }
                    }
                }
            }
        });
    }


    class EmojiAdapter extends BaseAdapter {
        Context context;
        List<MenuItem> items;
        LayoutInflater inflater;

        public EmojiAdapter(Context context, List<MenuItem> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public List<MenuItem> getItems() {
            return items;
        }

        public void setItems(List<MenuItem> items) {
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            // Reached only once items are set, since getCount is 0 otherwise.
            if (items == null) {
                return null;
            }
            MenuItem item = items.get(position);
            EmojiViewHolder holder;
            if (convertView == null) {
                // Inflating with a null parent leaves the root without layout params, which is why
                // the sizing below null-checks them.
                convertView = inflater.inflate(R.layout.item_emoji, null);
                holder = new EmojiViewHolder();
                holder.root = convertView.findViewById(R.id.root);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_share);
                holder.label = (TextView) convertView.findViewById(R.id.tv_share);
                convertView.setTag(holder);
            } else {
                holder = (EmojiViewHolder) convertView.getTag();
            }

            // Sizing runs only after setColumnLayout has set a row height, and it is redone on
            // every bind because recycled views keep their earlier sizes.
            if (itemHeight != 0) {
                //计算条目的高度占比
                //top padding
                int topPadding = AppUtils.dpToPx(10.0f);
                //图标与label间距
                int labelGap = withPadding ? AppUtils.dpToPx(5.0f) : 0;
                ViewGroup.LayoutParams params = holder.root.getLayoutParams();
                if (params != null) {
                    params.height = itemHeight;
                    holder.root.setLayoutParams(params);
                }


                //计算图片的占比
                ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
                // Example with itemHeight 140 where 1 dp is 2 px: topPadding 20, labelGap 10,
                // restHeight 110, icon (int)73.3 = 73 (under the 140 px cap), label text 110 - 73
                // = 37 px.
                int restHeight = itemHeight - topPadding - labelGap;
                if (iconParams != null) {
                    //文字占居高度的1/3
                    int iconWidth = (int) (withPadding ? (restHeight * 2 / 3.0f) : restHeight);
                    // The icon is square and never wider than 70 dp.
                    iconParams.width = (iconWidth > AppUtils.dpToPx(70.0f)) ? AppUtils.dpToPx(70.0f) : iconWidth;
                    iconParams.height = iconParams.width;
                    holder.root.setLayoutParams(params);
                }
                //计算文字占比
                LayoutParams labelParams = (LayoutParams) holder.label.getLayoutParams();
                if (labelParams != null) {
                    labelParams.topMargin = labelGap;
                }
                // The label's text size in pixels is the part of restHeight left over after the
                // icon's two thirds.
                int labelTextSize = restHeight - (int) (restHeight * 2 / 3.0f);
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);

            }

            if (!withPadding) {
                //去掉名字
                holder.label.setVisibility(GONE);
            }
            holder.label.setTextColor(AppUtils.getColor(R.color.black_33));
            //默认设置透明度
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.icon, 1f);
            // The item's getPosition value serves as the drawable resource id for the icon.
            holder.icon.setImageResource(item.getPosition());
            holder.label.setText(item.getText());
            return convertView;
        }

        class EmojiViewHolder {
            ImageView icon;
            TextView label;
            View root;
        }
    }
}
