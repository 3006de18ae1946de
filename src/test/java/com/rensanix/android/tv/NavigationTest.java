/*
 * Exercises MainActivity's navigation and intent routing under Robolectric. It covers tab
 * switching and its animation, the order of back presses, SEND and VIEW intents handed on to
 * video, live or search screens, pushes through the app's local HTTP server on port 9978, and
 * releasing resources on destroy. load keeps the activity and its BottomNavigationView in fields
 * for the helpers, and most tests first wait in loaded for backend data. Activities the app starts
 * are caught with started and then built for real with open, so the next screen's views can be
 * checked.
 */
package com.rensanix.android.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.orhanobut.hawk.Hawk;
import com.rensanix.android.tv.db.AppDatabase;
import com.rensanix.android.tv.lvdou.HawkUser;
import com.rensanix.android.tv.lvdou.bean.AdmUser;
import com.rensanix.android.tv.ui.activity.*;
import com.rensanix.android.tv.ui.fragment.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.*;
import unnamed.ProxyContextManager;

public class NavigationTest extends AppTest {

    private MainActivity main;
    private BottomNavigationView nav;

    private void load(Intent intent) {
        main = startMain(intent.setClass(App.get(), MainActivity.class));
        nav = main.findViewById(R.id.navigation);
    }

    private void loaded() {
        load(new Intent());
        // Both conditions depend on data the app fetches, so assertions wait until the live tab is
        // shown and 新闻频道 is the first parsed channel.
        assertTrue(until(() -> nav.getMenu().findItem(R.id.live).isVisible() && "新闻频道".equals(ProxyContextManager.getChannels().get(0)[0])));
    }

    private Intent started(Activity a) {
        // peek leaves the intent queued while polling; getNextStartedActivity then consumes it, so
        // the next call sees the following one.
        assertTrue(until(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // Fails if the app routed to a different screen before the activity is built with that
        // intent.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private ListView live(Intent i) {
        return open(LiveActivity.class, i).findViewById(R.id.list);
    }

    private Class<?> shown() {
        // Returns the first visible fragment, or null if none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f.getClass();
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int get(String q) throws IOException {
        // A fresh client calls the app's local server directly; only the status code is returned,
        // and a refused connection surfaces as IOException.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:9978/action?" + q).build()).execute()) {
            return r.code();
        }
    }

    private Intent view(Intent i) {
        // Redelivers the intent with ACTION_VIEW to the running activity, then returns whatever
        // that activity started in response.
        controller.newIntent(i.setAction(Intent.ACTION_VIEW));
        return started(main);
    }

    private Intent view(String uri) {
        return view(new Intent().setData(Uri.parse(uri)));
    }

    private Uri file(String name, String channel) throws IOException {
        File f = new File(main.getCacheDir(), name);
        // A one-channel playlist: one #EXTINF line carrying the given name, then one stream URL,
        // so that name is the list's first item.
        Files.write(f.toPath(), ("#EXTINF:-1," + channel + "\nhttp://l/1\n").getBytes("UTF-8"));
        return Uri.fromFile(f);
    }

    @Test
    public void tabsSwitchPagesAndLiveListsChannels() {
        loaded();
        ViewGroup ranking = nav.findViewById(R.id.ranking);
        nav.setSelectedItemId(R.id.ranking);
        assertEquals(RankingFragment.class, shown());
        // Selecting ranking animates its tab view and tints its icon; 2100 ms of looper time must
        // clear the tint.
        assertNotNull(ranking.getAnimation());
        ImageView icon = (ImageView) ranking.getChildAt(0);
        assertNotNull(icon.getColorFilter());
        idle(2100);
        assertNull(icon.getColorFilter());
        ranking.clearAnimation();
        // Reselecting the current tab after its animation was cleared must not start the animation
        // again.
        nav.setSelectedItemId(R.id.ranking);
        assertNull(ranking.getAnimation());
        nav.setSelectedItemId(R.id.setting);
        assertEquals(SettingFragment.class, shown());
        // Selection stays on setting; the live tab starts LiveActivity instead of switching the
        // page.
        nav.setSelectedItemId(R.id.live);
        assertEquals(R.id.setting, nav.getSelectedItemId());
        ListView list = live(started(main));
        assertEquals(3, list.getCount());
        assertEquals("体育频道", list.getItemAtPosition(1));
        shadowOf(list).performItemClick(1);
        assertEquals(server.api() + "live/sports.m3u8", started((Activity) list.getContext()).getStringExtra("url"));
        // A long press pins a shortcut whose id is the live tab's title, confirmed by a toast
        // after run(100).
        nav.findViewById(R.id.live).performLongClick();
        run(100);
        assertEquals(main.getString(R.string.nav_live), main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        assertEquals(main.getString(R.string.shortcut_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToSettingThenHomeThenExits() {
        loaded();
        nav.setSelectedItemId(R.id.setting);
        // Pages 3 and 4 are opened with change; back from either returns to SettingFragment, then
        // back again goes home.
        for (int p : new int[]{3, 4}) {
            main.change(p);
            main.onBackPressed();
            assertEquals(SettingFragment.class, shown());
        }
        main.onBackPressed();
        assertEquals(HomeFragment.class, shown());
        nav.setSelectedItemId(R.id.ranking);
        main.onBackPressed();
        assertEquals(R.id.vod, nav.getSelectedItemId());
        assertEquals(HomeFragment.class, shown());
        // The first back on home only shows the exit toast; only the second back finishes the
        // activity.
        main.onBackPressed();
        run(50);
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void intentsOpenVideoLiveOrSearch() throws Exception {
        String url = "http://v.example/a.mp4";
        load(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url));
        assertEquals(url, open(VideoActivity.class, started(main)).<TextView>findViewById(R.id.title).getText().toString());
        assertEquals("本地台", live(view(new Intent().setData(file("a.m3u", "本地台")))).getItemAtPosition(0));
        assertEquals("文本台", live(view(new Intent().setDataAndType(file("b.txt", "文本台"), "text/plain"))).getItemAtPosition(0));
        // cid sets the route: 9 or a non-numeric value gives an intent with a keyword extra, while
        // 1 gives id and key.
        String q = "http://x/?name=星海&id=110&keys=demo_cms&pics=p.png&cid=";
        assertEquals("星海", view(q + 9).getStringExtra("keyword"));
        assertEquals("星海", view(q + "x").getStringExtra("keyword"));
        Intent v = view(q + 1);
        assertEquals("110", v.getStringExtra("id"));
        assertEquals("demo_cms", v.getStringExtra("key"));
        // With site_id at 2 and ranking hidden, opening the detail resets site_id to 1 and later
        // shows ranking again.
        Hawk.put("site_id", 2);
        nav.getMenu().findItem(R.id.ranking).setVisible(false);
        assertEquals("星海", open(VideoActivity.class, view(q + 1)).<TextView>findViewById(R.id.title).getText().toString());
        assertEquals(1, (int) Hawk.get("site_id"));
        assertTrue(until(() -> nav.getMenu().findItem(R.id.ranking).isVisible()));
        assertEquals("http://x/?name=星海", view("http://x/?name=星海").getStringExtra("url"));
    }

    @Test
    public void pushFromLocalServerOpensVideo() throws Exception {
        loaded();
        // play is answered with 404. push returns 200, makes MainActivity start the player with
        // the URL-decoded address, and logs a PUSH event.
        assertEquals(404, get("do=play&url=x"));
        assertEquals(200, get("do=push&url=http%3A%2F%2Fp%2Fv.m3u8"));
        assertEquals("http://p/v.m3u8", started(main).getStringExtra("url"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ServerEvent: PUSH")));
    }

    @Test
    public void configChangeRefreshesNavAndDestroyReleases() throws Exception {
        loaded();
        nav.getMenu().findItem(R.id.ranking).setVisible(false);
        // assertSame shows the activity is kept across the landscape change, while the hidden
        // ranking item is restored.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(main, controller.get());
        assertTrue(until(() -> nav.getMenu().findItem(R.id.ranking).isVisible()));
        assertTrue(until(HawkUser::checkLogin));
        HawkUser.saveUser(AdmUser.objectFromData("{\"code\":1,\"data\":{\"userinfo\":{\"id\":7,\"token\":\"bad\"}}}"));
        SQLiteDatabase db = AppDatabase.get().getReadableDatabase();
        BitmapPool pool = Glide.get(main).getBitmapPool();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(b);
        // Destroy must close the database, empty Glide's pool so the pooled 8x8 bitmap is not
        // handed back, and stop the port-9978 server.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(db.isOpen());
        assertNotSame(b, pool.get(8, 8, Bitmap.Config.ARGB_8888));
        assertThrows(IOException.class, () -> get("do=push&url=x"));
        // 660000 ms of looper time plus run(1000) must bring checkLogin back to true, despite the
        // saved token "bad".
        idle(660000);
        run(1000);
        assertTrue(HawkUser.checkLogin());
    }
}
