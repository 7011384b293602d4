/*
 * Bridges a Unity game to the native SDK. Unity calls the public methods, which either return SDK
 * state as Gson JSON or start native screens on UnityPlayer.currentActivity. Results that arrive
 * later, such as a payment outcome, go back through UnityPlayer.UnitySendMessage to the game
 * object named at construction, invoking its OnWebViewResult method. Payment listeners are shared
 * state: openPayment registers each one with the SDK event hub, each removes itself when its
 * payment ends, and tearDown removes any still tracked. Help and policy pages go through
 * openWebPage, which fills the current portal host into a URL pattern.
 */
package com.ixsanix.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.ixsanix.game.R;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.app.IxsanixAboutActivity;
import com.ixsanix.game.sdk.app.IxsanixGoldActivity;
import com.ixsanix.game.sdk.app.IxsanixPaymentActivity;
import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.core.api.config.SocialApiEndpointConfig;
import com.ixsanix.game.sdk.download.DownloadClient;
import com.ixsanix.game.sdk.download.DownloadRequest;
import com.ixsanix.game.sdk.event.IxsanixEventPayment;
import com.ixsanix.game.sdk.util.IxsanixUtil;
import com.ixsanix.game.sdk.util.Log;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oauth.signpost.OAuthConsumer;

@SuppressWarnings("unused")
public class NativePlugin {
    /**
     * Name of the Unity GameObject that receives every OnWebViewResult message; it is fixed for
     * the plugin's lifetime.
     */
    private String mUnityGameObjectName;
    /**
     * Holds payment listeners recorded once their payment screen is created, so tearDown can
     * unregister them in bulk.
     */
    private List<EventListener> mWebViewEventListeners;

    public NativePlugin(String unityGameObjectName) {
        // Payment results remove listeners from the page's JavaScript thread.
        mWebViewEventListeners = new CopyOnWriteArrayList<>();

        mUnityGameObjectName = unityGameObjectName;
    }

    private void handleWebViewEvent(String subjectId, int kind, Map<String, Object> data) {
        handleWebViewEvent(subjectId, kind, data, null);
    }

    /**
     * Packs an SDK callback into a WebViewResult and sends it to Unity as JSON. The caller's
     * subjectId is attached so the game can match the result to its request.
     */
    private void handleWebViewEvent(String subjectId, int kind, Map<String, Object> data,
                                    Exception exception) {
        WebViewEvent event = new WebViewEvent();
        event.kind = kind;
        // Stays null unless an exception is given; for a failed payment it carries that
        // exception's message.
        event.message = exception != null ? exception.getMessage() : null;

        // Only the "__RESULT" entry of data is forwarded. A String becomes value and a collection
        // becomes values; anything else, or null data, leaves both null.
        Object resultValue = (data != null) ? data.get("__RESULT") : null;
        if (resultValue instanceof String) {
            event.value = (String) resultValue;
        } else if (resultValue instanceof Collection) {
            // Each element is converted with toString, so a result of ["a", 2] reaches Unity as
            // values ["a", "2"].
            List<String> values = new ArrayList<>();
            for (Object item : (Collection<?>) resultValue) {
                values.add(item.toString());
            }

            event.values = values;
        }

        WebViewResult result = new WebViewResult();
        result.subjectId = subjectId;
        result.webViewEvent = event;

        // The kind travels as the integer 1, 2 or 3 from WebViewEventKind.
        UnityPlayer.UnitySendMessage(mUnityGameObjectName, "OnWebViewResult",
                new Gson().toJson(result));
    }

    /**
     * Returns true only when the APK file and the running app both have signer certificates and
     * the two sets are equal. HashSets make the order irrelevant, so {A, B} matches {B, A}, but
     * {A} does not match {A, B}. An unreadable archive, missing signatures on either side, or a
     * NameNotFoundException all give false.
     */
    @SuppressWarnings("deprecation")
    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo =
                packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Expects a pattern with exactly one %s, which String.format replaces with the menu host for
     * the configured environment and adult flag. The result opens in whatever app handles
     * ACTION_VIEW for that URL.
     */
    private void openWebPage(String url) {
        url = String.format(url, IxsanixUtil.getMenuDomain(IxsanixSdk.getSettings().getEnvironment(),
                IxsanixSdk.getSettings().isAdult()));
        UnityPlayer.currentActivity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Splits the core API endpoint URL into parts for Unity. An endpoint with scheme https, host h
     * and path /a/b yields exactly those three values, and the path keeps its leading slash.
     */
    public String getCoreApiInfoAsJson() {
        ApiInfo coreApiInfo = new ApiInfo();

        String coreApiEndpoint =
                IxsanixUtil.getIxsanixApiEndpoint(IxsanixSdk.getSettings().getEnvironment());

        Uri uri = Uri.parse(coreApiEndpoint);
        coreApiInfo.scheme = uri.getScheme();
        coreApiInfo.host = uri.getHost();
        coreApiInfo.endpoint = uri.getPath();

        return new Gson().toJson(coreApiInfo);
    }

    /**
     * Serializes the current session: the user id, the mobile API access and refresh tokens, and
     * the OAuth consumer's token and secret, all read at call time.
     */
    public String getLoginInfoAsJson() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.userId = IxsanixSdkCore.getSettings().getUserId();
        loginInfo.mobileapiAccessToken =
                IxsanixSdkCore.getSettings().getMobileapiAccessToken();
        loginInfo.mobileapiRefreshToken =
                IxsanixSdkCore.getSettings().getMobileapiRefreshToken();

        AccessToken accessToken = new AccessToken();
        OAuthConsumer consumer = IxsanixSdkCore.getConsumer();
        accessToken.token = consumer.getToken();
        accessToken.tokenSecret = consumer.getTokenSecret();

        loginInfo.accessToken = accessToken;

        return new Gson().toJson(loginInfo);
    }

    /**
     * Combines fixed configuration with two values computed on each call, the app's version code
     * and whether an update is available, into one JSON object for the game.
     */
    public String getSdkSettingsAsJson() {
        SdkSettings settings = new SdkSettings();
        settings.appId = IxsanixSdk.getSettings().getAppId();
        settings.gameName = IxsanixSdk.getSettings().getGameName();
        settings.environment = IxsanixSdk.getSettings().getEnvironment();
        settings.isDevelopmentMode = IxsanixSdk.getSettings().isDevelopmentMode();
        settings.versionCode = IxsanixUtil.getVersionCode(IxsanixApplication.getContext());
        settings.unitySdkVersion = "1.4.0";
        settings.canUpdate = IxsanixUtil.checkUpdateVersion(IxsanixApplication.getContext());
        settings.oauthSignaturePublicKey = IxsanixSdk.getSettings().getOauthSignaturePublicKey();

        OAuthConsumer consumer = IxsanixSdkCore.getConsumer();
        settings.consumerKey = consumer.getConsumerKey();
        settings.consumerSecret = consumer.getConsumerSecret();

        settings.isAdult = IxsanixSdkCore.getSettings().isAdult();

        return new Gson().toJson(settings);
    }

    /**
     * Unlike getCoreApiInfoAsJson, this takes the social endpoint parts already split from the SDK
     * configuration, so no URL parsing happens.
     */
    public String getSocialApiInfoAsJson() {
        ApiInfo socialApiInfo = new ApiInfo();

        SocialApiEndpointConfig config = IxsanixSdkCore.getSocialApiEndpoints();

        socialApiInfo.scheme = config.getScheme();
        socialApiInfo.host = config.getHost();
        socialApiInfo.endpoint = config.getEndpoint();

        return new Gson().toJson(socialApiInfo);
    }

    /**
     * Sets the name and version shown on the about screen through its static setters, then starts
     * that screen from the current Unity activity.
     */
    public void openAboutIxsanix() {
        Context context = UnityPlayer.currentActivity;

        IxsanixAboutActivity.setIxsanixSDKName("Example Unity SDK");
        IxsanixAboutActivity.setIxsanixSDKVersion("1.4.0");

        Intent intent = new Intent(context, IxsanixAboutActivity.class);
        context.startActivity(intent);
    }

    public void openFaq() {
        openWebPage("https://%s/support/");
    }

    public void openGameSupport() {
        openWebPage("https://%s/support/game-inquiries/");
    }

    public void openGoldStore() {
        Context context = UnityPlayer.currentActivity;

        Intent intent = new Intent(context, IxsanixGoldActivity.class);
        context.startActivity(intent);
    }

    public void openIxsanixTop() {
        openWebPage("https://%s/home/");
    }

    /**
     * Registers a payment listener, then opens the payment screen with the given URL under the
     * "URL" extra. Registering first means no callback from the new screen can arrive before the
     * listener exists. The listener captures subjectId so every result of this payment is routed
     * back with it.
     */
    public void openPayment(String url, final String subjectId) {
        IxsanixEventPayment.addEventListener(new IxsanixEventPayment.PaymentEventListener() {
            @Override
            public void onCreatePayment() {
                // The listener is tracked only from the moment its payment screen exists.
                mWebViewEventListeners.add(this);
            }

            @Override
            public void onDestroyPayment() {
                IxsanixEventPayment.removeEventListener(this);
                mWebViewEventListeners.remove(this);
            }

            @Override
            public void onCompletePayment(Map<String, Object> data) {
                // Each terminal callback reports to Unity first and then removes itself from the
                // hub and from the tracked list, so later events no longer reach it.
                handleWebViewEvent(subjectId, WebViewEventKind.SUCCEEDED, data);
                IxsanixEventPayment.removeEventListener(this);
                mWebViewEventListeners.remove(this);
            }

            @Override
            public void onCancelPayment(Map<String, Object> data) {
                handleWebViewEvent(subjectId, WebViewEventKind.CANCELLED, data);
                IxsanixEventPayment.removeEventListener(this);
                mWebViewEventListeners.remove(this);
            }

            @Override
            public void onErrorPayment(Exception e) {
                // Errors come with no data map, so Unity receives the exception message but
                // neither value nor values.
                handleWebViewEvent(subjectId, WebViewEventKind.FAILED, null, e);
                IxsanixEventPayment.removeEventListener(this);
                mWebViewEventListeners.remove(this);
            }
        });

        Context context = UnityPlayer.currentActivity;

        Intent intent = new Intent(context, IxsanixPaymentActivity.class);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    public void openPaymentContact() {
        openWebPage("https://%s/support/payment-inquiries/");
    }

    public void openTermsOfUse() {
        openWebPage("https://%s/terms/");
    }

    /**
     * Shows an update prompt containing the version description. The builder and view are prepared
     * on the calling thread, and only show() is posted to the UI thread. Cancel has no listener
     * and just dismisses; the positive button downloads the update URL from the version config.
     */
    public void openUpdateDialog() {

        final Activity activity = UnityPlayer.currentActivity;

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(activity, R.style.IxsanixToolbarTheme));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout =
                inflater.inflate(R.layout.update_dialog_layout, activity.findViewById(R.id.update_dialog_root));
        TextView updateDescription = layout.findViewById(R.id.update_dialog_description);
        updateDescription.setText(IxsanixSdkCore.getVersionConfig().getDescription());
        builder.setView(layout);
        builder.setTitle(R.string.update_title);
        builder.setNegativeButton(activity.getString(R.string.download_cancel),
                null);

        builder.setPositiveButton(R.string.update_run, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DownloadRequest request = new DownloadRequest();
                request.setUrl(IxsanixSdkCore.getVersionConfig().getUpdateUrl());
                request.setListener(new DownloadRequest.DownloadRequestListener() {
                    @Override
                    public void onFailed(DownloadRequest request) {
                        Log.d("#### DownloadRequest failed");
                    }

                    @Override
                    public void onCancel(DownloadRequest request) {
                        Log.d("#### DownloadRequest cancel");
                    }

                    @Override
                    public void onSuccess(DownloadRequest request) {
                        Log.d("#### DownloadRequest Success");
                        // The downloaded APK goes to the installer only if its signer set equals
                        // the running app's. Otherwise the download is logged as failed and
                        // nothing more happens.
                        if (!isSignedLikeThisApp(activity, request.getFilePath())) {
                            Log.d("#### DownloadRequest failed");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The installer reads the file through the app's FileProvider, as a file
                        // URI may not leave the app.
                        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                                new File(request.getFilePath())), "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        activity.startActivity(intent);
                        // Finishing the game activity leaves the installer in front.
                        activity.finish();
                    }
                });
                DownloadClient.getInstance().startDownload(activity, request);
            }
        });
        // Back presses and outside taps cannot close the dialog, so only one of its two buttons
        // does.
        builder.setCancelable(false);
        // show on the UI thread
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                builder.show();
            }
        });
    }

    public void openWebsiteContact() {
        openWebPage("https://%s/support/general-inquiries/");
    }

    /**
     * Restarts the app. The launch intent is resolved while the activity is still alive; then the
     * task is finished and removed, and a new launch is requested from the same activity object.
     */
    public void reboot() {
        Activity activity = UnityPlayer.currentActivity;

        Intent intent =
                activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());

        activity.finishAndRemoveTask();
        activity.startActivity(intent);
    }

    public void setUp() {
    }

    /**
     * Unregisters every tracked payment listener from the SDK event hub, then empties the list.
     * The instanceof check skips any other EventListener type.
     */
    public void tearDown() {
        for (EventListener listener : mWebViewEventListeners) {
            if (listener instanceof IxsanixEventPayment.PaymentEventListener) {
                IxsanixEventPayment.removeEventListener((IxsanixEventPayment.PaymentEventListener) listener);
            }
        }
        mWebViewEventListeners.clear();
    }

    /**
     * Gson shape of an API location, whose scheme, host and path are sent to Unity as separate
     * fields.
     */
    @SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
    private static class ApiInfo {
        public String scheme;
        public String host;
        public String endpoint;
    }

    private static class LoginInfo {
        public String userId;
        public String mobileapiAccessToken;
        public String mobileapiRefreshToken;
        public AccessToken accessToken;
        public SecurityToken securityToken;
    }

    private static class SecurityToken {
        public String token;
        public Date dateTime;
    }

    private static class AccessToken {
        public String token;
        public String tokenSecret;
    }

    /**
     * Gson uses these field names as JSON keys, so renaming a field changes the key Unity reads.
     */
    private static class SdkSettings {
        public String appId;
        public String gameName;
        public String environment;
        public boolean isDevelopmentMode;
        public int versionCode;
        public String unitySdkVersion;
        public boolean canUpdate;
        public String oauthSignaturePublicKey;
        public String consumerKey;
        public String consumerSecret;
        public boolean isAdult;
    }

    /**
     * Envelope for every asynchronous result: the caller's subjectId plus the event.
     */
    private class WebViewResult {
        public String subjectId;
        public WebViewEvent webViewEvent;
    }

    /**
     * kind holds a WebViewEventKind code. value and values are never both set, and both may be
     * null.
     */
    private static class WebViewEvent {
        int kind;
        String message;
        String value;
        List<String> values;
    }

    /**
     * Codes sent as WebViewEvent.kind; the Unity side has to interpret the same numbers.
     */
    private static class WebViewEventKind {
        public static final int SUCCEEDED = 1;
        public static final int FAILED = 2;
        public static final int CANCELLED = 3;
    }
}
