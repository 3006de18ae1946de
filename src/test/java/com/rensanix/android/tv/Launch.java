/*
 * Drives MainActivity under Robolectric and dumps what each screen renders. startBackend runs
 * before the test: it starts StubServer and publishes its addresses, unless app.api is already
 * set, in which case server stays null and launch sets no proxy. launch lets the app run for a
 * while, builds each activity the app started in turn, then selects the ranking and setting tabs.
 * After each stage, show prints the visible text and the navigation menu and renders the window,
 * with any open dialogs, to a PNG.
 */
package com.rensanix.android.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.catvod.net.OkHttp;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rensanix.android.tv.ui.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import server.StubServer;
import unnamed.AppSettings;

/**
 * Starts the app as a user would: the manifest's App, then MainActivity from the launcher (or a
 * VIEW of -Dlaunch.uri), against the backend stand-in unless -Dapp.api names a backend. Prints
 * what each screen shows and writes target/launch*.png. Not a test: surefire skips the name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private static StubServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (System.getProperty("app.api") != null) return;
        server = StubServer.start();
        // This also points the JDK's javax.net.ssl trust-store properties at the server's
        // certificate store, so it must run before any TLS setup that reads them.
        server.useSystemProperties();
    }

    @Test
    public void launch() throws Exception {
        if (server != null) {
            // The rank API is reached through the proxy setting, as a user sets it in the settings tab.
            AppSettings.putProxy(server.proxy());
            OkHttp.get().setProxy(AppSettings.getProxy());
        }
        String uri = System.getProperty("launch.uri");
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(App.get(), MainActivity.class)).setup().get();
        run(Integer.getInteger("launch.seconds", 15));
        show("launch", main);
        Intent next;
        // Loops until the application's queue of started intents is empty; activities built inside
        // the loop may start more, and the loop shows those too.
        while ((next = shadowOf(App.get()).getNextStartedActivity()) != null) {
            // An intent with no component cannot be mapped to an activity class, so it is only
            // printed.
            if (next.getComponent() == null) {
                System.out.println("== started: " + next);
                continue;
            }
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            run(3);
            show("launch-" + activity.getClass().getSimpleName(), activity);
        }
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        for (int id : new int[]{R.id.ranking, R.id.setting}) {
            if (main.isFinishing()) break;
            navigation.setSelectedItemId(id);
            run(3);
            show("launch-" + main.getResources().getResourceEntryName(id), main);
        }
    }

    /**
     * Each round sleeps 250 ms of real time, so background threads such as network calls can
     * progress, then idles the paused main looper by 250 ms of fake time, so posted callbacks and
     * delays fire. 15 seconds gives 60 rounds.
     */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /**
     * The decor must already be laid out: createBitmap throws on a zero width or height.
     */
    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        if (navigation != null) {
            StringBuilder items = new StringBuilder("  navigation:");
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                MenuItem item = navigation.getMenu().getItem(i);
                // Hidden items are left out, and the checked item gets an asterisk, so a selected
                // item titled X prints as [X*].
                if (item.isVisible()) items.append(" [").append(item.getTitle()).append(item.isChecked() ? "*]" : "]");
            }
            System.out.println(items);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This captures only the activity window; dialogs have windows of their own, so they are
        // painted on top below.
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            View window = dialog.getWindow().getDecorView();
            System.out.println("  dialog:");
            print(window, "    ");
            canvas.save();
            // Centres the dialog over the activity. A 400 px wide dialog on a 1080 px decor is
            // shifted right by (1080 - 400) / 2 = 340 px.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            canvas.clipRect(0, 0, window.getWidth(), window.getHeight());
            canvas.drawColor(Color.WHITE);
            window.draw(canvas);
            canvas.restore();
        }
        // FileOutputStream does not create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view drops its whole subtree; the indent stays the same at every depth,
        // so the output is flat in tree order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
    }
}
