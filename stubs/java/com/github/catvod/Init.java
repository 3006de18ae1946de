// Stand-in for the catvod library's Init (not served by any registry): keeps the app context.
package com.github.catvod;

import android.content.Context;

public class Init {

    private static Context context;

    public static void set(Context context) {
        Init.context = context;
    }

    public static Context context() {
        return context;
    }
}
