/*
 * Maps an integer to a file of that name in the app cache dir; for example, 8888 gives cache/8888.
 */
package unnamed;

import com.rensanix.android.tv.App;

import java.io.File;

public class ImageCache {

    public static File getCacheFile(int n) {
        return new File(App.get().getCacheDir(), "" + n);
    }
}
