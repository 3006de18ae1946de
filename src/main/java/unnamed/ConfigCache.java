package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Site-config JSON text kept in memory by url, so VodConfig fetches each config once.
 */
public class ConfigCache {

    /**
     * Entries stay until clear() or process end. ConcurrentHashMap throws on a null url or text.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    public static String get(String url) {
        return CACHE.get(url);
    }

    public static void put(String url, String text) {
        CACHE.put(url, text);
    }

    public static void clear() {
        CACHE.clear();
    }
}
