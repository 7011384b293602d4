/*
 * Drives the app's start-up through the splash activity against the local server that Host starts
 * before each test. It covers the first sign-in, a later start that reuses the stored token, and
 * the offline, maintenance, unreachable-server and refused-token paths. It also checks the SDK
 * settings and the domain lookups. Each start test launches the splash with Host.launch and reads
 * Host.next to see which activity the app asked for. It then checks the requests the server
 * recorded, the stored settings, the dialog shown or the error log.
 */
package com.ixsanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import com.galratix.ixsanix.en.legeclo.R;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.IxsanixSdkSetting;
import com.ixsanix.game.sdk.app.IxsanixSplashActivity;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.exception.IxsanixSdkInitializationException;
import com.ixsanix.game.sdk.util.IxsanixUtil;
import com.ixsanix.lib.auth.entity.UserInfo;
import com.ixsanix.lib.util.LibUtil;
import com.ixsanix.test.Host;
import com.ixsanix.unity.UnityPlayerNativeActivity;
import com.ixsanix.unity.UnityPlayerProxyActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Scans every entry ShadowLog has collected and reports whether any error-level message
     * contains the text. It matches a substring, so a longer message that embeds the text also
     * counts.
     */
    private boolean errorLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.ERROR && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartSignsInAndReachesThePlayerThenTheNextStartUsesTheStoredToken() {
        // The first launch finishes the splash once sign-in completes and hands off to the proxy
        // activity.
        assertTrue(launch().isFinishing());
        Intent proxy = next();
        assertEquals(UnityPlayerProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // Index 1 is the second request the server recorded in this test; the first request is not
        // asserted.
        assertEquals("POST /v1/auth/device", server.requests.get(1));
        // Kept for the second start, where the user id must stay the same while the session id
        // must change.
        String userId = IxsanixSdkCore.getSettings().getUserId();
        String sessionId = IxsanixSdkCore.getSettings().getSessionId();
        // A fresh UserInfo reads what was stored on the device, so this proves the signed-in user
        // was persisted for the next launch.
        assertEquals(userId, new UserInfo(context).getUserId());

        // The proxy activity also finishes itself once it has asked for the native player.
        assertTrue(Robolectric.buildActivity(UnityPlayerProxyActivity.class, proxy).setup().get().isFinishing());
        Intent player = next();
        assertEquals(UnityPlayerNativeActivity.class.getName(), player.getComponent().getClassName());
        // Setting up the native player must register that same instance as
        // UnityPlayer.currentActivity.
        assertSame(Robolectric.buildActivity(UnityPlayerNativeActivity.class, player).setup().get(),
                UnityPlayer.currentActivity);

        // Second launch in the same test: the stored token is still there, so the app refreshes
        // instead of registering the device again. With the first start's requests ahead of it in
        // the list, index 3 is expected to be the refresh call.
        launch();
        assertEquals(UnityPlayerProxyActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("POST /v1/auth/refresh", server.requests.get(3));
        assertEquals(userId, IxsanixSdkCore.getSettings().getUserId());
        // The refresh keeps the user but must yield a different session id.
        assertNotEquals(sessionId, IxsanixSdkCore.getSettings().getSessionId());
    }

    @Test
    public void offlineStartShowsTheNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline to the splash.
        shadowOf(manager).setActiveNetworkInfo(null);
        Robolectric.buildActivity(IxsanixSplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.server_network_dialog_title), shadowOf(dialog).getTitle());
        // The empty list shows that the network check stops the start before any request is sent.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void maintenanceShowsTheServersMessageOrTheDefault() {
        server.maintenance = true;
        // A non-empty maintenance message from the server is shown in the dialog as it stands.
        server.maintenanceMessage = "Back at 10:00";
        launch();
        assertEquals("Back at 10:00", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With an empty message, the app falls back to its own maintenance_message string.
        server.maintenanceMessage = "";
        launch();
        assertEquals(context.getString(R.string.maintenance_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Neither maintenance launch started an activity; the dialog halts the start.
        assertNull(next());
    }

    @Test
    public void unreachableServerClosesTheSplashWithTheErrorLogged() {
        // With the server stopped, endpoint setup fails; the splash still finishes, and the
        // error_msg_endpoint_initialize text is logged.
        server.stop();
        assertTrue(launch().isFinishing());
        assertNull(next());
        assertTrue(errorLogged(context.getString(R.string.error_msg_endpoint_initialize)));
    }

    @Test
    public void refusedRefreshTokenClosesTheSplashAndDropsTheToken() {
        SharedPreferences pref = context.getSharedPreferences(UserInfo.PREF_NAME, Context.MODE_PRIVATE);
        // Seeds a refresh token the server does not know, so the start attempts a refresh, which
        // is refused with 401. commit writes synchronously, so the launch reads the token.
        pref.edit().putString("refreshToken", "unknown").commit();
        assertTrue(launch().isFinishing());
        assertNull(next());
        assertTrue(errorLogged("401"));
        // After the refusal the token is removed, so the next start does not offer it again.
        assertFalse(pref.contains("refreshToken"));
    }

    @Test
    public void settingNamesMissingKeysDefaultsToReleaseAndSwitchesTheDebugLog() {
        // Only gameName and mainActivity are set, so construction must throw, and the message
        // names appId.
        Map<String, String> arguments = new HashMap<>();
        arguments.put("gameName", "g");
        arguments.put("mainActivity", "m");
        try {
            new IxsanixSdkSetting(arguments);
            throw new AssertionError("no exception");
        } catch (IxsanixSdkInitializationException e) {
            assertTrue(e.getMessage().startsWith("appId"));
        }
        arguments.put("appId", "a");
        // With no environment key, the setting defaults to release, and in release the SDK's Log.d
        // writes nothing.
        assertEquals("release", new IxsanixSdkSetting(arguments).getEnvironment());
        com.ixsanix.game.sdk.util.Log.d("release line");

        arguments.put("environment", "develop");
        // Building a setting with environment develop turns the SDK debug log on. Only the second
        // line therefore reaches the Ixsanix tag, as the joined text shows.
        new IxsanixSdkSetting(arguments);
        com.ixsanix.game.sdk.util.Log.d("develop line");
        StringBuilder debug = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type == Log.DEBUG && item.tag.equals("Ixsanix")) {
                debug.append(item.msg).append('\n');
            }
        }
        assertEquals("develop line\n", debug.toString());
        // The separately built settings objects leave IxsanixSdk's own settings at release.
        assertEquals("release", IxsanixSdk.getSettings().getEnvironment());
    }

    @Test
    public void environmentLookups() {
        // Each lookup maps an environment name, or a host for getTopUrl, to a fixed address;
        // "stagin" yields the mobileapi.portal.example URL.
        assertEquals("www.stg-portal-games.example", IxsanixUtil.getMenuDomain("staging", true));
        assertEquals("https://osapi.portal.example/social_android/rest", IxsanixUtil.getSocialEndpoint("prod"));
        assertEquals("https://www.portal.example/home/", IxsanixUtil.getTopUrl("www.portal.example"));
        assertEquals("sbox-www.dev-portal.example", LibUtil.getDomain("sbox-develop", false));
        assertEquals("https://mobileapi.portal.example", LibUtil.getAndroidApiUrl("stagin"));
    }
}
