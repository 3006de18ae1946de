/*
 * Fetches the custom config from the API and stores its data under the "custom" key; hasConfig
 * reports whether any was ever stored. load runs the request in App.execute and reports back
 * through App.post.
 */
package com.rensanix.android.tv.lvdou;

import android.text.TextUtils;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.impl.Callback;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;

public class HawkCustom {

    private static final HawkCustom instance = new HawkCustom();

    public static HawkCustom get() {
        return instance;
    }

    public boolean hasConfig() {
        return Hawk.contains("custom");
    }

    public void load(Callback callback) {
        App.execute(() -> {
            try {
                JSONObject object = new JSONObject(Utils.request(Utils.getApi("api/index/custom")));
                // Any code other than 1 keeps the old stored value and reports the server's msg,
                // or a fixed message when that msg is empty.
                if (object.optInt("code") == 1) {
                    Hawk.put("custom", object.get("data").toString());
                    App.post(callback::success);
                } else {
                    String msg = TextUtils.isEmpty(object.optString("msg")) ? "配置加载失败" : object.optString("msg");
                    App.post(() -> callback.error(msg));
                }
            } catch (Exception e) {
                App.post(() -> callback.error("配置加载失败"));
            }
        });
    }
}
