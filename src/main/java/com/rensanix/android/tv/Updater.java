/*
 * Offers an update when the stored version info names a newer build. start reads the JSON under
 * the "version" key and shows a dialog whose button sends its url to any app that handles
 * ACTION_VIEW. release dismisses and forgets that dialog, then returns the same instance so calls
 * can chain.
 */
package com.rensanix.android.tv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;

public class Updater {

    private static final Updater instance = new Updater();

    private AlertDialog dialog;

    public static Updater get() {
        return instance;
    }

    public Updater release() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        return this;
    }

    public void start(Activity activity) {
        // The version info is what AppUpdater saved on an earlier check.
        String json = Hawk.get("version", "");
        if (TextUtils.isEmpty(json)) return;
        try {
            JSONObject object = new JSONObject(json);
            // optInt gives 0 for a missing code, so only a code above VERSION_CODE (here 2 or
            // more) shows the prompt.
            if (object.optInt("version_code") <= BuildConfig.VERSION_CODE) return;
            String url = object.optString("url");
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + object.optString("version_name"))
                    .setMessage(object.optString("content"))
                    .setPositiveButton("更新", (d, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
