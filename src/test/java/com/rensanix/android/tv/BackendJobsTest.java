/*
 * Robolectric tests of the network jobs MainActivity starts: picking a working backend line, the
 * config error dialog, auto login and the periodic user check, the site list and custom tab,
 * update notes and the downloaded splash image. Most talk to the shared stub server; via instead
 * points adm_url at a MockWebServer that answers one path with a chosen body, counts those hits
 * and redirects every other request to the stub. start relaunches MainActivity, and ok waits on a
 * condition while pumping real time and the main looper together.
 */
package com.rensanix.android.tv;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orhanobut.hawk.Hawk;
import com.rensanix.android.tv.lvdou.HawkUser;
import com.rensanix.android.tv.ui.activity.*;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;
import unnamed.*;

public class BackendJobsTest extends AppTest {

    /**
     * AD and LOGIN are paths given to via; BOX is the config error dialog's message.
     */
    static final String AD = "api/advertisement/list", LOGIN = "api/user/autologin", BOX = "配置加载失败，请检查网络后重试";
    static final AtomicInteger hits = new AtomicInteger();
    static final MockWebServer mock = new MockWebServer();
    static String path, body;

    static {
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Any other path gets a 307 to the same path on the stub server, so only the
                // chosen endpoint is replaced while the rest of startup proceeds.
                if (!r.getPath().startsWith("/" + path)) return new MockResponse().setResponseCode(307).setHeader("Location", server.api() + r.getPath().substring(1));
                hits.incrementAndGet();
                return new MockResponse().setBody(body);
            }
        });
    }

    @Test
    public void startUp() throws Exception {
        // With a dead line first and the stub second, line testing reaches 2 of 2, adopts the stub
        // as adm_url and drops the dead line from app_urls.
        Hawk.put("app_urls", Arrays.asList(dead(), server.api()));
        MainActivity m = start();
        ok(() -> text(m.findViewById(R.id.speed)).equals("正在测试线路 2/2") && server.api().equals(Hawk.get("adm_url")));
        assertEquals(Arrays.asList(server.api()), Hawk.get("app_urls"));
        // The splash stays about five seconds: shown at 4.9 s of fake time, gone by 5.1 s.
        idle(4900);
        assertTrue(m.findViewById(R.id.splash).isShown());
        idle(200);
        assertFalse(m.findViewById(R.id.splash).isShown());
        // The notice dialog comes next, then the live and custom tabs; the custom tab's title and
        // page come from the stub's answer and it opens in WebActivity.
        dialog("欢迎使用！这是测试后台的公告。");
        ok(() -> item(m, R.id.live).isVisible() && item(m, R.id.custom_nav).isVisible());
        assertEquals("活动", item(m, R.id.custom_nav).getTitle());
        assertEquals(server.api() + "h5/activity.html", open(m));
    }

    @Test
    public void configErrorRetryAndClose() throws Exception {
        // With every line dead, retrying while still down shows the dialog again, reports the line
        // failure and removes both stored line keys.
        server.setDown(true);
        Hawk.put("adm_url", dead());
        Hawk.put("app_urls", Arrays.asList(dead()));
        MainActivity m = start();
        click(BOX, BUTTON_POSITIVE);
        dialog(BOX);
        assertEquals("线路连接失败，请检查网络", text(m.findViewById(R.id.speed)));
        assertFalse(Hawk.contains("adm_url") || Hawk.contains("app_urls"));
        // Retry after the stub is back finds it as adm_url even though app_urls was removed.
        server.setDown(false);
        click(BOX, BUTTON_POSITIVE);
        ok(() -> server.api().equals(Hawk.get("adm_url")));
        server.setDown(true);
        m = start();
        // Choosing the negative button finishes the activity.
        click(BOX, BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
    }

    @Test
    public void customConfigAndUser() {
        // A fixed android_id drives auto login; the new user's id shows up in the register event
        // and the custom config is saved.
        Settings.Secure.putString(App.get().getContentResolver(), "android_id", "dev-a");
        start();
        ok(() -> user() > 0);
        assertTrue(Hawk.<String>get("custom").contains("share_text"));
        int id = user();
        String token = HawkUser.getUser().getData().getUserinfo().getToken();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.contains("register {user_id=" + id + ",")));
        // TaskScheduler: every ten minutes
        saveUser("bad");
        idle(600_000);
        ok(() -> user() == 0);
        // Starting with the good token brings the same user back and leaves the stored custom
        // value as set.
        Hawk.put("custom", "{}");
        saveUser(token);
        start();
        ok(() -> user() == id);
        assertEquals("{}", Hawk.get("custom"));
        // Once MainActivity is destroyed no check runs, so the stored user with id 99 and a bad
        // token is kept after ten minutes.
        controller.pause().stop().destroy();
        controller = null;
        saveUser("bad");
        idle(600_000);
        run(300);
        assertEquals(99, user());
        // another device id
        Hawk.put("device_id", "dev-b");
        start();
        ok(() -> user() == id);
        assertEquals("dev-a", Hawk.get("device_id"));
        saveUser("bad");
        start();
        ok(() -> user() == 0);
        // A device-limit refusal is requested once and not repeated within 500 ms.
        via(LOGIN, "{\"code\":0,\"msg\":\"设备登陆数量超过上限\"}");
        start();
        ok(() -> hits.get() > 0);
        run(500);
        assertEquals(1, hits.get());
        // A busy refusal is requested exactly twice, one retry and no more.
        via(LOGIN, "{\"code\":0,\"msg\":\"busy\"}");
        start();
        ok(() -> hits.get() == 2);
        run(500);
        assertEquals(2, hits.get());
    }

    @Test
    public void failedSitesAndCustomTabs() {
        // A code-0 site list shows the backend's msg as a toast and empties ConfigCache.
        ConfigCache.put("x", "y");
        via("api/site/list", "{\"code\":0,\"msg\":\"down\"}");
        start();
        ok(() -> "down".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ConfigCache.get("x"));
        // A one-item ad list shows the custom tab, which opens that item's url.
        via(AD, "{\"code\":1,\"data\":[{\"title\":\"a\",\"url\":\"https://example.com/a\"}]}");
        MainActivity m = start();
        ok(() -> item(m, R.id.custom_nav).isVisible());
        assertEquals("https://example.com/a", open(m));
        // An empty list and a failed answer both leave the custom tab hidden; run lets the answer
        // arrive before the check.
        for (String b : new String[]{"{\"code\":1,\"data\":[]}", "{\"code\":0}"}) {
            via(AD, b);
            MainActivity e = start();
            ok(() -> hits.get() > 0);
            run(300);
            assertFalse(item(e, R.id.custom_nav).isVisible());
        }
    }

    @Test
    public void update() {
        // Waits for the stub's version to be stored; version_code 1 gives no dialog, while the
        // stub's own version shows the update notes.
        ok(() -> Hawk.contains("version"));
        String version = Hawk.get("version");
        Hawk.put("version", "{\"version_code\":1}");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        Hawk.put("version", version);
        start();
        dialog("1. 修复已知问题\n2. 优化播放体验");
    }

    @Test
    public void splash() throws Exception {
        // A three-byte cache file is not a usable image, so the bundled splash shows; that start
        // downloads the real image and the next start uses it.
        File file = ImageCache.getCacheFile(8888);
        Files.write(file.toPath(), new byte[3]);
        assertFalse(orange(start()));
        ok(() -> file.length() > 3);
        assertTrue(orange(start()));
    }

    MainActivity start() {
        // Destroys the previous activity first so only one MainActivity runs jobs.
        if (controller != null) controller.pause().stop().destroy();
        return startMain(new Intent());
    }

    // the backend via the mock: b on path p
    static void via(String p, String b) {
        // Resets hits so counts start from this setup; adm_url sends startup requests to the mock.
        path = p;
        body = b;
        hits.set(0);
        Hawk.put("adm_url", mock.url("/").toString());
    }

    static String dead() throws Exception {
        // Takes a free port and closes it at once, so connections to the returned url are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    static void ok(BooleanSupplier c) { assertTrue(until(c)); }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static AlertDialog dialog(String msg) {
        // Waits until the latest dialog is showing with exactly this message.
        ok(() -> {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && msg.equals(text(d.findViewById(android.R.id.message)));
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(String msg, int button) {
        dialog(msg).getButton(button).performClick();
        // idle(0) runs whatever the click posted.
        idle(0);
    }

    static MenuItem item(MainActivity m, int id) { return ((BottomNavigationView) m.findViewById(R.id.navigation)).getMenu().findItem(id); }

    static String open(MainActivity m) {
        m.onNavigationItemSelected(item(m, R.id.custom_nav));
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /**
     * Stores a logged-in user with id 99 and the given token; the tests use "bad" as a token the
     * backend refuses.
     */
    static void saveUser(String token) { Hawk.put("user", "{\"data\":{\"userinfo\":{\"id\":99,\"token\":\"" + token + "\"}}}"); }

    /**
     * 0 stands for logged out.
     */
    static int user() { return HawkUser.checkLogin() ? HawkUser.getUser().getData().getUserinfo().getId() : 0; }

    // downloaded: orange foot; bundled: blue
    static boolean orange(MainActivity m) {
        Bitmap b = ((BitmapDrawable) m.findViewById(R.id.splash).getBackground()).getBitmap();
        // Samples a pixel four in from the left and bottom edges; more red than blue counts as
        // orange.
        int p = b.getPixel(4, b.getHeight() - 5);
        return Color.red(p) > Color.blue(p);
    }
}
