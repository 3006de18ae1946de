/*
 * Robolectric tests of MainActivity's tabs: home sections filled from the stub's rank data, the
 * empty view and refresh, opening a video and the more list, scroll to top, the ranking tab,
 * settings, and Product's column and ems rules. Expected titles are read from the stub's data
 * file, so the tests follow its content. Helpers look views up on the current main activity, bind
 * RecyclerView rows by hand, read the last started intent and drive the settings edit dialogs.
 */
package com.rensanix.android.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.rensanix.android.tv.R.id.*;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import com.github.catvod.net.OkHttp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.*;
import com.rensanix.android.tv.ui.activity.*;
import com.rensanix.android.tv.ui.fragment.*;
import java.io.FileReader;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.*;

public class HomeScreensTest extends AppTest {

    /**
     * The four grids that must all hold items for filled to return true.
     */
    static final int[] GRIDS = {dramaList, animeList, varietyList, kidsList};
    /**
     * A proxy that refuses connections, used to make every request fail.
     */
    static final String DEAD = "http://127.0.0.1:1";
    MainActivity main;

    static JsonArray rank() throws Exception {
        return JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject().getAsJsonObject("rank").getAsJsonArray("1");
    }

    static String s(JsonArray r, int i, String k) {
        return r.get(i).getAsJsonObject().get(k).getAsString();
    }

    /**
     * Creates and binds a holder outside layout, so any row can be checked even when off screen;
     * view type 0 is used for all rows.
     */
    static View item(RecyclerView r, int i) {
        RecyclerView.Adapter a = r.getAdapter();
        var h = a.createViewHolder(r, 0);
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String t(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    <T extends View> T v(int id) {
        return main.findViewById(id);
    }

    int count(int id) {
        return ((RecyclerView) v(id)).getAdapter().getItemCount();
    }

    boolean filled() {
        for (int id : GRIDS) if (count(id) == 0) return false;
        return true;
    }

    boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    void tab(int id) {
        ((BottomNavigationView) v(navigation)).setSelectedItemId(id);
    }

    Fragment page() {
        // Returns the first visible fragment, or null when none is visible.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    String video() {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
        // Joins the extras in a fixed order so one string compares key, id, name and picture.
        return String.join(" ", i.getStringExtra("key"), i.getStringExtra("id"), i.getStringExtra("name"), i.getStringExtra("pic"));
    }

    void start() {
        main = startMain(new Intent());
    }

    /**
     * The progress bar must show at once with the empty view hidden, then end with the empty view
     * shown only when a failure is expected.
     */
    void refresh(boolean fails) {
        tab(vod);
        v(refreshBtn).performClick();
        assertTrue(shown(progressBar) && !shown(emptyView));
        assertTrue(until(() -> !shown(progressBar) && shown(emptyView) == fails));
    }

    /**
     * Sets a settings row's value through its edit dialog; run(50) lets the saved value take
     * effect.
     */
    void input(int row, String value) {
        tab(setting);
        v(row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(50);
    }

    @Test
    public void homeSections() throws Exception {
        // Home loading costs five AppCache requests, measured as a difference from the count
        // before start.
        long calls = AppCache.get().requestCount();
        start();
        assertTrue(until(() -> !shown(progressBar) && filled()));
        assertEquals(5, AppCache.get().requestCount() - calls);
        JsonArray r = rank();
        // Twelve recommended rows in rank order, each remark built from the comment plus a fixed
        // suffix.
        assertEquals(12, count(recommendList));
        for (int i = 0; i < 12; i++) {
            View it = item(v(recommendList), i);
            assertEquals(s(r, i, "title"), text(it, name));
            assertEquals(s(r, i, "comment") + " - 来自360kan", text(it, remarks));
        }
        // 2 rows x 3 columns
        for (int id : GRIDS) assertEquals(6, count(id));
    }

    @Test
    public void emptyViewThenRefresh() {
        // With the proxy dead, loading ends on the empty view, and 2.5 s later the recommend and
        // kids lists are still empty.
        OkHttp.get().setProxy(DEAD);
        start();
        assertTrue(until(() -> shown(emptyView) && !shown(progressBar)));
        run(2500);
        assertEquals(0, count(recommendList) + count(kidsList));
        OkHttp.get().setProxy(server.proxy());
        // With size setting 1 each grid holds 8 items instead of 6.
        AppSettings.putSize(1);
        refresh(false);
        assertTrue(until(this::filled));
        for (int id : GRIDS) assertEquals(8, count(id));
    }

    @Test
    public void moreItemScrollBack() {
        start();
        // Waits for the home site so the refresh below loads from it.
        assertTrue(until(() -> VodConfig.get().getHome() != null));
        refresh(false);
        item(v(recommendList), 0).performClick();
        assertEquals("demo_cms c1e01 山河长歌 //img.example.com/rank/1/01.jpg", video());
        // More on the drama section opens CollectActivity with the section title as keyword, which
        // lists three results.
        v(dramaMore).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CollectActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("剧集推荐", i.getStringExtra("keyword"));
        var c = Robolectric.buildActivity(CollectActivity.class, i).setup();
        RecyclerView l = c.get().findViewById(list);
        assertTrue(until(() -> l.getAdapter().getItemCount() == 3));
        c.pause().stop().destroy();
        View sv = v(scrollView);
        // Scrolling 600 px shows the top button; clicking it hides the button and scrolls back
        // smoothly, so computeScroll is driven until the offset reaches 0.
        sv.scrollTo(0, 600);
        assertTrue(shown(top));
        v(top).performClick();
        assertFalse(shown(top));
        assertTrue(until(() -> {
            sv.computeScroll();
            return sv.getScrollY() == 0;
        }));
    }

    @Test
    public void rankingTab() throws Exception {
        start();
        tab(ranking);
        RecyclerView l = v(list);
        JsonArray r = rank();
        assertTrue(until(() -> l.getAdapter().getItemCount() == r.size()));
        for (int i = 0; i < r.size(); i++) assertEquals(s(r, i, "title"), text(item(l, i), name));
        // Index 14 opens the fifteenth ranking entry.
        item(l, 14).performClick();
        assertEquals("demo_cms c1e15 " + s(r, 14, "title") + " " + s(r, 14, "cover"), video());
    }

    @Test
    public void settingsTab() {
        start();
        tab(setting);
        v(player).performClick();
        assertTrue(page() instanceof SettingPlayerFragment);
        main.onBackPressed();
        v(custom).performClick();
        assertTrue(page() instanceof SettingCustomFragment);
        // the large style
        ((RadioGroup) v(styles)).getChildAt(1).performClick();
        main.onBackPressed();
        // Each click raises the size by one: the first shows 3, and two more wrap it to 0, which
        // the final check uses.
        v(size).performClick();
        assertEquals("显示大小：3", t(size));
        v(size).performClick();
        v(size).performClick();
        // The dead proxy makes the next refresh end on the empty view.
        input(proxy, DEAD);
        assertEquals("代理：" + DEAD, t(proxy));
        refresh(true);
        controller.pause().stop().destroy();
        // A new start applies the saved size and large style to the grids.
        start();
        // size 0: 5 columns, large: one fewer
        assertEquals(4, ((GridLayoutManager) ((RecyclerView) v(dramaList)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void productColumnsAndEms() {
        // With size 4, default qualifiers give 1 column and 16 ems, landscape 3 columns, a 600dp
        // portrait screen 2 and a 600dp landscape screen 4 columns with 25 ems.
        AppSettings.putSize(4);
        App a = App.get();
        assertEquals(1, Product.getColumn(a));
        assertEquals(16, Product.getEms());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(3, Product.getColumn(a));
        RuntimeEnvironment.setQualifiers("sw600dp-w600dp-h960dp-port");
        assertEquals(2, Product.getColumn(a));
        RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land");
        assertEquals(4, Product.getColumn(a));
        assertEquals(25, Product.getEms());
    }
}
