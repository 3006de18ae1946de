/*
 * Holds the current config's site list in a process-wide singleton. load reads the config text
 * from ConfigCache or the network on a background thread, swaps the list in and reports on the
 * main thread. getHome takes the first site. The list is replaced whole through a volatile field,
 * so readers on other threads see the old or the new list, never a partly built one.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.bean.VodSite;
import com.rensanix.android.tv.impl.Callback;
import com.rensanix.android.tv.lvdou.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VodConfig {

    private static final VodConfig INSTANCE = new VodConfig();

    private volatile List<Site> sites = new ArrayList<>();

    public static VodConfig get() {
        return INSTANCE;
    }

    public Site getHome() {
        // Read once into a local so the empty check and get(0) use the same list even if load
        // swaps it in between.
        List<Site> list = sites;
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Loads the site config {"sites":[{key,name,api}]} at the site's url, from ConfigCache when it
     * holds that url. The callback runs on the main thread.
     */
    public void load(VodSite site, Callback callback) {
        App.execute(() -> {
            try {
                String text = ConfigCache.get(site.getUrl());
                boolean fetched = text == null;
                if (fetched) {
                    text = Utils.request(site.getUrl());
                }
                String array = new JSONObject(text).getJSONArray("sites").toString();
                List<Site> list = App.gson().fromJson(array, new TypeToken<List<Site>>() {}.getType());
                // Caching only after parsing succeeded keeps text without a sites array out of
                // ConfigCache; any exception skips this and the assignment below, leaving the
                // previous list.
                if (fetched) ConfigCache.put(site.getUrl(), text);
                sites = list;
                App.post(callback::success);
            } catch (Exception e) {
                App.post(() -> callback.error("配置加载失败：" + e.getMessage()));
            }
        });
    }
}
