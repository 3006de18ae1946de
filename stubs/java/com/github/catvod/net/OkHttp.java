// Stand-in for the catvod library's OkHttp holder (not served by any registry): one client that
// honours the proxy ("http://host:port", empty for none) and DoH settings given to it.
package com.github.catvod.net;

import com.github.catvod.bean.Doh;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

public class OkHttp {

    private static final OkHttp INSTANCE = new OkHttp();

    private Proxy proxy = Proxy.NO_PROXY;
    private Doh doh = new Doh();
    private OkHttpClient client;

    public static OkHttp get() {
        return INSTANCE;
    }

    public static synchronized OkHttpClient client() {
        OkHttp http = get();
        if (http.client == null) http.client = http.build();
        return http.client;
    }

    public synchronized void setProxy(String url) {
        if (url == null || url.isEmpty()) {
            proxy = Proxy.NO_PROXY;
        } else {
            URI uri = URI.create(url);
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(uri.getHost(), uri.getPort()));
        }
        client = null;
    }

    public synchronized void setDoh(Doh doh) {
        this.doh = doh;
        client = null;
    }

    private OkHttpClient build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().proxy(proxy);
        if (doh.getUrl().isEmpty()) return builder.build();
        List<InetAddress> ips = new ArrayList<>();
        for (String ip : doh.getIps()) {
            try {
                ips.add(InetAddress.getByName(ip));
            } catch (Exception ignored) {
            }
        }
        DnsOverHttps dns = new DnsOverHttps.Builder().client(new OkHttpClient.Builder().proxy(proxy).build()).url(HttpUrl.get(doh.getUrl())).bootstrapDnsHosts(ips).build();
        return builder.dns(dns).build();
    }
}
