package com.lanrolix.mini.util;

import android.widget.TextView;

import com.lanrolix.minigallery.R;

/**
 * Writes the delete question for a number of photos.
 */
public class DeleteHintHelper {

    public static void setDeleteHint(TextView content, int count) {
        content.setText(content.getResources().getQuantityString(R.plurals.delete_count_hint, count, count));
    }
}
