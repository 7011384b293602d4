/*
 * Holds process-wide SDK state in static fields that are filled in two steps. initializeEndpoints
 * fetches the app config from the mobile API and records the maintenance and version info. It also
 * builds the OAuth consumer from the app key and secret with a custom signing strategy, and
 * derives the social API endpoint. initializeUser then attaches the user's OAuth token pair to
 * that consumer, so it must follow a successful initializeEndpoints. The shared session settings
 * object exists from class load.
 */
package com.ixsanix.game.sdk.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.core.api.IxsanixHttpClient;
import com.ixsanix.game.sdk.core.api.config.MaintenanceConfig;
import com.ixsanix.game.sdk.core.api.config.SocialApiEndpointConfig;
import com.ixsanix.game.sdk.core.api.config.VersionConfig;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.signature.IxsanixSigningStrategy;
import com.ixsanix.game.sdk.util.IxsanixUtil;
import com.ixsanix.lib.auth.entity.UserInfo;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

/**
 * SDK の状態: アプリ設定 (メンテナンス、バージョン、OAuth コンシューマー) とセッション
 */
public final class IxsanixSdkCore {
    /**
     * This is a final single instance, so a reference kept from getSettings sees later updates.
     */
    private static final IxsanixSessionSettings sSettings = new IxsanixSessionSettings();
    private static MaintenanceConfig sMaintenanceConfig;
    private static VersionConfig sVersionConfig;
    private static OAuthConsumer sConsumer;
    private static SocialApiEndpointConfig sSocialApiEndpoints;

    private IxsanixSdkCore() {
    }

    /**
     * モバイル API からアプリ設定を取得する。通信できない、またはエラー応答の場合は例外
     */
    public static void initializeEndpoints(Context context) throws IOException {
        IHttpResponse response = IxsanixHttpClient.get(IxsanixSdk.getApiEndpoint()
                + "/v1/apps/" + IxsanixSdk.getSettings().getAppId() + "/config");
        // Any non-2xx status throws before any field is assigned, so earlier values stay in place.
        if (response.getStatusCode() / 100 != 2) {
            throw new IOException(response.getStatusCode() + " " + response.getBody());
        }
        AppConfig config = new Gson().fromJson(response.getBody(), AppConfig.class);
        sMaintenanceConfig = config.mMaintenance;
        // The maintenance flag is mirrored into the session settings so that isMaintenance can be
        // read from there.
        sSettings.mMaintenance = sMaintenanceConfig.isEnabled();
        sVersionConfig = config.mVersion;
        sConsumer = new DefaultOAuthConsumer(config.mConsumerKey, config.mConsumerSecret);
        // SocialApiTest checks that the resulting Authorization header starts with realm and lists
        // the oauth_ parameters in sorted order.
        sConsumer.setSigningStrategy(new IxsanixSigningStrategy());
        // The social endpoint is derived from the configured environment, not from the fetched
        // config.
        sSocialApiEndpoints = new SocialApiEndpointConfig(
                IxsanixUtil.getSocialEndpoint(IxsanixSdk.getSettings().getEnvironment()));
    }

    /**
     * ログインしたユーザーの情報を設定する
     */
    public static void initializeUser(UserInfo userInfo) {
        sSettings.mUserId = userInfo.getUserId();
        sSettings.mAdult = userInfo.isAdult();
        // This replaces any token pair set earlier, so calling it again switches the identity used
        // for signing.
        sConsumer.setTokenWithSecret(userInfo.getOauthToken(), userInfo.getOauthTokenSecret());
    }

    public static IxsanixSessionSettings getSettings() {
        return sSettings;
    }

    public static MaintenanceConfig getMaintenanceConfig() {
        return sMaintenanceConfig;
    }

    public static VersionConfig getVersionConfig() {
        return sVersionConfig;
    }

    public static OAuthConsumer getConsumer() {
        return sConsumer;
    }

    public static SocialApiEndpointConfig getSocialApiEndpoints() {
        return sSocialApiEndpoints;
    }

    private static class AppConfig {
        @SerializedName("maintenance")
        private MaintenanceConfig mMaintenance;
        @SerializedName("version")
        private VersionConfig mVersion;
        @SerializedName("consumerKey")
        private String mConsumerKey;
        @SerializedName("consumerSecret")
        private String mConsumerSecret;
    }
}
