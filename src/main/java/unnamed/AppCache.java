package unnamed;

import com.github.catvod.net.OkHttp;
import com.rensanix.android.tv.App;

import java.io.File;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;

public class AppCache {

    private static Cache cache;

    /**
     * One cache per process, created on first use: 50 MiB under cacheDir/okhttp. Synchronized so
     * two first calls cannot open two caches on one directory.
     */
    public static synchronized Cache get() {
        if (cache == null) cache = new Cache(new File(App.get().getCacheDir(), "okhttp"), 50L * 1024 * 1024);
        return cache;
    }

    public static Call newCall(String url, Headers headers) {
        // OkHttp.client() is rebuilt when the proxy or DoH changes, so the cached client is taken
        // anew for every call.
        return OkHttp.client().newBuilder().cache(get()).build().newCall(new Request.Builder().url(url).headers(headers).build());
    }
}
