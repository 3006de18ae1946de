/*
 * Shows a toast confirming that a shortcut was added whenever a broadcast arrives. ACTION names
 * the intended action, and onReceive ignores the intent's contents.
 */
package com.rensanix.android.tv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensanix.android.tv.R;

import unnamed.NotificationChannels;

public class ShortcutReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.rensanix.android.tv.SHORTCUT_ADDED";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationChannels.showToast(R.string.shortcut_added);
    }
}
