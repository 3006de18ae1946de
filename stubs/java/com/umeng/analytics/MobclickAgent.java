// Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt here): each call only
// writes a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    /**
     * PageMode has only AUTO here, while the Umeng SDK also offers manual page collection modes.
     */
    public enum PageMode {AUTO}

    public enum EScenarioType {E_UM_NORMAL}

    public static void setSessionContinueMillis(long millis) {
        Log.i("MobclickAgent", "setSessionContinueMillis " + millis);
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("MobclickAgent", "setPageCollectionMode " + mode);
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        Log.i("MobclickAgent", "setScenarioType " + type);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i("MobclickAgent", "setCatchUncaughtExceptions " + enabled);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", "onEvent " + eventId + " " + map);
    }
}
