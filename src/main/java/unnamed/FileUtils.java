package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Returns a non-content uri's path as is, the copy's path for a content uri, or "" when
     * copying fails.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) return uri.getPath();
        // A content uri has no file path: its stream is copied into the cache dir, named after the
        // last path segment (whose decoded text may itself hold slashes).
        String name = uri.getLastPathSegment();
        // A later copy with the same name overwrites the earlier one.
        File file = new File(context.getCacheDir(), name.substring(name.lastIndexOf('/') + 1));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
