/*
 * Lists live channels by name and plays the one tapped. Each entry from
 * ProxyContextManager.getChannels is a string array with the name at index 0 and the stream url at
 * index 1. A tap pushes that url to VideoActivity.
 */
package com.rensanix.android.tv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProxyContextManager;

public class LiveActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LiveActivity.class));
    }

    @Override
    protected ViewBinding getBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_live, null);
        return () -> view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        List<String[]> channels = ProxyContextManager.getChannels();
        List<String> names = new ArrayList<>();
        for (String[] channel : channels) names.add(channel[0]);
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The position indexes channels directly, which works because names was built from
        // channels in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> VideoActivity.push(this, channels.get(position)[1]));
    }
}
