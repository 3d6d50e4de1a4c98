/*
 * Sets up the screen in one pass of onCreate: layout, status bar and back toolbar, then a vertical
 * RecyclerView whose adapter is fed one SecretSettingModel built from a bare Object.
 */
package com.lanrolix.mini.secret;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanrolix.mini.activity.BaseStatusBarActivity;
import com.lanrolix.mini.secret.adapter.SecretSettingAdapter;
import com.lanrolix.mini.secret.model.SecretSettingModel;
import com.lanrolix.minigallery.R;

/**
 * Shown instead of the secret album while the album holds no photos: the "secret" toolbar over
 * the SecretSettingAdapter's header row.
 */
public class SecretSettingActivity extends BaseStatusBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_secret_setting);
        super.onCreate(savedInstanceState);
        initStatus();

        initBackToolbar(R.string.secret);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SecretSettingAdapter adapter = new SecretSettingAdapter(this, recyclerView, null, null);
        recyclerView.setAdapter(adapter);

        // Any object will do as data here. updateData hands the model to the adapter, and
        // notifyDataSetChanged then makes the already attached list redraw with it.
        SecretSettingModel model = new SecretSettingModel();
        model.setData(new Object());
        adapter.updateData(model);
        adapter.notifyDataSetChanged();
    }
}
