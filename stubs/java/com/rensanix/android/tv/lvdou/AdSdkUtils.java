// Stand-in for the splash-ad SDK (an ad service, not rebuilt here): there is no ad network, so
// it reports false and leaves the splash view alone.
package com.rensanix.android.tv.lvdou;

import android.app.Activity;
import android.view.View;

public class AdSdkUtils {

    public interface SplashCallback {

        void onResult(boolean shown);
    }

    public void splashAD(Activity activity, View view, SplashCallback callback) {
        callback.onResult(false);
    }
}
