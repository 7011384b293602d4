/*
 * Mutable holder for the current session. IxsanixSdkCore writes the user and maintenance flags
 * through package-private fields, while the session id and mobile API tokens have public setters.
 * IxsanixWebViewActivity reads the session id for its cookie.
 */
package com.ixsanix.game.sdk.core;

/**
 * 起動中のセッション情報
 */
public class IxsanixSessionSettings {
    /**
     * These fields are package-private, so only code in this package, such as IxsanixSdkCore, can
     * set them.
     */
    String mUserId;
    boolean mAdult;
    boolean mMaintenance;
    private String mSessionId;
    private String mMobileapiAccessToken;
    private String mMobileapiRefreshToken;

    public String getUserId() {
        return mUserId;
    }

    public boolean isAdult() {
        return mAdult;
    }

    public boolean isMaintenance() {
        return mMaintenance;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getMobileapiAccessToken() {
        return mMobileapiAccessToken;
    }

    public void setMobileapiAccessToken(String mobileapiAccessToken) {
        mMobileapiAccessToken = mobileapiAccessToken;
    }

    public String getMobileapiRefreshToken() {
        return mMobileapiRefreshToken;
    }

    public void setMobileapiRefreshToken(String mobileapiRefreshToken) {
        mMobileapiRefreshToken = mobileapiRefreshToken;
    }
}
