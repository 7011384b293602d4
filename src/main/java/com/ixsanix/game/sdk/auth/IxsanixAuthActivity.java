/*
 * Logs into the mobile API and stores the credentials it returns. runAutoLogin uses refresh-token
 * login when a token is saved in the UserInfo preferences, and device login with a per-install
 * random id otherwise. It posts on a worker thread and saves the returned user and OAuth fields to
 * the same preferences that UserInfo later reads. It then reports one of four abstract callbacks
 * on the UI thread. The HTTP status of the last attempt is kept for getAuthStatus.
 */
package com.ixsanix.game.sdk.auth;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.IxsanixSdk;
import com.ixsanix.game.sdk.core.api.IxsanixHttpClient;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.lib.auth.entity.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * モバイル API へのログイン。保存済みのリフレッシュトークンがあれば自動ログイン、なければ端末でログイン
 */
public abstract class IxsanixAuthActivity extends AppCompatActivity {
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Last HTTP status, or -1 when the request threw; it is written on the worker thread.
     */
    private int mAuthStatus;

    protected abstract int getThemeColor();

    public abstract void onIxsanixAuthSuccess(String sessionId, String mobileapiAccessToken, String mobileapiRefreshToken);

    public abstract void onIxsanixAuthFailed(String response);

    public abstract void onIxsanixAutoAuthSuccess(String sessionId, String mobileapiAccessToken, String mobileapiRefreshToken);

    public abstract void onIxsanixAutoAuthFailed(String response);

    /** @return 最後のログインの HTTP ステータス */
    public int getAuthStatus() {
        return mAuthStatus;
    }

    /**
     * UI スレッドから呼ぶ。通信は別スレッド、結果は UI スレッドで返す
     */
    protected void runAutoLogin() {
        final SharedPreferences pref = getSharedPreferences(UserInfo.PREF_NAME, MODE_PRIVATE);
        final String refreshToken = pref.getString(KEY_REFRESH_TOKEN, null);
        // The path chosen here also decides which pair of callbacks reports the result.
        final boolean auto = refreshToken != null;
        final Map<String, String> body = new HashMap<>();
        body.put("appId", IxsanixSdk.getSettings().getAppId());
        if (auto) {
            body.put(KEY_REFRESH_TOKEN, refreshToken);
        } else {
            // The device id is generated only when absent and then reused, so later device logins
            // send the same id.
            if (!pref.contains(KEY_DEVICE_ID)) {
                pref.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString()).apply();
            }
            body.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));
        }

        // Network I/O is not allowed on the UI thread, so each call starts a new thread for the
        // request.
        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    IHttpResponse httpResponse = IxsanixHttpClient.post(IxsanixSdk.getApiEndpoint()
                            + (auto ? "/v1/auth/refresh" : "/v1/auth/device"), body);
                    mAuthStatus = httpResponse.getStatusCode();
                    response = httpResponse.getBody();
                } catch (IOException e) {
                    // -1 makes the success check fail, because -1 / 100 is 0, not 2.
                    mAuthStatus = -1;
                    response = e.toString();
                }

                // Integer division groups statuses by hundreds: 200 or 204 give 2 and count as
                // success, while 401 gives 4.
                final boolean success = mAuthStatus / 100 == 2;
                final AuthResult result = success ? new Gson().fromJson(response, AuthResult.class) : null;
                if (success) {
                    // commit writes synchronously on this worker thread, so the stored data is in
                    // place before the UI callbacks run.
                    pref.edit().putString(KEY_REFRESH_TOKEN, result.mRefreshToken)
                            .putString(UserInfo.KEY_USER_ID, result.mUserId)
                            .putBoolean(UserInfo.KEY_ADULT, result.mAdult)
                            .putString(UserInfo.KEY_OAUTH_TOKEN, result.mOauthToken)
                            .putString(UserInfo.KEY_OAUTH_TOKEN_SECRET, result.mOauthTokenSecret)
                            .commit();
                } else if (auto && mAuthStatus / 100 == 4) {
                    // 拒否されたトークンは捨てて、次回は新しくログインする
                    pref.edit().remove(KEY_REFRESH_TOKEN).commit();
                }

                // The value is copied into a final local because the anonymous Runnable can only
                // capture effectively final variables. On failure it holds the error body or the
                // exception text.
                final String failure = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success with a refresh token goes to the auto callbacks and success with
                        // a device id goes to the plain ones; failures split the same way.
                        if (success && auto) {
                            onIxsanixAutoAuthSuccess(result.mSessionId, result.mAccessToken, result.mRefreshToken);
                        } else if (success) {
                            onIxsanixAuthSuccess(result.mSessionId, result.mAccessToken, result.mRefreshToken);
                        } else if (auto) {
                            onIxsanixAutoAuthFailed(failure);
                        } else {
                            onIxsanixAuthFailed(failure);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Gson target for the login response body; any field missing from the JSON stays null or
     * false.
     */
    private static class AuthResult {
        @SerializedName("sessionId")
        private String mSessionId;
        @SerializedName("accessToken")
        private String mAccessToken;
        @SerializedName("refreshToken")
        private String mRefreshToken;
        @SerializedName("userId")
        private String mUserId;
        @SerializedName("adult")
        private boolean mAdult;
        @SerializedName("oauthToken")
        private String mOauthToken;
        @SerializedName("oauthTokenSecret")
        private String mOauthTokenSecret;
    }
}
