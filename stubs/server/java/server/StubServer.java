/*
 * Stand-in for the app's backend and for the 360kan rank API, used by Launch and by the tests; it
 * is not part of the app. Two MockWebServer instances run on 127.0.0.1:
 * - the backend (plain http) answers the backend API, the site files (site config JSON, live
 *   .m3u), the CMS search and the plain files under static/, all from stubs/server/data.json
 *   (relative paths there are made absolute with this server's own address);
 * - the rank instance is an HTTPS tunnel proxy with its own certificate for api.web.360kan.com
 *   and answers /v1/rank?cat=N from the same data. Its trust store is written to a temp file.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class StubServer {

    private static final String RANK_HOST = "api.web.360kan.com";
    private static final String STORE_PASSWORD = "changeit";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final MockWebServer backend = new MockWebServer();
    private final MockWebServer rank = new MockWebServer();
    /**
     * One user per device_id, kept for this server's life, so repeated autologins return the same
     * token.
     */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1);
    private final JsonObject data;
    private final File staticDir;
    private File trustStore;
    private volatile boolean down;

    private StubServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        staticDir = new File(dataFile.getAbsoluteFile().getParentFile(), "static");
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data.json")));
        server.startBackend();
        server.startRank();
        return server;
    }

    public String api() {
        return "http://127.0.0.1:" + backend.getPort() + "/";
    }

    public String proxy() {
        return "http://127.0.0.1:" + rank.getPort();
    }

    public void useSystemProperties() {
        System.setProperty("app.api", api());
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    // ============ backend ============

    private void startBackend() throws IOException {
        backend.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests on a connection kept open from before going down are cut off too.
                if (down) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                try {
                    return request.getRequestUrl() == null ? new MockResponse() : answer(request.getRequestUrl());
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }

            @Override
            public MockResponse peek() {
                // While down, new connections are cut before any request is read.
                return new MockResponse().setSocketPolicy(down ? SocketPolicy.DISCONNECT_AT_START : SocketPolicy.KEEP_OPEN);
            }
        });
        backend.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    private MockResponse answer(HttpUrl url) throws IOException {
        String path = url.encodedPath().substring(1);
        switch (path) {
            case "api/index/config": {
                JsonObject config = absolute(data.get("config"), "splash");
                JsonArray lines = new JsonArray();
                lines.add(api());
                config.add("lines", lines);
                return ok(config);
            }
            case "api/index/custom":
                return ok(data.get("custom"));
            case "api/index/version":
                return ok(absolute(data.get("version"), "url"));
            case "api/user/autologin": {
                return ok(single("userinfo", users.computeIfAbsent(url.queryParameter("device_id"), id -> newUser())));
            }
            case "api/user/index": {
                String token = url.queryParameter("token");
                for (JsonObject user : users.values()) {
                    if (user.get("token").getAsString().equals(token)) return ok(single("userinfo", user));
                }
                // An unknown or missing token still answers HTTP 200, with code 0 and this
                // message.
                return fail("用户不存在");
            }
            case "api/advertisement/list": {
                String position = url.queryParameter("position");
                JsonArray ads = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("ads")) {
                    JsonObject ad = element.getAsJsonObject().deepCopy();
                    if (ad.remove("position").getAsString().equals(position)) ads.add(ad);
                }
                return ok(ads);
            }
            case "api/site/list": {
                JsonArray sites = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("sites")) {
                    JsonObject site = absolute(element, "url");
                    site.remove("sites");
                    site.remove("channels");
                    sites.add(site);
                }
                return ok(sites);
            }
            default:
                return siteFile(path, url);
        }
    }

    /** The site config JSON or live .m3u of a data site, the CMS search, or a file under static/. */
    private MockResponse siteFile(String path, HttpUrl url) throws IOException {
        for (JsonElement element : data.getAsJsonArray("sites")) {
            JsonObject site = element.getAsJsonObject();
            // Matched against the path without its leading slash. Type 0 gives the config JSON,
            // and any other type gives an m3u.
            if (path.equals(site.get("url").getAsString())) {
                return site.get("type").getAsInt() == 0 ? siteConfig(site) : m3u(site);
            }
            for (JsonElement cms : site.has("sites") ? site.getAsJsonArray("sites") : new JsonArray()) {
                if (path.equals(cms.getAsJsonObject().get("api").getAsString())) return search(url);
            }
        }
        File file = new File(staticDir, path);
        if (!file.isFile()) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8")
                .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
    }

    private MockResponse siteConfig(JsonObject site) {
        JsonArray sites = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("sites")) {
            sites.add(absolute(element, "api"));
        }
        return json(single("sites", sites));
    }

    private MockResponse m3u(JsonObject site) {
        StringBuilder text = new StringBuilder("#EXTM3U\n");
        for (JsonElement element : site.getAsJsonArray("channels")) {
            JsonObject channel = absolute(element, "url");
            text.append("#EXTINF:-1,").append(channel.get("name").getAsString()).append('\n')
                    .append(channel.get("url").getAsString()).append('\n');
        }
        return new MockResponse().setHeader("Content-Type", "audio/x-mpegurl; charset=utf-8").setBody(text.toString());
    }

    private MockResponse search(HttpUrl url) {
        String keyword = url.queryParameter("wd");
        JsonArray list = new JsonArray();
        for (JsonElement vod : data.getAsJsonArray("vods")) {
            if (vod.getAsJsonObject().get("vod_name").getAsString().contains(keyword)) {
                list.add(absolute(vod, "vod_pic"));
            }
        }
        return json(single("list", list));
    }

    private JsonObject newUser() {
        int id = nextUserId.getAndIncrement();
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    /** A copy of the object with the relative path at key made absolute with this server's address. */
    private JsonObject absolute(JsonElement element, String key) {
        JsonObject copy = element.getAsJsonObject().deepCopy();
        copy.addProperty(key, api() + copy.get(key).getAsString());
        return copy;
    }

    private static JsonObject single(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private MockResponse ok(JsonElement data) {
        return result(1, "", data);
    }

    private MockResponse fail(String msg) {
        return result(0, msg, null);
    }

    private MockResponse result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return json(result);
    }

    private MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body));
    }

    // ============ 360kan rank ============

    private void startRank() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().commonName(RANK_HOST).addSubjectAlternativeName(RANK_HOST).build();
        HandshakeCertificates certificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        // Pointing javax.net.ssl.trustStore at this file makes the JVM's default trust only this
        // certificate.
        trustStore = File.createTempFile("stub-360kan", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry(RANK_HOST, certificate.certificate());
            store.store(out, STORE_PASSWORD.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // The JDK's TLS classes initialise once per JVM and fail once Robolectric has put
        // Conscrypt first, so they are initialised here; HTTP/1.1 keeps both sides' ALPN out.
        certificates.sslContext().createSSLEngine();
        rank.useHttps(certificates.sslSocketFactory(), true);
        rank.setProtocolNegotiationEnabled(false);
        rank.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // MockWebServer reads CONNECT requests until peek() says UPGRADE_TO_SSL_AT_END.
                if ("CONNECT".equals(request.getMethod())) return new MockResponse();
                HttpUrl url = request.getRequestUrl();
                if (url == null || !"/v1/rank".equals(url.encodedPath())) return new MockResponse().setResponseCode(404);
                // An unknown or missing cat gives an empty list; a missing one looks up the key
                // "null".
                JsonElement list = data.getAsJsonObject("rank").get(String.valueOf(url.queryParameter("cat")));
                return json(single("data", list != null ? list : new JsonArray()));
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        rank.start(InetAddress.getByName("127.0.0.1"), 0);
    }
}
