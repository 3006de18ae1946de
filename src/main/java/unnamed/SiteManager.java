package unnamed;

import com.orhanobut.hawk.Hawk;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.bean.VodSite;
import com.rensanix.android.tv.db.AppDatabase;
import com.rensanix.android.tv.impl.Callback;
import com.rensanix.android.tv.lvdou.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazily created singleton. clear drops it, so the next getInstance builds a new one.
 */
public class SiteManager {

    private static SiteManager instance;

    public static synchronized SiteManager getInstance() {
        if (instance == null) instance = new SiteManager();
        return instance;
    }

    public SiteManager getRepository() {
        return this;
    }

    /**
     * Returns -1 until a site id has been saved; backend ids are compared against this value.
     */
    public static int getCurrentSiteId() {
        return Hawk.get("site_id", -1);
    }

    /**
     * Saves the site as the current one and loads its config.
     */
    public static void switchSite(VodSite site, Callback callback) {
        // The id is saved before the load starts, so it stays the current site even if the config
        // load fails.
        Hawk.put("site_id", site.getId());
        VodConfig.get().load(site, callback);
    }

    /**
     * Off the main thread: the site list from the backend goes into AppDatabase; the current type-0
     * site's config is loaded, then the first type-1 site is opened as live. The callback runs on
     * the main thread; a failed live site does not fail the load.
     */
    public void loadSites(Callback callback, boolean refresh) {
        App.execute(() -> {
            List<VodSite> sites;
            try {
                sites = fetchSites();
                AppDatabase.get().saveSites(sites);
            } catch (IllegalStateException e) {
                App.post(() -> callback.error(e.getMessage()));
                return;
            } catch (Exception e) {
                App.post(() -> callback.error("站点加载失败：" + e.getMessage()));
                return;
            }
            // The current site is the saved one while it is still a type-0 site, else the first
            // type-0 site.
            int savedId = getCurrentSiteId();
            VodSite saved = null;
            VodSite first = null;
            VodSite live = null;
            // One pass over the list. With duplicate ids, the last matching type-0 site becomes
            // saved, while first and live keep the earliest match.
            for (VodSite site : sites) {
                if (site.getType() == 0 && first == null) first = site;
                if (site.getType() == 0 && site.getId() == savedId) saved = site;
                if (site.getType() == 1 && live == null) live = site;
            }
            VodSite current = saved != null ? saved : first;
            // An effectively final copy, needed because live is reassigned and the lambdas below
            // capture it.
            VodSite liveSite = live;
            // With no type-0 site the config load is skipped. The call is posted so the callback
            // still runs on the main thread.
            if (current == null) {
                App.post(() -> openLive(liveSite, callback));
                return;
            }
            switchSite(current, new Callback() {

                @Override
                public void success() {
                    openLive(liveSite, callback);
                }

                @Override
                public void error(String msg) {
                    callback.error(msg);
                }
            });
        });
    }

    /**
     * Both outcomes of opening the live site report success, so the caller only ever sees site or
     * config errors.
     */
    private static void openLive(VodSite live, Callback callback) {
        if (live == null) {
            callback.success();
            return;
        }
        ProxyContextManager.openSite(live, new Callback() {

            @Override
            public void success() {
                callback.success();
            }

            @Override
            public void error(String msg) {
                callback.success();
            }
        });
    }

    /**
     * Each item needs an integer id. A missing name or url becomes empty, and a missing type
     * becomes 0, so such an item counts as a config site.
     */
    private static List<VodSite> fetchSites() throws Exception {
        JSONObject json = new JSONObject(Utils.request(Utils.getApi("api/site/list")));
        // A backend failure (code 0) carries its own message.
        if (json.optInt("code") != 1) throw new IllegalStateException(json.optString("msg", "站点加载失败"));
        // getJSONArray throws when data is absent, and loadSites reports that error with the
        // prefix.
        JSONArray data = json.getJSONArray("data");
        List<VodSite> sites = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            sites.add(new VodSite(item.getInt("id"), item.optString("name"), item.optString("url"), item.optInt("type")));
        }
        return sites;
    }

    /**
     * Only the singleton is dropped; the saved site_id and the database rows stay.
     */
    public void clear() {
        synchronized (SiteManager.class) {
            instance = null;
        }
    }
}
