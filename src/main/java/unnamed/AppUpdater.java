/*
 * Fetches version data at most about once a day. shouldCheck compares the current time with the
 * stored time of the last check. check stores that time, then fetches on a background thread and
 * keeps the result under the version key.
 */
package unnamed;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.lvdou.Utils;
import com.orhanobut.hawk.Hawk;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppUpdater {

    public static boolean shouldCheck() {
        // True on first run, since a missing time counts as 0.
        return System.currentTimeMillis() - Hawk.get("update_time", 0L) > TimeUnit.DAYS.toMillis(1);
    }

    public static void check() {
        // The time is stamped before the request, so a failed request still waits a day before the
        // next check.
        Hawk.put("update_time", System.currentTimeMillis());
        App.execute(() -> {
            try {
                JSONObject object = new JSONObject(Utils.request(Utils.getApi("api/index/version")));
                // Only a reply with code 1 replaces the stored version; any other reply keeps the
                // old one.
                if (object.optInt("code") == 1) Hawk.put("version", object.get("data").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
