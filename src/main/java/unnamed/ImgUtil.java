package unnamed;

public class ImgUtil {

    // Covers like "//host/x.jpg" carry no scheme; Glide needs one.
    public static String getUrl(String url) {
        // Any other url, and null, pass through unchanged.
        if (url != null && url.startsWith("//")) return "https:" + url;
        return url;
    }
}
