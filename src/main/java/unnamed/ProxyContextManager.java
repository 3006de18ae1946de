package unnamed;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.bean.VodSite;
import com.rensanix.android.tv.impl.Callback;
import com.rensanix.android.tv.lvdou.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ProxyContextManager {

    private static final ProxyContextManager INSTANCE = new ProxyContextManager();

    /**
     * Empty until the first successful load. openSite replaces it and never changes it in place.
     * volatile lets a reader on another thread see the new list as soon as it is assigned.
     */
    private static volatile List<String[]> channels = new ArrayList<>();

    /**
     * Created on the first getServer call under the instance lock. It starts listening only after
     * startServer.
     */
    private Server server;

    public static ProxyContextManager get() {
        return INSTANCE;
    }

    public static ProxyContextManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return App.get().getBaseContext();
    }

    public synchronized Server getServer() {
        if (server == null) server = new Server();
        return server;
    }

    public synchronized void release() {
        // Stops the server if one was created; before any getServer call this does nothing.
        if (server != null) server.stop();
    }

    /**
     * Off the main thread: reads the .m3u at the site's url (http(s), or file:) and keeps its
     * channels. The callback runs on the main thread.
     */
    public static void openSite(VodSite site, Callback callback) {
        App.execute(() -> {
            try {
                // On failure the assignment never happens, so the previous list stays.
                channels = read(site.getUrl());
                App.post(callback::success);
            } catch (Exception e) {
                // The message is the prefix followed by the exception text, such as "HTTP 404"
                // from read.
                App.post(() -> callback.error("直播加载失败：" + e.getMessage()));
            }
        });
    }

    public static boolean isLiveAvailable() {
        return !channels.isEmpty();
    }

    /**
     * The channels of the opened live site, each {name, url}, in file order.
     */
    public static List<String[]> getChannels() {
        return channels;
    }

    /**
     * Chooses the source by prefix. A file: URL is read as a local UTF-8 file; anything else is a
     * blocking request through Utils.client(), which is why openSite calls this off the main
     * thread.
     */
    private static List<String[]> read(String url) throws IOException {
        if (url.startsWith("file:")) {
            // "file:/" + "/sdcard/a.m3u" gives "file://sdcard/a.m3u": the rest is read as a path,
            // and File folds the repeated slashes into one.
            try (Reader reader = new InputStreamReader(new FileInputStream(new File(url.substring(5))), StandardCharsets.UTF_8)) {
                return parse(reader);
            }
        }
        try (Response response = Utils.client().newCall(new Request.Builder().url(url).build()).execute()) {
            // A reply that is not 2xx becomes an IOException carrying its status code, so openSite
            // reports it.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // charStream decodes using the response's declared charset, or UTF-8 when none is
            // given.
            return parse(response.body().charStream());
        }
    }

    /**
     * Pairs each #EXTINF line with the next line that is neither blank nor a comment, taking that
     * line as the URL. The name is the text after the last comma, so "#EXTINF:-1
     * group-title="a",News" gives "News". A URL line with no pending name is skipped, and a second
     * #EXTINF before any URL replaces the first name.
     */
    private static List<String[]> parse(Reader reader) throws IOException {
        List<String[]> list = new ArrayList<>();
        BufferedReader lines = new BufferedReader(reader);
        String name = null;
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                name = line.substring(line.lastIndexOf(',') + 1).trim();
            } else if (name != null && !line.isEmpty() && !line.startsWith("#")) {
                list.add(new String[]{name, line});
                // Cleared so that a later URL line without its own #EXTINF is not paired with this
                // name.
                name = null;
            }
        }
        return list;
    }

    /**
     * The local server: GET /action?do=push&url=X posts ServerEvent(PUSH, X) on EventBus.
     */
    public static class Server extends NanoHTTPD {

        public Server() {
            // Bound to loopback only, so only processes on this device can connect.
            super("127.0.0.1", 9978);
        }

        public void startServer() {
            // A second start on a running server is skipped.
            if (isAlive()) return;
            try {
                // The true flag makes NanoHTTPD's listener a daemon thread, so it does not keep
                // the process's JVM alive.
                start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                // A start failure, such as port 9978 already in use, is only logged, and the
                // server stays stopped.
                Logger.e("本地服务启动失败：" + e.getMessage());
            }
        }

        @Override
        public Response serve(IHTTPSession session) {
            Map<String, String> params = session.getParms();
            // Matches only the exact path with do=push. A missing url parameter is posted as null.
            if ("/action".equals(session.getUri()) && "push".equals(params.get("do"))) {
                EventBus.getDefault().post(new ServerEvent(ServerEvent.ServerEventType.PUSH, params.get("url")));
                return newFixedLengthResponse("ok");
            }
            // Any other request gets a plain-text 404.
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}
