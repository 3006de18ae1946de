/*
 * Shows a ranking as a grid of video cards. initView builds the grid from the saved layout style
 * and starts one network fetch. That fetch turns the JSON items into Vod objects on the callback
 * thread and hands the list to the adapter on the main thread. A click opens the video page for
 * the item. Any failure only prints a stack trace and leaves the grid as it was.
 */
package com.rensanix.android.tv.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.Product;
import com.rensanix.android.tv.R;
import com.rensanix.android.tv.ui.activity.VideoActivity;
import com.rensanix.android.tv.ui.adapter.VodAdapter;
import com.rensanix.android.tv.ui.base.BaseFragment;
import com.rensanix.android.tv.ui.custom.SpaceItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppCache;
import unnamed.LayoutConfig;
import unnamed.Site;
import unnamed.Vod;
import unnamed.VodConfig;

public class RankingFragment extends BaseFragment implements VodAdapter.OnClickListener {

    private RecyclerView mList;
    private VodAdapter mAdapter;

    @Override
    protected ViewBinding getBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Views are found by id instead of through a generated binding, and the lambda serves as
        // the ViewBinding by returning the inflated root.
        View view = inflater.inflate(R.layout.fragment_ranking, container, false);
        mList = view.findViewById(R.id.list);
        return () -> view;
    }

    @Override
    protected void initView() {
        mList.addItemDecoration(new SpaceItemDecoration(8));
        // Column count and card spec both come from the style read here at view creation. A style
        // saved later shows only when this view is built again.
        mList.setLayoutManager(new GridLayoutManager(requireContext(), Product.getColumn(requireContext(), LayoutConfig.getStyle())));
        mList.setAdapter(mAdapter = new VodAdapter(this, LayoutConfig.getStyle(), Product.getSpec(requireContext(), LayoutConfig.getStyle())));
        getRank();
    }

    /**
     * Goes through AppCache, so responses can come from its disk cache. The callbacks run on
     * OkHttp's thread, not the main thread.
     */
    private void getRank() {
        // Same call and Referer as the home page's recommend row, but the whole list is kept.
        AppCache.newCall("https://api.web.360kan.com/v1/rank?cat=1", Headers.of("Referer", "https://www.360kan.com/rank/generals")).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // Only the top-level data array is read. A missing body, a missing data key or
                    // text that is not JSON throws into the catch below, so nothing is shown.
                    JSONArray data = new JSONObject(response.body().string()).getJSONArray("data");
                    // Each item is tied to the config's home site when there is one, and the click
                    // reads its site key from that. With no home site, the items carry no site.
                    Site site = VodConfig.get().getHome();
                    List<Vod> items = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        Vod vod = new Vod();
                        // An empty default lets an item with a missing field still appear, with
                        // blank text.
                        vod.setVodId(item.optString("ent_id", ""));
                        vod.setVodName(item.optString("title", ""));
                        vod.setVodPic(item.optString("cover", ""));
                        vod.setVodRemarks(item.optString("comment", ""));
                        if (site != null) vod.setSite(site);
                        items.add(vod);
                    }
                    // The adapter is touched only inside this posted block. isAdded drops a reply
                    // that arrives after the fragment has left its activity.
                    App.post(() -> {
                        if (!isAdded()) return;
                        mAdapter.clear();
                        mAdapter.addAll(items);
                        // The whole list is replaced, so a full data-set change is signalled
                        // instead of item ranges.
                        mAdapter.notifyDataSetChanged();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(Vod item) {
        // Opens the video page with the item's site key, its id (taken from ent_id) and its title
        // and cover.
        VideoActivity.start(getActivity(), item.getSiteKey(), item.getVodId(), item.getVodName(), item.getVodPic());
    }

    @Override
    public boolean onLongClick(Vod item) {
        // Returning false leaves long presses unhandled.
        return false;
    }
}
