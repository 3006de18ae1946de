/*
 * Counts frames: each pre-draw callback adds one to the owner's counter b and returns true, so the
 * pending draw still goes ahead.
 */
package com.efs.sdk.pa.a;

import android.view.ViewTreeObserver;

/**
 * 帧计数
 */
public final class b$a_2$1 implements ViewTreeObserver.OnPreDrawListener {

    public final b.a_2 owner;

    public b$a_2$1(b.a_2 owner) {
        this.owner = owner;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        owner.b++;
        return true;
    }
}
