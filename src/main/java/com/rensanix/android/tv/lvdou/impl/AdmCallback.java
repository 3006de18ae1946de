/*
 * Listener for line testing: progress text, failure and success, each a no-op by default.
 */
package com.rensanix.android.tv.lvdou.impl;

public class AdmCallback {

    public void error(String msg) {
    }

    public void message(String msg) {
    }

    public void success() {
    }
}
