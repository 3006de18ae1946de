/*
 * One shared instance whose clear drops Glide's in-memory image cache and leaves the disk cache.
 * Glide requires clearMemory to run on the main thread.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.rensanix.android.tv.App;

public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        Glide.get(App.get()).clearMemory();
    }
}
