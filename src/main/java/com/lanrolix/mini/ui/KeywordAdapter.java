/*
 * List adapter that shows ShareTarget entries, each as a centred label with an icon. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag, so the two child views are
 * looked up once per inflated row.
 */
package com.lanrolix.mini.ui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrolix.mini.ui.WallpaperMenu.ShareTarget;
import com.lanrolix.minigallery.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ShareTarget> items = new ArrayList<ShareTarget>();
    private int selectedPosition = -1;
    private ListView listView;

    static class ViewHolder {
        TextView nameView;
        ImageView imageView;
    }

    public KeywordAdapter(Context context, List<ShareTarget> items, ListView listView) {
        this.context= context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is kept as it is and replaces the empty default list, so a null list
        // makes getCount throw.
        this.items = items;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        ShareTarget word = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.keyword_list_adaper, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setGravity(Gravity.CENTER);

        // A null entry is only logged, and the row keeps the label and icon it already had, which
        // for a recycled row belong to an earlier entry.
        if(word == null || word.equals("")){
            Log.e("KeywordAdapter","getView null!!"+position);
        }else{
            holder.nameView.setText(word.label);
            // The icon is set as the view background rather than its image, so it is stretched to
            // the view's bounds.
            holder.imageView.setBackgroundDrawable(word.icon);
        }



        return convertView;
    }
}
