package com.rensanix.android.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.catvod.net.OkHttp;
import com.rensanix.android.tv.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;
import unnamed.AppSettings;

/** Runs the app against the backend stand-in, with the rank API behind the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Shared by every test class in the JVM and started only once.
     */
    protected static StubServer server;
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (server == null) server = StubServer.start();
        server.useSystemProperties();
    }

    @Before
    public void useProxy() {
        // Each test begins with the backend up and the rank proxy set in both the settings and the
        // HTTP client.
        server.setDown(false);
        AppSettings.putProxy(server.proxy());
        OkHttp.get().setProxy(AppSettings.getProxy());
    }

    @After
    public void destroy() {
        // An activity left running would carry its posted work into the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity startMain(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /** Lets network answers arrive and main-thread work run, moving the clock by the same span. */
    protected static void run(long millis) {
        // Works in 50 ms steps, so run(300) is six steps.
        for (long t = 0; t < millis; t += 50) step();
    }

    /** Runs until the condition holds (or ten seconds of real time pass); returns the condition. */
    protected static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) step();
        return condition.getAsBoolean();
    }

    /**
     * The real sleep lets background network threads answer; then the main looper clock advances
     * the same 50 ms. 200 steps make ten seconds.
     */
    private static void step() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
