/*
 * Feeds a list with one text row per album, from the list that setData last gave, each row showing
 * the album's name and item count in brackets, e.g. "Camera (12)". Row positions are indices into
 * that same list, so getItem and getItemId index it directly.
 */
package com.lanrolix.mini.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaSet;

import java.util.ArrayList;

/**
 * One row per album, in the order given: the caller maps a tapped position back to the same list.
 */
public class GalleryListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<MediaSet> mediaSets = new ArrayList<MediaSet>();

    public GalleryListAdapter(Context context, ListView listView) {
        this.inflater = LayoutInflater.from(context);
    }

    /** A null list shows no rows. */
    public void setData(ArrayList<MediaSet> mediaSets) {
        // A null list becomes an empty one, so getCount gives 0 instead of throwing.
        this.mediaSets = mediaSets == null ? new ArrayList<MediaSet>() : mediaSets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mediaSets.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaSets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout; only its text is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keyword_list_adaper, parent, false);
        }
        MediaSet mediaSet = mediaSets.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(mediaSet.mName + " (" + mediaSet.getItemCount() + ")");
        return convertView;
    }
}
