package com.lanrolix.mini.util;

import android.content.Context;
import android.view.View;

import com.lanrolix.mini.bean.MenuItem;
import com.lanrolix.mini.common.widget.CommentBottomEmojiGridView;

import java.util.List;

/**
 * The menu grid of a dialog. Items and layout may be given before the view exists (the dialog is
 * filled before it is first created); they are kept and handed to the CommentBottomEmojiGridView
 * that createView makes.
 */
public class GridPanel {
    private CommentBottomEmojiGridView gridView;
    private List<MenuItem> items;
    private int columns;
    private int rows;
    private int height;
    private int rowSpacing;

    public View createView(Context context) {
        gridView = new CommentBottomEmojiGridView(context);
        refresh();
        return gridView;
    }

    /**
     * height is the grid's total height in px, rowSpacing the gap between rows in px. The last
     * argument (0 from every caller) has no counterpart in the grid and is not used.
     */
    public void populate(Context context, List<MenuItem> items, int columns, int rows, int height, int rowSpacing, int extra) {
        this.items = items;
        this.columns = columns;
        this.rows = rows;
        this.height = height;
        this.rowSpacing = rowSpacing;
    }

    public void refresh() {
        if (gridView != null) {
            gridView.setColumnLayout(columns, rows, height, rowSpacing);
            gridView.setItems(items);
        }
    }
}
