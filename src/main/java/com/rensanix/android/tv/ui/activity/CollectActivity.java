/*
 * Searches the home site for a keyword passed in the intent and shows the results in a grid.
 * initView displays the keyword, sizes the grid from the LayoutConfig style, then calls search.
 * search fetches and parses the site's result list inside App.execute and swaps the adapter's
 * items through App.post. Tapping a result opens VideoActivity with its site key, id, name and
 * picture.
 */
package com.rensanix.android.tv.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.Product;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.lvdou.Utils;
import com.rensanix.android.tv.ui.adapter.VodAdapter;
import com.rensanix.android.tv.ui.base.BaseActivity;
import com.rensanix.android.tv.ui.custom.SpaceItemDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.LayoutConfig;
import unnamed.Site;
import unnamed.Vod;
import unnamed.VodConfig;

public class CollectActivity extends BaseActivity implements VodAdapter.OnClickListener {

    private VodAdapter mAdapter;

    public static void start(Activity activity, String keyword) {
        activity.startActivity(new Intent(activity, CollectActivity.class).putExtra("keyword", keyword));
    }

    @Override
    protected ViewBinding getBinding() {
        View view = getLayoutInflater().inflate(R.layout.activity_collect, null);
        // The layout has no generated binding, so a lambda supplies the inflated view as the
        // ViewBinding root.
        return () -> view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        String keyword = getIntent().getStringExtra("keyword");
        ((TextView) findViewById(R.id.keyword)).setText(keyword);
        RecyclerView list = findViewById(R.id.list);
        list.addItemDecoration(new SpaceItemDecoration(8));
        // Column count and card size come from the same style, so the grid and the adapter's cells
        // agree.
        list.setLayoutManager(new GridLayoutManager(this, Product.getColumn(this, LayoutConfig.getStyle())));
        list.setAdapter(mAdapter = new VodAdapter(this, LayoutConfig.getStyle(), Product.getSpec(this, LayoutConfig.getStyle())));
        search(keyword);
    }

    private void search(String keyword) {
        App.execute(() -> {
            List<Vod> items = new ArrayList<>();
            Site home = VodConfig.get().getHome();
            // Without a home site there is nothing to search, and the list stays empty.
            if (home != null) {
                try {
                    // The keyword is URL-encoded as UTF-8 and sent as the wd query parameter of
                    // the site's api.
                    String url = home.getApi() + "?wd=" + URLEncoder.encode(keyword, "UTF-8");
                    // Expects a JSON object whose "list" array holds Vod entries. A missing list
                    // or bad JSON ends in the catch block.
                    List<Vod> list = App.gson().fromJson(JsonParser.parseString(Utils.request(url)).getAsJsonObject().get("list"), new TypeToken<List<Vod>>() {}.getType());
                    for (Vod vod : list) {
                        // Each result records the site it came from.
                        vod.setSite(home);
                        items.add(vod);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Results are gathered first and applied in one step, so a failed search still
            // replaces the old results, possibly with none.
            App.post(() -> {
                mAdapter.clear();
                mAdapter.addAll(items);
                mAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    public void onItemClick(Vod item) {
        VideoActivity.start(this, item.getSiteKey(), item.getVodId(), item.getVodName(), item.getVodPic());
    }

    @Override
    public boolean onLongClick(Vod item) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
