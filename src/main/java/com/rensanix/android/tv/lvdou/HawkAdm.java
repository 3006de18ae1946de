/*
 * Picks the fastest reachable API line and caches its config. load gathers candidate base urls and
 * requests api/index/config from each one. It keeps the quickest response that has code 1 and a
 * data object, then saves that url as adm_url and the data as site_config. getSiteConfig parses
 * that saved text back, and progress, failure and success reach the AdmCallback through App.post.
 */
package com.rensanix.android.tv.lvdou;

import android.text.TextUtils;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.lvdou.bean.SiteConfig;
import com.rensanix.android.tv.lvdou.impl.AdmCallback;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HawkAdm {

    private static final HawkAdm instance = new HawkAdm();

    public static HawkAdm get() {
        return instance;
    }

    public static SiteConfig getSiteConfig() {
        try {
            return App.gson().fromJson(Hawk.get("site_config", ""), SiteConfig.class);
        } catch (Exception e) {
            // A parse failure returns null; so does a missing key, because Gson maps empty text to
            // null.
            return null;
        }
    }

    public void load(AdmCallback callback) {
        App.execute(() -> {
            // A saved line is used alone; otherwise every known line is timed.
            List<String> urls = new ArrayList<>();
            String admUrl = Hawk.get("adm_url", "");
            List<String> appUrls = Hawk.get("app_urls");
            if (!TextUtils.isEmpty(admUrl)) urls.add(admUrl);
            else if (appUrls != null && !appUrls.isEmpty()) urls.addAll(appUrls);
            else urls.add(Utils.getApi(""));
            String bestUrl = null;
            JSONObject bestData = null;
            long bestTime = Long.MAX_VALUE;
            String error = "线路连接失败，请检查网络";
            for (int i = 0; i < urls.size(); i++) {
                String url = urls.get(i);
                String text = "正在测试线路 " + (i + 1) + "/" + urls.size();
                App.post(() -> callback.message(text));
                try {
                    long start = System.currentTimeMillis();
                    JSONObject object = new JSONObject(Utils.request(url + "api/index/config"));
                    long time = System.currentTimeMillis() - start;
                    JSONObject data = object.optJSONObject("data");
                    if (object.optInt("code") != 1 || data == null) {
                        // A later error message overwrites an earlier one, so the message reported
                        // is the one from the last line that rejected the request.
                        if (!TextUtils.isEmpty(object.optString("msg"))) error = object.optString("msg");
                    } else if (time < bestTime) {
                        bestTime = time;
                        bestUrl = url;
                        bestData = data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bestUrl == null) {
                String msg = error;
                App.post(() -> callback.error(msg));
                return;
            }
            Hawk.put("adm_url", bestUrl);
            Hawk.put("site_config", bestData.toString());
            SiteConfig config = getSiteConfig();
            // Lines from the new config replace the saved list for later loads; without lines, the
            // old list is kept.
            if (config != null && config.getLines() != null) Hawk.put("app_urls", config.getLines());
            App.post(callback::success);
        });
    }
}
