/*
 * Wraps an alert that offers retry or close after a failed config load, routing each button to the
 * given Callback.
 */
package com.rensanix.android.tv.lvdou.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class BoxDialog {

    private final AlertDialog dialog;

    public static BoxDialog create(Activity activity, Callback callback) {
        return new BoxDialog(activity, callback);
    }

    private BoxDialog(Activity activity, Callback callback) {
        // Built here but shown only when show is called. Because it is not cancelable, back
        // presses and outside taps cannot dismiss it; only a button can.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("配置加载失败，请检查网络后重试")
                .setCancelable(false)
                .setPositiveButton("重试", (d, which) -> callback.retry())
                .setNegativeButton("关闭", (d, which) -> callback.close())
                .create();
    }

    public void show() {
        dialog.show();
    }

    public interface Callback {

        void retry();

        void close();
    }
}
