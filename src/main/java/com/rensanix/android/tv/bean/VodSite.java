package com.rensanix.android.tv.bean;

import com.rensanix.android.tv.db.AppDatabase;

/**
 * Immutable site row; id is the primary key of the site table.
 */
public class VodSite {

    private final int id;
    private final String name;
    private final String url;
    private final int type;

    public VodSite(int id, String name, String url, int type) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 0: a site config JSON, 1: a live .m3u.
     */
    public int getType() {
        return type;
    }

    /**
     * Null when no saved row has this id.
     */
    public static VodSite findById(int id) {
        return AppDatabase.get().findSite(id);
    }

    /**
     * A site that is not in the database, for a url opened directly.
     */
    public static VodSite fromUrl(String url, int type) {
        // An id of -1 with an empty name marks a site that was never saved.
        return new VodSite(-1, "", url, type);
    }
}
