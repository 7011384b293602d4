package com.ixsanix.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.app.IxsanixSplashActivity;
import com.ixsanix.stub.MobileApiServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part for the tests: before each, the device's free storage and the stand-in
 * server on the configured apiEndpoint's port; the main looper; the launcher.
 */
public abstract class Host {
    protected MobileApiServer server;

    @Before
    public void startServer() throws IOException {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // One external storage for all tests, as on a device: the download folder is read once.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external").toAbsolutePath());
        server = new MobileApiServer(URI.create(IxsanixSdk.getApiEndpoint()).getPort());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app from its launcher until the splash closes or shows a dialog. */
    public static IxsanixSplashActivity launch() {
        Dialog before = ShadowDialog.getLatestDialog();
        IxsanixSplashActivity splash = Robolectric.buildActivity(IxsanixSplashActivity.class).setup().get();
        until(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() != before);
        return splash;
    }

    /** The next activity that the app started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
