// Stand-in for the catvod library's Doh bean (not served by any registry): a DNS-over-HTTPS
// server read from JSON {url, ips}; empty or bad JSON gives an empty Doh.
package com.github.catvod.bean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Doh {

    private String url;
    private List<String> ips;

    public static Doh objectFrom(String json) {
        try {
            Doh doh = new Gson().fromJson(json, Doh.class);
            return doh == null ? new Doh() : doh;
        } catch (Exception e) {
            return new Doh();
        }
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public List<String> getIps() {
        return ips == null ? new ArrayList<>() : ips;
    }
}
