/*
 * Reads and writes three settings in Hawk storage: size, defaulting to 2, and the proxy and DoH
 * texts, defaulting to empty. A value written by put is what the next get returns.
 */
package unnamed;

import com.orhanobut.hawk.Hawk;

public class AppSettings {

    public static int getSize() {
        return Hawk.get("size", 2);
    }

    public static void putSize(int size) {
        Hawk.put("size", size);
    }

    public static String getProxy() {
        return Hawk.get("proxy", "");
    }

    public static void putProxy(String proxy) {
        Hawk.put("proxy", proxy);
    }

    public static String getDoh() {
        return Hawk.get("doh", "");
    }

    public static void putDoh(String doh) {
        Hawk.put("doh", doh);
    }
}
