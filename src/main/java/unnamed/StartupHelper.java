/*
 * Static startup hooks for App that send analytics events through MobclickAgent and copy remote
 * settings into local preferences. checkAndSetNewUser reports new_user once per install, using a
 * flag kept in the startup preferences. setRemoteConfig and delayedInit do not run their work
 * inline; they hand it to the main thread through App.post.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.DelayedStartupTask;
import com.rensanix.android.tv.lvdou.HawkAdm;
import com.rensanix.android.tv.lvdou.bean.SiteConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StartupHelper {

    public static void checkStartup(App app) {
        MobclickAgent.onEvent(app, "app_start", new HashMap<>());
    }

    public static void delayedInit(App app) {
        App.post(new DelayedStartupTask(app));
    }

    public static void checkAndSetNewUser(App app) {
        SharedPreferences prefs = app.getSharedPreferences("startup", Context.MODE_PRIVATE);
        // The flag is written before the event is sent, so any later call, in this run or after a
        // restart, returns here and new_user is reported only once until app data is cleared.
        if (prefs.getBoolean("first_launch_done", false)) return;
        prefs.edit().putBoolean("first_launch_done", true).apply();
        MobclickAgent.onEvent(app, "new_user", new HashMap<>());
    }

    public static void setRemoteConfig(App app) {
        // Posted, so it runs after App.onCreate has built Hawk. The values become the
        // SharedPreferences tier of App.getConfig.
        App.post(() -> {
            SiteConfig config = HawkAdm.getSiteConfig();
            // With no site config or no app_config block, nothing is written and values stored by
            // an earlier start stay in place.
            if (config == null || config.getApp_config() == null) return;
            SharedPreferences.Editor editor = app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit();
            // Empty or null values are skipped rather than written, so a blank remote value never
            // overwrites a stored key or channel.
            if (!TextUtils.isEmpty(config.getApp_config().getUmeng_key())) editor.putString("umeng_key", config.getApp_config().getUmeng_key());
            if (!TextUtils.isEmpty(config.getApp_config().getUmeng_channel())) editor.putString("umeng_channel", config.getApp_config().getUmeng_channel());
            editor.apply();
        });
    }

    public static void recordRegister(Context context, String userId, String type) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("type", type);
        MobclickAgent.onEvent(context, "register", map);
    }

    public static void checkHomePageLaunch(Activity activity) {
        MobclickAgent.onEvent(activity, "home_launch", new HashMap<>());
    }
}
