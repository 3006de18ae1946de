/*
 * Issues two user API calls and relays each outcome to a Callback. request fetches the url inside
 * App.execute and hands back either the body or one fixed failure message through App.post.
 */
package com.rensanix.android.tv.lvdou;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.impl.Callback;
import com.orhanobut.hawk.Hawk;

import unnamed.NotificationChannels;

public class AdmUtils {

    public void index(Callback callback) {
        // Without a valid stored login, the token parameter is sent empty.
        String token = HawkUser.checkLogin() ? HawkUser.getUser().getData().getUserinfo().getToken() : "";
        request("api/user/index?token=" + token, callback, false);
    }

    public void autoLogon(Callback callback, boolean showError) {
        request("api/user/autologin?device_id=" + Hawk.get("device_id", ""), callback, showError);
    }

    private void request(String path, Callback callback, boolean showError) {
        App.execute(() -> {
            try {
                String body = Utils.request(Utils.getApi(path));
                App.post(() -> {
                    if (callback != null) callback.success(body);
                });
            } catch (Exception e) {
                String msg = "网络连接失败，请稍后重试";
                // The toast appears immediately; the callback receives the message whether or not
                // it is shown.
                if (showError) NotificationChannels.showToast(msg);
                App.post(() -> {
                    if (callback != null) callback.error(msg);
                });
            }
        });
    }
}
