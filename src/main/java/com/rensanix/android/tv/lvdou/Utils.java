/*
 * Holds the shared HTTP client and builds API urls. init sets up Hawk and reads app_api from the
 * app info JSON. getApi joins a path to the saved adm_url when one is set, and to app_api
 * otherwise. ensureDeviceIdConsistency clears the saved user when the device id changes.
 */
package com.rensanix.android.tv.lvdou;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.rensanix.android.tv.App;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Utils {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private static String appApi = "";

    public static void init(Context context, String appInfo) {
        // Must run before the other methods here, since they read Hawk.
        Hawk.init(context).build();
        try {
            JSONObject object = new JSONObject(appInfo);
            // Malformed app info leaves appApi empty, so urls built before an adm_url is saved
            // contain only the path.
            appApi = object.optString("app_api");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static OkHttpClient client() {
        return client;
    }

    // GET on the plain client; the body whatever its HTTP status.
    public static String request(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private static String getBase() {
        String admUrl = Hawk.get("adm_url", "");
        return TextUtils.isEmpty(admUrl) ? appApi : admUrl;
    }

    public static String getApi(String path) {
        // One leading slash is dropped: with a base B ending in a slash, both "/api/x" and "api/x"
        // give B + "api/x".
        return getBase() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getAdminUrl(String path) {
        return getApi(path);
    }

    public static void ensureDeviceIdConsistency() {
        String deviceId = Settings.Secure.getString(App.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        // An equal stored id returns early. On the first run nothing is stored yet, so the id is
        // saved and any user is cleared.
        if (Objects.equals(deviceId, Hawk.get("device_id"))) return;
        Hawk.put("device_id", deviceId);
        HawkUser.saveUser(null);
    }
}
