/*
 * Robolectric tests of App-wide rules: config value tiers, analytics events, the
 * App.getNativeApiAddress check, the crash handler filter, package-name, proxy and VPN checks that
 * kill the process, current-activity tracking and a pre-draw listener. restart stands for a new
 * process start, building a fresh App over the same storage with a package name the test can
 * change through pkg. The helpers read Robolectric's shadow log, toasts and killed-process records
 * and move the main looper's fake clock, so delayed posts can be checked right before and at their
 * due time.
 */
package com.rensanix.android.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.os.*;
import android.view.View;

import com.efs.sdk.pa.a.b;
import com.efs.sdk.pa.a.b$a_2$1;
import com.rensanix.android.tv.lvdou.HawkAdm;
import com.rensanix.android.tv.ui.activity.MainActivity;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

public class AppRulesTest extends AppTest {

    /**
     * A one-element array so the anonymous ContextWrapper in restart reads the current value on
     * every call; security changes it after the App was built.
     */
    final String[] pkg = {BuildConfig.APPLICATION_ID};

    @After
    public void restore() {
        // Resets the system properties to the stub server's values and clears http.proxyHost, both
        // of which apiAddress and security change.
        server.useSystemProperties();
        System.clearProperty("http.proxyHost");
    }

    // The next start: a new App on the same storage.
    App restart() {
        App app = new App();
        // Wraps the shared application's base context, so the new App sees the same preferences
        // and files as the previous one while getPackageName follows pkg.
        app.attachBaseContext(new ContextWrapper(RuntimeEnvironment.getApplication().getBaseContext()) {
            public String getPackageName() {
                return pkg[0];
            }
        });
        app.onCreate();
        return app;
    }

    static long logs(String text) {
        // Counts matching lines instead of testing presence, so tests can assert an event was
        // logged exactly once; the prefix match lets a trailing space pin the arguments.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith(text)).count();
    }

    static void idle(long ms) {
        // Moves only the main looper's fake clock, running due posts without real sleeping or
        // waiting for network threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean killed() {
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void configTiers() throws Exception {
        // Lookup order checked: the text file on external storage, then the app_config
        // preferences, then the built-in value, then the caller's default; values are trimmed and
        // a blank value at any tier counts as absent, as app_id " " and the blank file line show.
        File f = new File("/sdcard/mobile_config/app_mark.txt");
        f.getParentFile().mkdirs();
        try {
            assertEquals("10004", App.getConfig("app_id", "d"));
            assertEquals("d", App.getConfig("app_key", "d"));
            App.get().getSharedPreferences("app_config", 0).edit().putString("app_mark", " p ").putString("app_id", " ").commit();
            assertEquals("p", App.getAppMark());
            assertEquals("10004", App.getAppId());
            Files.write(f.toPath(), " e \n".getBytes());
            assertEquals("e", App.getAppMark());
            Files.write(f.toPath(), " \n".getBytes());
            assertEquals("p", App.getAppMark());
        } finally {
            f.delete();
            // Each directory delete only succeeds when that directory is empty, so other content
            // under them is left alone.
            f.getParentFile().delete();
            f.getParentFile().getParentFile().delete();
        }
    }

    @Test
    public void remoteConfigAndEvents() {
        startMain(new Intent());
        // home_launch is logged during activity setup, while the site config and register event
        // arrive over the network, so until keeps pumping for them.
        assertEquals(1, logs("onEvent home_launch"));
        assertTrue(until(() -> HawkAdm.getSiteConfig() != null && logs("onEvent register") == 1));
        // A restart after the site config was saved lets setRemoteConfig's posted work copy the
        // analytics key and channel into app_config; idle(10) runs it, and getAppInfo then reports
        // them next to the built-in values.
        restart();
        idle(10);
        assertEquals("{\"app_id\":\"10004\",\"app_key\":\"\",\"app_api\":\"" + server.api() + "\",\"umeng_key\":\"stub-umeng-key\",\"app_mark\":\"mobile-box-ui-9\",\"umeng_channel\":\"stub\"}", App.getAppInfo());
        ShadowLog.clear();
        // The log is cleared so the count covers only this start, which must initialise analytics
        // from the stored key and channel.
        restart();
        assertEquals(1, logs("init stub-umeng-key stub "));
    }

    @Test
    public void analytics() {
        // A fresh install has no analytics key, so no init is logged, yet new_user is still
        // reported once.
        assertEquals(0, logs("init "));
        assertEquals(1, logs("onEvent new_user"));
        // app_start comes exactly three seconds of fake time after start: none at 2900 ms, one at
        // 3000 ms.
        idle(2900);
        assertEquals(0, logs("onEvent app_start"));
        idle(100);
        assertEquals(1, logs("onEvent app_start"));
        App.get().getSharedPreferences("app_config", 0).edit().putString("umeng_key", "k").commit();
        restart();
        // A key in app_config preferences is enough for init on the next start; the empty channel
        // leaves two spaces in the log line, and new_user stays at one because the first-launch
        // flag survives the restart.
        assertEquals(1, logs("init k  "));
        assertEquals(1, logs("onEvent new_user"));
    }

    @Test
    public void apiAddress() {
        String bad = "API地址格式不正确";
        // Pairs of app.api value and expected toast text, stepped two at a time: an error value
        // and an empty value each have their own message, and both addresses are rejected with the
        // format message; every case returns an empty string.
        String[] cases = {"ERROR: x", "API地址获取失败，请检查网络连接", "", "API地址获取失败，请重启应用", "http://a.b", bad, "https://a.b/", bad};
        for (int i = 0; i < 8; i += 2) {
            ShadowToast.reset();
            System.setProperty("app.api", cases[i]);
            assertEquals("", App.getNativeApiAddress());
            assertEquals(cases[i + 1], toast());
        }
        ShadowToast.reset();
        server.useSystemProperties();
        assertEquals(server.api(), App.getNativeApiAddress());
        // Once a good address was read, an error value set later is only noticed by a recheck
        // thirty seconds on: no toast at 29.9 s, one at 30 s.
        System.setProperty("app.api", "ERROR: x");
        idle(29900);
        assertEquals(0, ShadowToast.shownToastCount());
        idle(100);
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowToast.reset();
        // A restart while the error value is still set gives two toasts.
        restart();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void crashFilter() {
        var seen = new ArrayList<Throwable>();
        var old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            restart();
            // outside's stack holds only a frame in a java. class; inside keeps the test's own
            // stack.
            Throwable outside = new NullPointerException(), inside = new NullPointerException(), other = new Error();
            outside.setStackTrace(new StackTraceElement[]{new StackTraceElement("java.X", "x", null, 1)});
            // From a background thread, outside is swallowed while inside and the Error reach the
            // previous handler; from the main looper's thread even outside is passed on, giving
            // the expected order.
            for (Throwable e : List.of(outside, inside, other)) Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), e);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), outside);
            assertEquals(List.of(inside, other, outside), seen);
        } finally {
            // Restores the runner's handler so the one restart installed does not outlive the
            // test.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void security() {
        restart();
        // The package name changes after startup; a check fifteen seconds of fake time later kills
        // the process, not before.
        pkg[0] = "com.other";
        idle(14900);
        assertFalse(killed());
        idle(100);
        assertTrue(killed());
        ShadowProcess.clearKilledProcesses();
        // Starting under the wrong name kills the process at once and shows the security toast.
        restart();
        assertTrue(killed());
        assertEquals("安全检查失败，应用将退出", toast());
        ShadowProcess.clearKilledProcesses();
        // A proxy host in the system properties makes MainActivity finish and kill the process
        // right after start, with the security_vpn toast.
        System.setProperty("http.proxyHost", "127.0.0.1");
        MainActivity main = startMain(new Intent());
        idle(10);
        assertTrue(main.isFinishing() && killed());
        assertEquals(main.getString(R.string.security_vpn), toast());
    }

    @Test
    public void vpnOnIntent() {
        MainActivity main = startMain(new Intent());
        assertFalse(main.isFinishing() || killed());
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // A VPN transport added to the active network after start is caught when the activity
        // receives a new intent.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        controller.newIntent(new Intent());
        assertTrue(main.isFinishing() && killed());
    }

    @Test
    public void currentActivity() {
        controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity m = controller.get();
        Runnable[] steps = {controller::create, controller::start, controller::resume, controller::pause, controller::stop, controller::destroy};
        // Steps create, start and resume begin with no tracked activity and must set m; pause,
        // stop and destroy begin with m and must clear it, so each lifecycle step is checked
        // alone.
        for (int i = 0; i < 6; i++) {
            App.setActivity(App.get(), i < 3 ? null : m);
            steps[i].run();
            assertSame(i < 3 ? m : null, App.activity());
        }
        // Cleared so AppTest.destroy does not run pause, stop and destroy again on the destroyed
        // activity.
        controller = null;
    }

    @Test
    public void frameCounter() {
        View view = startMain(new Intent()).getWindow().getDecorView();
        b.a_2 owner = new b.a_2();
        // Attaches the listener to MainActivity's decor view and checks owner.b after exactly one
        // pre-draw dispatch.
        view.getViewTreeObserver().addOnPreDrawListener(new b$a_2$1(owner));
        view.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, owner.b);
    }
}
