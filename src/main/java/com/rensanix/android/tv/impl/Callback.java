/*
 * Base listener whose three hooks do nothing unless a subclass overrides them.
 */
package com.rensanix.android.tv.impl;

public class Callback {

    public void success() {
    }

    public void success(String result) {
    }

    public void error(String msg) {
    }
}
