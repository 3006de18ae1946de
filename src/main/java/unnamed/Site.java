/*
 * Gson target for one entry of a config's sites array, mapping its key and api fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Site {

    @SerializedName("key")
    private String key;
    @SerializedName("api")
    private String api;

    public String getKey() {
        return key;
    }

    public String getApi() {
        return api;
    }
}
