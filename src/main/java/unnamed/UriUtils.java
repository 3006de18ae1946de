/*
 * Returns a Uri's path, with an empty string in place of null.
 */
package unnamed;

import android.net.Uri;

public class UriUtils {

    public static String getPath(Uri uri) {
        String path = uri.getPath();
        return path == null ? "" : path;
    }
}
