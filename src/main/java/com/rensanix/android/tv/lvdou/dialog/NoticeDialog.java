/*
 * Shows the notice text from the cached site config in a dialog with a single dismissing button.
 */
package com.rensanix.android.tv.lvdou.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.rensanix.android.tv.lvdou.HawkAdm;
import com.rensanix.android.tv.lvdou.bean.SiteConfig;

public class NoticeDialog {

    private static final NoticeDialog instance = new NoticeDialog();

    public static NoticeDialog get() {
        return instance;
    }

    public void start(Activity activity) {
        SiteConfig config = HawkAdm.getSiteConfig();
        // Nothing appears when no config is cached, the config fails to parse, or its notice is
        // empty. Each call opens a new dialog.
        if (config == null || TextUtils.isEmpty(config.getNotice())) return;
        new AlertDialog.Builder(activity)
                .setTitle("公告")
                .setMessage(config.getNotice())
                .setPositiveButton("确定", null)
                .show();
    }
}
