/*
 * Tests the Unity-facing side of the app. This covers the proxy activity that copies preferences
 * and starts the native player, and the player activity's view and network dialog. It also covers
 * the NativePlugin calls the game makes: settings, login and API info as JSON, web pages, the
 * about and gold screens, payments, the update dialog and reboot. Most tests first run the full
 * start with startGame, so the SDK holds a signed-in session, then check the intent the plugin
 * starts and open that activity with open. Messages sent to Unity are read back from the log under
 * the Unity tag.
 */
package com.ixsanix.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galratix.ixsanix.en.legeclo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.app.IxsanixAboutActivity;
import com.ixsanix.game.sdk.app.IxsanixGoldActivity;
import com.ixsanix.game.sdk.app.IxsanixPaymentActivity;
import com.ixsanix.game.sdk.app.IxsanixSplashActivity;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.event.IxsanixEventPayment;
import com.ixsanix.lib.util.LibUtil;
import com.ixsanix.test.Host;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityTest extends Host {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app into the player, as the Unity game runs; returns the plugin it creates. */
    private NativePlugin startGame() {
        // launch signs in and next drops the proxy intent, so later next calls see only what the
        // plugin starts. Building the native player then sets UnityPlayer.currentActivity.
        launch();
        next();
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        // "Bridge" is the object name that the plugin's Unity messages carry, as in
        // Bridge.OnWebViewResult.
        return new NativePlugin("Bridge");
    }

    /**
     * Collects the message texts logged under the tag in order, so tests can compare whole lists.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Takes the next started intent and fails unless it targets the given class. It then sets that
     * activity up with the intent, so its extras reach it.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Takes the WebView as the first child of the activity's content root.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void proxyCopiesPreferencesOnceAndHandsOffWithTheExtras() {
        // Two preference files feed the proxy's copy into the package-named file. level, volume
        // and name come through, with the native file's "B" winning over "A".
        context.getSharedPreferences(UnityPlayerActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt("level", 3).putFloat("volume", 0.5f).putString("name", "A").putBoolean("sound", true).commit();
        context.getSharedPreferences(UnityPlayerNativeActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putString("name", "B").commit();
        Intent start = new Intent(context, UnityPlayerProxyActivity.class).putExtra("deepLink", "x");
        Robolectric.buildActivity(UnityPlayerProxyActivity.class, start).setup();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("level", 0));
        assertEquals(0.5f, prefs.getFloat("volume", 0), 0);
        assertEquals("B", prefs.getString("name", null));
        // The boolean "sound" is not present in the copy.
        assertFalse(prefs.contains("sound"));
        Intent player = next();
        assertEquals(UnityPlayerNativeActivity.class.getName(), player.getComponent().getClassName());
        // The proxy passes its start intent's extras on to the player.
        assertEquals("x", player.getStringExtra("deepLink"));

        // Changing the source file and starting the proxy again leaves level at 3, so the copy is
        // made only once.
        context.getSharedPreferences(UnityPlayerActivity.class.getName(), Context.MODE_PRIVATE).edit()
                .putInt("level", 9).commit();
        Robolectric.buildActivity(UnityPlayerProxyActivity.class, start).setup();
        assertEquals(3, prefs.getInt("level", 0));
    }

    @Test
    public void playerActivityHoldsThePlayerViewAndBuildsTheNetworkDialog() {
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.player);
        // The layout's player container holds the UnityPlayer view as its first child.
        assertTrue(container.getChildAt(0) instanceof UnityPlayer);

        Bundle args = new Bundle();
        args.putString("title", "Offline");
        args.putString("message", "Check the network");
        // onCreateDialog builds the DIALOG_NETWORK dialog from the title and message in the
        // bundle.
        AlertDialog dialog = (AlertDialog) activity.onCreateDialog(UnityPlayerActivity.DIALOG_NETWORK, args);
        assertEquals("Offline", shadowOf(dialog).getTitle());
        assertEquals("Check the network", shadowOf(dialog).getMessage());
    }

    @Test
    public void settingsLoginAndApiInfoAsJson() {
        // With the server offering 86 and the settings reporting 85, canUpdate comes out true.
        server.versionCode = 86;
        NativePlugin plugin = startGame();
        JsonObject settings = JsonParser.parseString(plugin.getSdkSettingsAsJson()).getAsJsonObject();
        assertEquals("legeclo", settings.get("appId").getAsString());
        assertEquals("Legeclo", settings.get("gameName").getAsString());
        assertEquals("release", settings.get("environment").getAsString());
        assertEquals(85, settings.get("versionCode").getAsInt());
        assertTrue(settings.get("canUpdate").getAsBoolean());
        // The consumer key and secret and the OAuth public key are passed to the game as the SDK
        // holds them.
        assertEquals(IxsanixSdkCore.getConsumer().getConsumerKey(), settings.get("consumerKey").getAsString());
        assertEquals(IxsanixSdkCore.getConsumer().getConsumerSecret(), settings.get("consumerSecret").getAsString());
        assertEquals(IxsanixSdk.getSettings().getOauthSignaturePublicKey(),
                settings.get("oauthSignaturePublicKey").getAsString());
        assertFalse(settings.get("isAdult").getAsBoolean());

        JsonObject login = JsonParser.parseString(plugin.getLoginInfoAsJson()).getAsJsonObject();
        // Login info carries the session values held in the core settings, with the consumer's
        // token pair nested under accessToken.
        assertEquals(IxsanixSdkCore.getSettings().getUserId(), login.get("userId").getAsString());
        assertEquals(IxsanixSdkCore.getSettings().getMobileapiAccessToken(), login.get("mobileapiAccessToken").getAsString());
        assertEquals(IxsanixSdkCore.getSettings().getMobileapiRefreshToken(), login.get("mobileapiRefreshToken").getAsString());
        JsonObject token = login.getAsJsonObject("accessToken");
        assertEquals(IxsanixSdkCore.getConsumer().getToken(), token.get("token").getAsString());
        assertEquals(IxsanixSdkCore.getConsumer().getTokenSecret(), token.get("tokenSecret").getAsString());

        // Each API info splits its URL into scheme, host and path; the mobile API URL has no path,
        // hence the empty endpoint.
        assertEquals("{\"scheme\":\"https\",\"host\":\"mobileapi.portal.example\",\"endpoint\":\"\"}",
                plugin.getCoreApiInfoAsJson());
        assertEquals("{\"scheme\":\"https\",\"host\":\"osapi.portal.example\",\"endpoint\":\"/social_android/rest\"}",
                plugin.getSocialApiInfoAsJson());
    }

    @Test
    public void webPagesOpenOnTheMenuHost() {
        NativePlugin plugin = startGame();
        Runnable[] pages = {plugin::openFaq, plugin::openGameSupport, plugin::openIxsanixTop,
                plugin::openPaymentContact, plugin::openTermsOfUse, plugin::openWebsiteContact};
        String[] paths = {"support/", "support/game-inquiries/", "home/",
                "support/payment-inquiries/", "terms/", "support/general-inquiries/"};
        for (int i = 0; i < pages.length; i++) {
            pages[i].run();
            String path = paths[i];
            Intent intent = next();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://www.portal.example/" + path, intent.getDataString());
        }
    }

    @Test
    public void aboutScreenShowsTheNameAndVersion() {
        startGame().openAboutIxsanix();
        IxsanixAboutActivity about = open(IxsanixAboutActivity.class).get();
        // The about screen's name and version views must show these exact texts.
        assertEquals("Example Unity SDK", ((TextView) about.findViewById(R.id.about_sdk_name)).getText().toString());
        assertEquals("1.4.0", ((TextView) about.findViewById(R.id.about_sdk_version)).getText().toString());
    }

    @Test
    public void goldStoreLoadsSignedIn() {
        startGame().openGoldStore();
        IxsanixGoldActivity gold = open(IxsanixGoldActivity.class).get();
        // The gold page loads in the activity's WebView with a JOHRENID cookie set for the host,
        // holding the current session id, so the page opens signed in.
        assertEquals("https://www.portal.example/members/cart/purchase/gold/",
                shadowOf(webView(gold)).getLastLoadedUrl());
        assertEquals("JOHRENID=" + IxsanixSdkCore.getSettings().getSessionId(),
                CookieManager.getInstance().getCookie("www.portal.example"));
    }

    /** Opens a payment, has its page report through the JavaScript interface, then reports once more. */
    private void pay(NativePlugin plugin, String subjectId, String method, String argument) throws Exception {
        plugin.openPayment("https://pay.example/p?" + subjectId, subjectId);
        ActivityController<IxsanixPaymentActivity> payment = open(IxsanixPaymentActivity.class);
        assertEquals("https://pay.example/p?" + subjectId, shadowOf(webView(payment.get())).getLastLoadedUrl());
        // The payment activity registers a JavaScript interface named "ixsanix"; calling its
        // method by reflection acts as the page's script would.
        Object page = shadowOf(webView(payment.get())).getJavascriptInterface("ixsanix");
        java.lang.reflect.Method report = page.getClass().getMethod(method, String.class);
        // setAccessible lets the call through even when the interface class is not public.
        report.setAccessible(true);
        report.invoke(page, argument);
        // The second call checks that each result reaches Unity only once.
        report.invoke(page, argument);
        assertTrue(payment.get().isFinishing());
        // Destroying the activity before the next payment lets the listener checks below see its
        // listener removed.
        payment.destroy();
    }

    @Test
    public void paymentResultsReachUnityOnceEach() throws Exception {
        NativePlugin plugin = startGame();
        pay(plugin, "s1", "onComplete", "[\"a\",2]");
        pay(plugin, "s2", "onCancel", "x");
        pay(plugin, "s3", "onError", "declined");
        List<String> expected = new ArrayList<>();
        // As these lines show, kinds 1, 3 and 2 go with complete, cancel and error. onComplete's
        // JSON array arrives with the number 2 turned into the string "2".
        expected.add("Bridge.OnWebViewResult: {\"subjectId\":\"s1\",\"webViewEvent\":{\"kind\":1,\"values\":[\"a\",\"2\"]}}");
        expected.add("Bridge.OnWebViewResult: {\"subjectId\":\"s2\",\"webViewEvent\":{\"kind\":3,\"value\":\"x\"}}");
        expected.add("Bridge.OnWebViewResult: {\"subjectId\":\"s3\",\"webViewEvent\":{\"kind\":2,\"message\":\"declined\"}}");
        assertEquals(expected, logs("Unity"));
        // Each finished payment has removed its listener.
        assertTrue(IxsanixEventPayment.getEventListeners().isEmpty());

        // A fourth payment is left open; the plugin's tearDown must still remove its listener.
        plugin.openPayment("https://pay.example/p", "s4");
        open(IxsanixPaymentActivity.class);
        plugin.tearDown();
        assertTrue(IxsanixEventPayment.getEventListeners().isEmpty());
    }

    @Test
    public void updateDialogDownloadsButInstallsNoFileSignedOtherwise() {
        server.versionCode = 86;
        NativePlugin plugin = startGame();
        // Turns on the library's debug log so the download messages appear under the Ixsanix tag.
        LibUtil.setLibDebugLog(true);
        plugin.openUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request reports both success and failure, and the server did receive the APK
        // download. Yet no installer starts, and the player activity stays open.
        until(() -> logs("Ixsanix").contains("#### DownloadRequest failed"));
        assertTrue(logs("Ixsanix").contains("#### DownloadRequest Success"));
        assertTrue(server.requests.contains("GET /update/app-86.apk"));
        assertNull(next());
        assertFalse(UnityPlayer.currentActivity.isFinishing());
    }

    @Test
    public void rebootFinishesTheTaskAndLaunchesTheApp() {
        // reboot finishes the current player activity and starts the splash again.
        startGame().reboot();
        assertTrue(UnityPlayer.currentActivity.isFinishing());
        assertEquals(IxsanixSplashActivity.class.getName(), next().getComponent().getClassName());
    }
}
