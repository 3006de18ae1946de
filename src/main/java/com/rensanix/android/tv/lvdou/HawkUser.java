/*
 * Saves, reads and checks the signed-in user, kept as Gson text under the "user" key.
 */
package com.rensanix.android.tv.lvdou;

import android.text.TextUtils;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.lvdou.bean.AdmUser;
import com.orhanobut.hawk.Hawk;

public class HawkUser {

    public static boolean checkLogin() {
        AdmUser user = getUser();
        // Logged in means each level down to a non-empty token is present.
        return user != null && user.getData() != null && user.getData().getUserinfo() != null && !TextUtils.isEmpty(user.getData().getUserinfo().getToken());
    }

    public static void saveUser(AdmUser user) {
        // Null removes the key, so getUser then returns null.
        if (user == null) Hawk.delete("user");
        else Hawk.put("user", App.gson().toJson(user));
    }

    public static AdmUser getUser() {
        String json = Hawk.get("user", "");
        return TextUtils.isEmpty(json) ? null : AdmUser.objectFromData(json);
    }
}
