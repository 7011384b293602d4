/*
 * Runs the whole start in one loop with a 20-second limit. Each pass checks for a showing alert
 * dialog, then for a newly started intent, then whether the current activity is finishing.
 * Otherwise it idles the main looper briefly and tries again. Intents with a component are built
 * as the next current activity. The run ends at a dialog, at an intent with no component, at a
 * Unity player activity, at a closed activity (printing the error logs) or at the time limit.
 */
package com.ixsanix.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ixsanix.game.sdk.app.IxsanixSplashActivity;
import com.ixsanix.unity.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, not a test: starts the stand-in server and launches the app from its
 * launcher activity, with Robolectric as the host. It lets the main looper run, starts each activity
 * that the app asks for, and prints where the app went. The server's values come from -Dmaintenance=message,
 * -DversionCode=86 and -DforceUpdate=true; -Doffline=true starts with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends Host {
    @Test
    public void start() throws Exception {
        // The mere presence of -Dmaintenance turns maintenance on; its value is the message, empty
        // when absent.
        server.maintenance = System.getProperty("maintenance") != null;
        server.maintenanceMessage = System.getProperty("maintenance", "");
        // The server offers version 85 unless -DversionCode says otherwise.
        server.versionCode = Integer.getInteger("versionCode", 85);
        server.forceUpdate = Boolean.getBoolean("forceUpdate");
        if (Boolean.getBoolean("offline")) {
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        run();
    }

    private static void run() throws Exception {
        Activity current = Robolectric.buildActivity(IxsanixSplashActivity.class).setup().get();
        System.out.println("started " + current.getClass().getName());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                // Prints the title, plus the message when there is one, then stops, since a dialog
                // needs a user's answer.
                CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
                System.out.println("dialog shown: " + shadowOf((AlertDialog) dialog).getTitle()
                        + (TextUtils.isEmpty(message) ? "" : ": " + message));
                return;
            }
            Intent next = next();
            // An intent with no component, such as the installer's ACTION_VIEW, leaves the app, so
            // its action and data are printed and the run ends.
            if (next != null && next.getComponent() == null) {
                System.out.println("started " + next.getAction() + " " + next.getData());
                return;
            } else if (next != null) {
                // Built with the very intent the app sent, so its extras arrive as on a device.
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("started " + current.getClass().getName());
                // Reaching the Unity player means the start got through.
                if (current instanceof UnityPlayerActivity) {
                    return;
                }
            } else if (current.isFinishing()) {
                System.out.println("closed " + current.getClass().getName());
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.type == Log.ERROR) {
                        System.out.println("error: " + item.msg);
                    }
                }
                return;
            }
            // Idling runs the work posted to the main looper; the short sleep gives other threads
            // time before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        System.out.println("still at " + current.getClass().getName());
    }
}
