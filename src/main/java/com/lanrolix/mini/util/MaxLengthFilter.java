package com.lanrolix.mini.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Caps the text at max characters. Input past the cap is cut off and overMessage is shown; a
 * counter view, when given, shows the length as "n/max".
 */
public class MaxLengthFilter implements InputFilter {
    private final Context context;
    private final int max;
    private final TextView counter;
    private final String overMessage;

    public MaxLengthFilter(Context context, int max, TextView counter, String overMessage) {
        this.context = context;
        this.max = max;
        this.counter = counter;
        this.overMessage = overMessage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = max - (dest.length() - (dend - dstart));
        CharSequence result = null;
        int added = end - start;
        if (added > room) {
            Toast.makeText(context, overMessage, Toast.LENGTH_SHORT).show();
            room = Math.max(room, 0);
            result = source.subSequence(start, start + room);
            added = room;
        }
        if (counter != null) {
            counter.setText((dest.length() - (dend - dstart) + added) + "/" + max);
        }
        return result;
    }
}
