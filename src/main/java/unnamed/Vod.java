/*
 * Gson model of one CMS list item with id, name, picture and remarks, plus the Site it came from,
 * which callers attach after parsing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Vod {

    @SerializedName("vod_id")
    private String vodId;
    @SerializedName("vod_name")
    private String vodName;
    @SerializedName("vod_pic")
    private String vodPic;
    @SerializedName("vod_remarks")
    private String vodRemarks;

    // Not part of the CMS json: set by the code that knows which site the item came from.
    private Site site;

    public String getVodId() {
        return vodId;
    }

    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public String getVodName() {
        return vodName;
    }

    public void setVodName(String vodName) {
        this.vodName = vodName;
    }

    public String getVodPic() {
        return vodPic;
    }

    public void setVodPic(String vodPic) {
        this.vodPic = vodPic;
    }

    public String getVodRemarks() {
        return vodRemarks;
    }

    public void setVodRemarks(String vodRemarks) {
        this.vodRemarks = vodRemarks;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    /**
     * Yields an empty string until setSite is called; after that it is whatever key the site
     * parsed, which may itself be null when the config entry had none.
     */
    public String getSiteKey() {
        return site == null ? "" : site.getKey();
    }
}
