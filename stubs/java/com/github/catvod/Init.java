// Stand-in for the catvod library's Init (not served by any registry): the app hands it its
// context at start; nothing here reads it back.
package com.github.catvod;

import android.content.Context;

public class Init {

    public static void set(Context context) {
    }
}
