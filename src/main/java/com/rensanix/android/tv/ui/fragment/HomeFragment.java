/*
 * Builds a home screen with one horizontal recommendation row and four grid sections, and fills
 * each one from its own ranking request. initView sets up the five RecyclerViews through
 * setRecyclerView, starts the recommendation request at once, and starts the four section requests
 * after delays of 1000 and 2000 ms; the refresh button restarts all five together. Each request's
 * callback parses the JSON "data" array into Vod objects, preloads their covers, and passes the
 * result through App.post before it touches an adapter, checking each time that the fragment is
 * still added. Sections keep their full parsed list in a locked field but show only the first two
 * grid rows. A second back press within two seconds finishes the activity.
 */
package com.rensanix.android.tv.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.Product;
import com.rensanix.android.tv.databinding.FragmentHomeBinding;
import com.rensanix.android.tv.ui.activity.CollectActivity;
import com.rensanix.android.tv.ui.activity.VideoActivity;
import com.rensanix.android.tv.ui.adapter.VodAdapter;
import com.rensanix.android.tv.ui.base.BaseFragment;
import com.rensanix.android.tv.ui.custom.SpaceItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import unnamed.AppCache;
import unnamed.ImgUtil;
import unnamed.LayoutConfig;
import unnamed.ScreenUtils;
import unnamed.Site;
import unnamed.Vod;
import unnamed.VodConfig;

/**
 * For as long as its view exists, the fragment holds mBinding and the five adapters. Every load
 * and update path reads them, so setRecyclerView must run before any response arrives, and
 * initView does call it first.
 */
public class HomeFragment extends BaseFragment {

    // 双击返回退出的时间间隔
    private static final long BACK_PRESS_INTERVAL = 2000;

    /**
     * Set in getBinding. initView, initEvent and every posted update read it without a null check,
     * so they depend on getBinding having run first.
     */
    private FragmentHomeBinding mBinding;

    /**
     * Holds the full parsed result for each section, replaced as a whole on each successful
     * response. These fields are never reassigned in this class, only cleared and refilled. That
     * is what allows the synchronized blocks to lock on the list object itself; reassigning a
     * field would split the lock between the old and new instances.
     */
    private List<Vod> mAllDramaList = new ArrayList<>();
    private List<Vod> mAllAnimeList = new ArrayList<>();
    private List<Vod> mAllVarietyList = new ArrayList<>();
    private List<Vod> mAllKidsList = new ArrayList<>();

    /**
     * Each section adapter shows at most two grid rows taken from its matching full list. The
     * adapters are created in setRecyclerView and stay null until it runs.
     */
    private VodAdapter mDramaAdapter;
    private VodAdapter mAnimeAdapter;
    private VodAdapter mVarietyAdapter;
    private VodAdapter mKidsAdapter;
    /**
     * The recommendation row has no full list behind it; its adapter receives up to 12 items
     * straight from the response.
     */
    private VodAdapter mRecommendAdapter;

    /**
     * Creates the fragment with no arguments; all of its state is built later in getBinding and
     * initView.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    // 双击返回退出相关变量
    private long lastBackPressTime = 0;

    @Override
    public ViewBinding getBinding(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Passing false inflates the layout without attaching it to the container, so attaching it
        // is left to the fragment framework. The binding is kept so that later methods can reach
        // the views.
        mBinding = FragmentHomeBinding.inflate(inflater, container, false);
        return mBinding;
    }

    @Override
    public void initView() {
        // This has to come before any request starts, because it creates the adapters that the
        // update methods fill.
        setRecyclerView();
        // Starts the recommendation request right away and shows the progress bar. The four
        // sections never touch the progress or empty views.
        loadRecommendData();

        // 延迟加载剧集和动漫数据
        App.post(() -> {
            // These two requests start one second after initView, and the second pair follows one
            // second later, so the five requests are spread over two seconds. A refresh skips
            // these delays.
            loadDramaData();
            loadAnimeData();
        }, 1000);

        // 延迟加载综艺和少儿数据
        App.post(() -> {
            // Both of these requests are queued together, two seconds after initView.
            loadVarietyData();
            loadKidsData();
        }, 2000);
    }

    /**
     * Every path returns true, so this fragment always reports the back press as handled. Leaving
     * the screen comes from finishing the activity, not from the return value.
     */
    @Override
    public boolean canBack() {
        // 双击返回退出逻辑
        long currentTime = System.currentTimeMillis();
        // Example: lastBackPressTime starts at 0, so a press at t=10000 ms gives 10000 > 2000,
        // shows the hint and stores 10000. A second press at t=11500 gives 1500, which is not
        // above 2000, so the activity finishes. A gap of exactly 2000 ms also counts as the second
        // press, because the test is strict.
        if (currentTime - lastBackPressTime > BACK_PRESS_INTERVAL) {
            // 第一次按返回键，显示提示
            Toast.makeText(getActivity(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
            // The time is stored only on the hint branch, so a late press opens a new two-second
            // window instead of extending the old one.
            lastBackPressTime = currentTime;
            return true; // 返回true消费事件，不退出应用
        } else {
            // 第二次按返回键，退出应用
            if (getActivity() != null) {
                // getActivity() is null once the fragment is detached. In that case the press is
                // still consumed, but nothing closes.
                getActivity().finish();
            }
            return true; // 消费事件
        }
    }

    @Override
    public void initEvent() {
        // Refresh reloads all five sections at once, without initView's staggered delays, and only
        // the recommendation row shows the progress bar meanwhile. Each callback replaces its data
        // instead of appending to it, so repeated refreshes do not stack items.
        mBinding.refreshBtn.setOnClickListener(view -> {
            loadRecommendData();
            loadDramaData();
            loadAnimeData();
            loadVarietyData();
            loadKidsData();
        });

        // Each "more" button opens CollectActivity with a fixed title string for its section. The
        // null check skips the launch if the fragment is no longer attached to an activity.
        mBinding.dramaMore.setOnClickListener(view -> {
            if (getActivity() != null) {
                CollectActivity.start(getActivity(), "剧集推荐");
            }
        });

        mBinding.animeMore.setOnClickListener(view -> {
            if (getActivity() != null) {
                CollectActivity.start(getActivity(), "动漫推荐");
            }
        });

        mBinding.varietyMore.setOnClickListener(view -> {
            if (getActivity() != null) {
                CollectActivity.start(getActivity(), "综艺推荐");
            }
        });

        mBinding.kidsMore.setOnClickListener(view -> {
            if (getActivity() != null) {
                CollectActivity.start(getActivity(), "少儿推荐");
            }
        });

        // This button scrolls everything back to the top and hides itself; see onTop.
        mBinding.top.setOnClickListener(view -> onTop());

        // 滚动监听
        mBinding.scrollView.setOnScrollChangeListener(new androidx.core.widget.NestedScrollView.OnScrollChangeListener() {
            // The threshold is 500 pixels, not dp, so the scroll distance at which the button
            // appears depends on screen density. Example: scrollY 501 shows the button, and 500 or
            // less hides it with INVISIBLE, which keeps its layout space.
            @Override
            public void onScrollChange(androidx.core.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 滚动距离超过500像素时显示返回顶部按钮
                if (scrollY > 500) {
                    // The current visibility is compared before it is set, so the many callbacks
                    // during a fling change the view only when the state actually flips.
                    if (mBinding.top.getVisibility() != View.VISIBLE) {
                        mBinding.top.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mBinding.top.getVisibility() == View.VISIBLE) {
                        mBinding.top.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Any exception from scrolling is swallowed, so a call made while the views cannot scroll
        // simply does nothing.
        try {
            // 滚动到NestedScrollView的顶部
            if (mBinding.scrollView != null) {
                // The outer scroll view animates back to the origin, while each inner list jumps
                // to position 0 without animation.
                mBinding.scrollView.smoothScrollTo(0, 0);
            }

            // 滚动所有子列表到顶部
            if (mBinding.recommendList != null) {
                mBinding.recommendList.scrollToPosition(0);
            }
            if (mBinding.dramaList != null) {
                mBinding.dramaList.scrollToPosition(0);
            }
            if (mBinding.animeList != null) {
                mBinding.animeList.scrollToPosition(0);
            }
            if (mBinding.varietyList != null) {
                mBinding.varietyList.scrollToPosition(0);
            }
            if (mBinding.kidsList != null) {
                mBinding.kidsList.scrollToPosition(0);
            }

        } catch (Exception e) {
        }
    }

    private void onTop() {
        scrollToTop();
        // Hides the button at once, instead of waiting for the animated scroll to bring scrollY
        // down to 500 or below.
        mBinding.top.setVisibility(View.INVISIBLE);
    }

    /**
     * All five lists are set up the same way except for orientation and item size: fixed size, no
     * item animator, a SpaceItemDecoration, one shared view pool, and a VodAdapter whose item
     * click opens VideoActivity.
     */
    private void setRecyclerView() {
        // 使用共享的RecycledViewPool
        RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();
        // All five lists share this pool, so a view scrolled off one list can be reused by
        // another. The cap of 20 applies to view type 0 only; other view types keep the library
        // default.
        sharedPool.setMaxRecycledViews(0, 20); // 为类型0设置缓存数量

        // 推荐列表（水平滚动）
        mBinding.recommendList.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws items without change animations.
        mBinding.recommendList.setItemAnimator(null);
        // The horizontal row uses a spacing of 0, while the four grids below use 8.
        mBinding.recommendList.addItemDecoration(new SpaceItemDecoration(0)); // 取消间距
        mBinding.recommendList.setRecycledViewPool(sharedPool);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        mBinding.recommendList.setLayoutManager(linearLayoutManager);
        // Recommendation items get a fixed pair of sizes, 150 and 90 dp converted to pixels. This
        // does not depend on the Product sizing used by the grids.
        int[] vodSize = new int[]{ScreenUtils.dp2px(150), ScreenUtils.dp2px(90)};
        // The adapter is stored in mRecommendAdapter within the same expression, which
        // updateRecommendUI later relies on.
        mBinding.recommendList.setAdapter(mRecommendAdapter = new VodAdapter(new VodAdapter.OnClickListener() {
            @Override
            public void onItemClick(Vod item) {

                // Passes the item's site key, id, name and cover. Parsing attaches a site only
                // when the home-site lookup succeeded, so the site key depends on that lookup.
                VideoActivity.start(getActivity(), item.getSiteKey(),item.getVodId(),item.getVodName(),item.getVodPic());

            }

            @Override
            public boolean onLongClick(Vod item) {
                // Returning false leaves the long press unhandled by this screen.
                return false;
            }
        }, LayoutConfig.getStyle(), vodSize));

        // 剧集列表（动态网格）- 使用共享Pool
        mBinding.dramaList.setHasFixedSize(true);
        mBinding.dramaList.setItemAnimator(null);
        mBinding.dramaList.addItemDecoration(new SpaceItemDecoration(8));
        mBinding.dramaList.setRecycledViewPool(sharedPool);

        // The column count and item size both come from Product for the current layout style.
        // getItemsFor2Rows asks for the column count again when a response arrives, so the items
        // shown fill two rows of this grid as long as the style has not changed in between.
        int dramaSpanCount = getOptimalColumns();
        int[] dramaVodSize = Product.getSpec(requireContext(), LayoutConfig.getStyle());

        // A vertical grid, the GridLayoutManager default, with dramaSpanCount columns.
        GridLayoutManager dramaLayoutManager = new GridLayoutManager(requireContext(), dramaSpanCount);
        mBinding.dramaList.setLayoutManager(dramaLayoutManager);
        mBinding.dramaList.setAdapter(mDramaAdapter = new VodAdapter(new VodAdapter.OnClickListener() {
            @Override
            public void onItemClick(Vod item) {

                VideoActivity.start(getActivity(), item.getSiteKey(),item.getVodId(),item.getVodName(),item.getVodPic());

            }

            @Override
            public boolean onLongClick(Vod item) {
                return false;
            }
        }, LayoutConfig.getStyle(), dramaVodSize));

        // 动漫列表（动态网格）- 使用共享Pool
        mBinding.animeList.setHasFixedSize(true);
        // Same setup as the drama grid: spacing of 8, the shared pool, and its own column count
        // and item size from Product.
        mBinding.animeList.setItemAnimator(null);
        mBinding.animeList.addItemDecoration(new SpaceItemDecoration(8));
        mBinding.animeList.setRecycledViewPool(sharedPool);

        int animeSpanCount = getOptimalColumns();
        int[] animeVodSize = Product.getSpec(requireContext(), LayoutConfig.getStyle());

        GridLayoutManager animeLayoutManager = new GridLayoutManager(requireContext(), animeSpanCount);
        mBinding.animeList.setLayoutManager(animeLayoutManager);
        mBinding.animeList.setAdapter(mAnimeAdapter = new VodAdapter(new VodAdapter.OnClickListener() {
            @Override
            public void onItemClick(Vod item) {

                VideoActivity.start(getActivity(), item.getSiteKey(),item.getVodId(),item.getVodName(),item.getVodPic());

            }

            @Override
            public boolean onLongClick(Vod item) {
                return false;
            }
        }, LayoutConfig.getStyle(), animeVodSize));

        // 综艺列表（动态网格）
        mBinding.varietyList.setHasFixedSize(true);
        // Same grid setup as the drama and anime sections, including the shared pool.
        mBinding.varietyList.setItemAnimator(null);
        mBinding.varietyList.addItemDecoration(new SpaceItemDecoration(8));
        mBinding.varietyList.setRecycledViewPool(sharedPool);

        int varietySpanCount = getOptimalColumns();
        int[] varietyVodSize = Product.getSpec(requireContext(), LayoutConfig.getStyle());

        GridLayoutManager varietyLayoutManager = new GridLayoutManager(requireContext(), varietySpanCount);
        mBinding.varietyList.setLayoutManager(varietyLayoutManager);
        mBinding.varietyList.setAdapter(mVarietyAdapter = new VodAdapter(new VodAdapter.OnClickListener() {
            @Override
            public void onItemClick(Vod item) {

                VideoActivity.start(getActivity(), item.getSiteKey(),item.getVodId(),item.getVodName(),item.getVodPic());

            }

            @Override
            public boolean onLongClick(Vod item) {
                return false;
            }
        }, LayoutConfig.getStyle(), varietyVodSize));

        // 少儿列表（动态网格）
        mBinding.kidsList.setHasFixedSize(true);
        // The last of the four grids, set up the same way.
        mBinding.kidsList.setItemAnimator(null);
        mBinding.kidsList.addItemDecoration(new SpaceItemDecoration(8));
        mBinding.kidsList.setRecycledViewPool(sharedPool);

        int kidsSpanCount = getOptimalColumns();
        int[] kidsVodSize = Product.getSpec(requireContext(), LayoutConfig.getStyle());

        GridLayoutManager kidsLayoutManager = new GridLayoutManager(requireContext(), kidsSpanCount);
        mBinding.kidsList.setLayoutManager(kidsLayoutManager);
        mBinding.kidsList.setAdapter(mKidsAdapter = new VodAdapter(new VodAdapter.OnClickListener() {
            @Override
            public void onItemClick(Vod item) {

                VideoActivity.start(getActivity(), item.getSiteKey(),item.getVodId(),item.getVodName(),item.getVodPic());

            }

            @Override
            public boolean onLongClick(Vod item) {
                return false;
            }
        }, LayoutConfig.getStyle(), kidsVodSize));
    }

    /**
     * 获取列数
     */
    private int getOptimalColumns() {
        // Calls requireContext, which throws IllegalStateException when the fragment is not
        // attached. This method is also reached from network callback threads through
        // getItemsFor2Rows, where the callback's catch block absorbs that exception.
        return Product.getColumn(requireContext(), LayoutConfig.getStyle());
    }

    // ============ 数据加载方法 ============

    private void loadRecommendData() {
        // Shows the loading state for the recommendation row. The progress bar is hidden again by
        // updateRecommendUI on success or by showEmptyView on failure.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        mBinding.emptyView.setVisibility(View.GONE);
        // Returns as soon as the call is queued; the result arrives later on a callback thread.
        fetch360KanRecommendData();
    }

    /**
     * 加载动漫数据
     */
    private void loadAnimeData() {
        // 使用360kan动漫API
        fetch360KanAnimeData();
    }

    /**
     * 加载剧集数据
     */
    private void loadDramaData() {

        // 使用360kan剧集API
        fetch360KanDramaData();
    }

    /**
     * 加载综艺数据
     */
    private void loadVarietyData() {
        // 使用360kan综艺API
        fetch360KanVarietyData();
    }

    /**
     * 加载少儿数据
     */
    private void loadKidsData() {
        // 使用360kan少儿API
        fetch360KanKidsData();
    }

    // 预加载图片
    private void preloadImages(List<Vod> items) {
        // Runs on the network callback thread. Each non-empty cover goes through ImgUtil.getUrl
        // and is fetched into Glide's memory and disk caches with no target, ready for when the
        // adapter binds it.
        for (Vod item : items) {
            if (!TextUtils.isEmpty(item.getVodPic())) {
                // requireContext throws if the fragment was detached before the response arrived.
                // That exception ends the loop and is caught by the calling onResponse handler.
                Glide.with(requireContext())
                        .load(ImgUtil.getUrl(item.getVodPic()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .preload();
            }
        }
    }

    /**
     * 获取前两行数据
     */
    private List<Vod> getFirstTwoRows(List<Vod> items) {
        // The count depends on the current column count through getItemsFor2Rows.
        return getItemsFor2Rows(items);
    }

    // ============ 360kan API方法 ============

    private void fetch360KanRecommendData() {
        // The outer try covers only building and queuing the call; errors inside the callback are
        // handled by the callback's own try.
        try {
            // 调用360kan API获取推荐数据
            String apiUrl = "https://api.web.360kan.com/v1/rank?cat=1";

            Headers headers = Headers.of("Referer", "https://www.360kan.com/rank/generals");

            // newCall returns an OkHttp call, and enqueue runs it asynchronously. onFailure or
            // onResponse is then delivered on an OkHttp dispatcher thread, not the thread that
            // queued the call.
            AppCache.newCall(apiUrl, headers)
                .enqueue(new okhttp3.Callback() {
                    // For the recommendation row, a network failure switches to the empty view,
                    // and showEmptyView posts that change through App.post.
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                        // 显示空视图
                        showEmptyView();
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        try {
                            // The response body can be read only once. A non-JSON body or a
                            // missing "data" array throws on this line or the next ones; the catch
                            // below handles it and shows the empty view.
                            String responseBody = response.body().string();
                            org.json.JSONObject json = new org.json.JSONObject(responseBody);
                            org.json.JSONArray dataArray = json.getJSONArray("data");

                            List<Vod> videoItems = new ArrayList<>();

                            // 只处理前12个数据
                            int maxItems = Math.min(dataArray.length(), 12);
                            // Caps the row at 12 items: a 30-element array yields 12, a 5-element
                            // array yields 5, and an empty array yields none and ends in the empty
                            // view.
                            for (int i = 0; i < maxItems; i++) {
                                org.json.JSONObject item = dataArray.getJSONObject(i);

                                Vod vodItem = new Vod();
                                // optString with an empty default turns a missing key into ""
                                // instead of an exception, and such items are still added.
                                vodItem.setVodId(item.optString("ent_id", ""));
                                vodItem.setVodName(item.optString("title", ""));
                                vodItem.setVodPic(item.optString("cover", ""));
                                String desc = item.optString("comment", "");
                                desc += " - 来自360kan";
                                // Unlike the sections, this remark always ends with a fixed
                                // suffix, so it is never empty even when "comment" is missing.
                                vodItem.setVodRemarks(desc);

                                // If the home-site lookup fails or returns null, setSite is
                                // skipped, and the item is still added to the list.
                                try {
                                    Site site = VodConfig.get().getHome();
                                    if (site != null) {
                                        vodItem.setSite(site);
                                    }
                                } catch (Exception e) {
                                }

                                videoItems.add(vodItem);
                            }

                            // Only a non-empty result reaches the adapter. An empty one shows the
                            // empty view and leaves any earlier row content in the adapter.
                            if (!videoItems.isEmpty()) {
                                // 预加载图片
                                preloadImages(videoItems);

                                // 更新UI
                                App.post(() -> {
                                    // The fragment may have been removed while the request was in
                                    // flight. This check, repeated inside updateRecommendUI, stops
                                    // a late response from touching views that are gone.
                                    if (isAdded() && !isDetached()) {
                                        updateRecommendUI(videoItems);
                                    }
                                }, 0);
                            } else {
                                // 显示空视图
                                showEmptyView();
                            }

                        } catch (Exception e) {
                            // Parsing errors end here, as does requireContext failing after
                            // detachment, and both fall back to the empty view.
                            e.printStackTrace();
                            // 显示空视图
                            showEmptyView();
                        }
                    }
                });

        } catch (Exception e) {
            // Reached only if building or queuing the call throws.
            e.printStackTrace();
            // 显示空视图
            showEmptyView();
        }
    }

    /**
     * 从360kan获取动漫数据
     */
    private void fetch360KanAnimeData() {
        try {
            // 调用360kan动漫API
            String apiUrl = "https://api.web.360kan.com/v1/rank?cat=5";

            Headers headers = Headers.of("Referer", "https://www.360kan.com/rank/general");

            AppCache.newCall(apiUrl, headers)
                .enqueue(new okhttp3.Callback() {
                    // A network failure leaves this section as it was, with no empty view and no
                    // retry; only the recommendation row reports a failure on screen.
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        try {
                            String responseBody = response.body().string();
                            org.json.JSONObject json = new org.json.JSONObject(responseBody);

                            org.json.JSONArray dataArray = json.getJSONArray("data");

                            List<Vod> animeItems = new ArrayList<>();

                            // Unlike the recommendation request, every element of "data" is
                            // parsed. The cut to two rows happens later in getFirstTwoRows, so
                            // mAllAnimeList keeps the full ranking.
                            for (int i = 0; i < dataArray.length(); i++) {
                                org.json.JSONObject item = dataArray.getJSONObject(i);

                                Vod vodItem = new Vod();
                                vodItem.setVodId(item.optString("ent_id", ""));
                                vodItem.setVodName(item.optString("title", ""));
                                vodItem.setVodPic(item.optString("cover", ""));

                                // The remark joins "upinfo" and "comment" with " | " only when
                                // both are non-empty. Example: upinfo "A" and comment "B" give "A
                                // | B"; only upinfo gives "A"; only comment gives "B"; neither
                                // gives "".
                                String desc = "";
                                if (!TextUtils.isEmpty(item.optString("upinfo", ""))) {
                                    desc += item.optString("upinfo", "");
                                    if (!TextUtils.isEmpty(item.optString("comment", ""))) {
                                        desc += " | ";
                                    }
                                }
                                desc += item.optString("comment", "");
                                vodItem.setVodRemarks(desc);

                                try {
                                    Site site = VodConfig.get().getHome();
                                    if (site != null) {
                                        vodItem.setSite(site);
                                    }
                                } catch (Exception e) {
                                }

                                animeItems.add(vodItem);
                            }

                            // The full list is replaced, not appended, so a refresh does not
                            // duplicate entries. This runs on the callback thread, where a
                            // refresh's callback may run at once, so the swap holds the list.
                            synchronized (mAllAnimeList) {
                                mAllAnimeList.clear();
                                mAllAnimeList.addAll(animeItems);
                            }

                            // An empty ranking still clears mAllAnimeList above, but no update is
                            // posted, so the grid keeps showing its earlier items.
                            if (!animeItems.isEmpty()) {
                                preloadImages(animeItems);
                                // Runs on the callback thread, so the column count is read when
                                // the response arrives. Example: 6 columns allow 12 items, and a
                                // 9-item ranking shows all 9.
                                List<Vod> videoItems = getFirstTwoRows(animeItems);
                                // This is the first hop through App.post. updateAnimeUI posts
                                // again, so the adapter changes only on the second posted run, and
                                // the fragment is checked on both.
                                App.post(() -> {
                                    if (isAdded() && !isDetached()) {
                                        updateAnimeUI(videoItems);
                                    }
                                }, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从360kan获取剧集数据
     */
    private void fetch360KanDramaData() {
        try {
            // 调用360kan剧集API
            String apiUrl = "https://api.web.360kan.com/v1/rank?cat=3";

            Headers headers = Headers.of("Referer", "https://www.360kan.com/rank/general");

            AppCache.newCall(apiUrl, headers)
                .enqueue(new okhttp3.Callback() {
                    // A drama failure is handled the same silent way as an anime failure.
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        try {
                            String responseBody = response.body().string();
                            org.json.JSONObject json = new org.json.JSONObject(responseBody);

                            org.json.JSONArray dataArray = json.getJSONArray("data");

                            List<Vod> dramaItems = new ArrayList<>();

                            // The drama parse matches the anime parse field for field; only the
                            // request URL and the target list differ.
                            for (int i = 0; i < dataArray.length(); i++) {
                                org.json.JSONObject item = dataArray.getJSONObject(i);

                                Vod vodItem = new Vod();
                                vodItem.setVodId(item.optString("ent_id", ""));
                                vodItem.setVodName(item.optString("title", ""));
                                vodItem.setVodPic(item.optString("cover", ""));

                                String desc = "";
                                if (!TextUtils.isEmpty(item.optString("upinfo", ""))) {
                                    desc += item.optString("upinfo", "");
                                    if (!TextUtils.isEmpty(item.optString("comment", ""))) {
                                        desc += " | ";
                                    }
                                }
                                desc += item.optString("comment", "");
                                vodItem.setVodRemarks(desc);

                                try {
                                    Site site = VodConfig.get().getHome();
                                    if (site != null) {
                                        vodItem.setSite(site);
                                    }
                                } catch (Exception e) {
                                }

                                dramaItems.add(vodItem);
                            }

                            // Replaced under a lock on mAllDramaList itself, so the sections never
                            // wait on each other's locks.
                            synchronized (mAllDramaList) {
                                mAllDramaList.clear();
                                mAllDramaList.addAll(dramaItems);
                            }

                            // An empty result clears the list but leaves the grid unchanged.
                            if (!dramaItems.isEmpty()) {
                                preloadImages(dramaItems);
                                List<Vod> videoItems = getFirstTwoRows(dramaItems);
                                App.post(() -> {
                                    if (isAdded() && !isDetached()) {
                                        updateDramaUI(videoItems);
                                    }
                                }, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从360kan获取综艺数据
     */
    private void fetch360KanVarietyData() {
        try {
            // 调用360kan综艺API
            String apiUrl = "https://api.web.360kan.com/v1/rank?cat=4";

            Headers headers = Headers.of("Referer", "https://www.360kan.com/rank/general");

            AppCache.newCall(apiUrl, headers)
                .enqueue(new okhttp3.Callback() {
                    // A variety failure leaves its grid as it was.
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        try {
                            String responseBody = response.body().string();
                            org.json.JSONObject json = new org.json.JSONObject(responseBody);

                            org.json.JSONArray dataArray = json.getJSONArray("data");

                            List<Vod> varietyItems = new ArrayList<>();

                            // Same full parse and remark joining as the other sections.
                            for (int i = 0; i < dataArray.length(); i++) {
                                org.json.JSONObject item = dataArray.getJSONObject(i);

                                Vod vodItem = new Vod();
                                vodItem.setVodId(item.optString("ent_id", ""));
                                vodItem.setVodName(item.optString("title", ""));
                                vodItem.setVodPic(item.optString("cover", ""));

                                String desc = "";
                                if (!TextUtils.isEmpty(item.optString("upinfo", ""))) {
                                    desc += item.optString("upinfo", "");
                                    if (!TextUtils.isEmpty(item.optString("comment", ""))) {
                                        desc += " | ";
                                    }
                                }
                                desc += item.optString("comment", "");
                                vodItem.setVodRemarks(desc);

                                try {
                                    Site site = VodConfig.get().getHome();
                                    if (site != null) {
                                        vodItem.setSite(site);
                                    }
                                } catch (Exception e) {
                                }

                                varietyItems.add(vodItem);
                            }

                            // Each section swaps its own list under that list's lock.
                            synchronized (mAllVarietyList) {
                                mAllVarietyList.clear();
                                mAllVarietyList.addAll(varietyItems);
                            }

                            // An empty ranking clears the list and skips the update.
                            if (!varietyItems.isEmpty()) {
                                preloadImages(varietyItems);
                                List<Vod> videoItems = getFirstTwoRows(varietyItems);
                                App.post(() -> {
                                    if (isAdded() && !isDetached()) {
                                        updateVarietyUI(videoItems);
                                    }
                                }, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从360kan获取少儿数据
     */
    private void fetch360KanKidsData() {
        try {
            // 调用360kan少儿API
            String apiUrl = "https://api.web.360kan.com/v1/rank?cat=6";

            Headers headers = Headers.of("Referer", "https://www.360kan.com/rank/general");

            AppCache.newCall(apiUrl, headers)
                .enqueue(new okhttp3.Callback() {
                    // A kids failure leaves its grid as it was.
                    @Override
                    public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                    }

                    @Override
                    public void onResponse(@NonNull okhttp3.Call call, @NonNull okhttp3.Response response) throws IOException {
                        try {
                            String responseBody = response.body().string();
                            org.json.JSONObject json = new org.json.JSONObject(responseBody);

                            org.json.JSONArray dataArray = json.getJSONArray("data");

                            List<Vod> kidsItems = new ArrayList<>();

                            // Same full parse and remark joining as the other sections.
                            for (int i = 0; i < dataArray.length(); i++) {
                                org.json.JSONObject item = dataArray.getJSONObject(i);

                                Vod vodItem = new Vod();
                                vodItem.setVodId(item.optString("ent_id", ""));
                                vodItem.setVodName(item.optString("title", ""));
                                vodItem.setVodPic(item.optString("cover", ""));

                                String desc = "";
                                if (!TextUtils.isEmpty(item.optString("upinfo", ""))) {
                                    desc += item.optString("upinfo", "");
                                    if (!TextUtils.isEmpty(item.optString("comment", ""))) {
                                        desc += " | ";
                                    }
                                }
                                desc += item.optString("comment", "");
                                vodItem.setVodRemarks(desc);

                                try {
                                    Site site = VodConfig.get().getHome();
                                    if (site != null) {
                                        vodItem.setSite(site);
                                    }
                                } catch (Exception e) {
                                }

                                kidsItems.add(vodItem);
                            }

                            // Replaced under its own lock, like the other three section lists.
                            synchronized (mAllKidsList) {
                                mAllKidsList.clear();
                                mAllKidsList.addAll(kidsItems);
                            }

                            // The shown items are limited to two rows of the current column count
                            // before they are posted.
                            if (!kidsItems.isEmpty()) {
                                preloadImages(kidsItems);
                                List<Vod> videoItems = getFirstTwoRows(kidsItems);
                                App.post(() -> {
                                    if (isAdded() && !isDetached()) {
                                        updateKidsUI(videoItems);
                                    }
                                }, 0);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============ UI更新方法 ============

    /**
     * 更新推荐UI
     */
    private void updateRecommendUI(List<Vod> videoItems) {
        // The caller has already posted once, and this second App.post queues the change again.
        // The guard inside repeats the attachment check at the moment the change actually runs.
        App.post(() -> {
            try {
                // An early return leaves the adapter as it was.
                if (!isAdded() || isDetached()) return;

                // 更新推荐列表
                mBinding.progressBar.setVisibility(View.GONE);
                // clear followed by addAll replaces the whole row. The explicit
                // notifyDataSetChanged then redraws it, without animation since the item animator
                // was removed.
                mRecommendAdapter.clear();
                mRecommendAdapter.addAll(videoItems);
                // Every caller in this class passes a non-empty list, so this condition holds on
                // each path here.
                if (!videoItems.isEmpty()) {
                    mRecommendAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    /**
     * 更新剧集UI
     */
    private void updateDramaUI(List<Vod> videoItems) {
        // Same two-step update as the recommendation row, but the progress bar is not touched.
        App.post(() -> {
            try {
                if (!isAdded() || isDetached()) return;

                // 更新剧集列表
                mDramaAdapter.clear();
                mDramaAdapter.addAll(videoItems);
                if (!videoItems.isEmpty()) {
                    mDramaAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    /**
     * 更新动漫UI
     */
    private void updateAnimeUI(List<Vod> videoItems) {
        // Same guarded clear, fill and notify sequence, applied to the anime grid.
        App.post(() -> {
            try {
                if (!isAdded() || isDetached()) return;

                // 更新动漫列表
                mAnimeAdapter.clear();
                mAnimeAdapter.addAll(videoItems);
                if (!videoItems.isEmpty()) {
                    mAnimeAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    /**
     * 更新综艺UI
     */
    private void updateVarietyUI(List<Vod> videoItems) {
        // Same guarded sequence, applied to the variety grid.
        App.post(() -> {
            try {
                if (!isAdded() || isDetached()) return;

                // 更新综艺列表
                mVarietyAdapter.clear();
                mVarietyAdapter.addAll(videoItems);
                if (!videoItems.isEmpty()) {
                    mVarietyAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    /**
     * 更新少儿UI
     */
    private void updateKidsUI(List<Vod> videoItems) {
        // Same guarded sequence, applied to the kids grid.
        App.post(() -> {
            try {
                if (!isAdded() || isDetached()) return;

                // 更新少儿列表
                mKidsAdapter.clear();
                mKidsAdapter.addAll(videoItems);
                if (!videoItems.isEmpty()) {
                    mKidsAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0);
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // Called from callback threads, so the view changes are posted. It hides the progress bar
        // and shows the empty view, but leaves the recommendation adapter's earlier items in
        // place.
        App.post(() -> {
            if (isAdded() && !isDetached()) {
                mBinding.progressBar.setVisibility(View.GONE);
                mBinding.emptyView.setVisibility(View.VISIBLE);
            }
        }, 0);
    }

    // ============ 辅助方法 ============

    /**
     * 获取前两行数据（根据列数）
     */
    private List<Vod> getItemsFor2Rows(List<Vod> allItems) {
        // Returns a new list with the first columns*2 elements in their original order and leaves
        // the source unchanged. Example: 5 columns and 20 items give 10; 5 columns and 7 items
        // give 7; an empty input gives an empty list.
        List<Vod> result = new ArrayList<>();
        int columns = getOptimalColumns(); // 每行项目数
        // A column count of zero or less gives no items, because the loop bound is then at most
        // zero.
        int totalItems = columns * 2; // 两行项目数

        // 取前totalItems个项目（即两行）
        for (int i = 0; i < Math.min(allItems.size(), totalItems); i++) {
            result.add(allItems.get(i));
        }

        return result;
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Returns 0 when there is no context or no such resource, and otherwise the platform's
        // status bar height in pixels.
        int result = 0;
        if (getContext() != null) {
            // getIdentifier returns 0 when the name is not found, and the check below treats that
            // as absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * 获取导航栏高度
     */
    private int getNavigationBarHeight() {
        // Same name lookup as for the status bar, here for "navigation_bar_height"; a missing
        // context or resource gives 0.
        int result = 0;
        if (getContext() != null) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

}
