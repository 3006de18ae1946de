/*
 * Holds two image jobs. One downloads the site config's splash image into the app cache for a
 * later start; the other draws any drawable into a bitmap the size of the screen. The single
 * shared instance keeps the download in progress so that destroy can cancel it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.lvdou.HawkAdm;
import com.rensanix.android.tv.lvdou.Utils;
import com.rensanix.android.tv.lvdou.bean.SiteConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class DrawableHelper {

    private static final DrawableHelper INSTANCE = new DrawableHelper();

    /**
     * The latest download started by init, kept so destroy can cancel it.
     */
    private Call call;

    public static DrawableHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads the site config's splash image into ImageCache 8888, for the next start. The file
     * is written under a temporary name and renamed, so a half-written image is never read.
     */
    public void init() {
        SiteConfig config = HawkAdm.getSiteConfig();
        // With no config or no splash URL there is nothing to fetch, and any image cached earlier
        // stays.
        if (config == null || TextUtils.isEmpty(config.getSplash())) return;
        call = Utils.client().newCall(new Request.Builder().url(config.getSplash()).build());
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the response and its body on every path, including the
                // early return.
                try (Response r = response) {
                    // A reply that is not 2xx leaves the cached file untouched.
                    if (!r.isSuccessful()) return;
                    File file = ImageCache.getCacheFile(8888);
                    File temp = new File(file.getParentFile(), file.getName() + ".tmp");
                    try (BufferedSink sink = Okio.buffer(Okio.sink(temp))) {
                        sink.writeAll(r.body().source());
                    }
                    temp.renameTo(file);
                }
            }
        });
    }

    public void destroy() {
        if (call != null) call.cancel();
    }

    /**
     * Draws the drawable at the screen's size into a bitmap. A null drawable throws.
     */
    public static Drawable process(Drawable drawable) {
        DisplayMetrics metrics = App.get().getResources().getDisplayMetrics();
        // A full-screen ARGB_8888 bitmap uses 4 bytes per pixel; for example, 1920 by 1080 takes
        // about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        // The drawable is stretched over the whole screen, whatever its own aspect ratio.
        drawable.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(App.get().getResources(), bitmap);
    }
}
