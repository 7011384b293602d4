/*
 * Snapshot of the logged-in user, read from private SharedPreferences at construction.
 * IxsanixAuthActivity writes these keys after a successful login. A UserInfo built before that
 * returns null strings and false, and later writes do not change an existing instance.
 * IxsanixSdkCore.initializeUser consumes it to set the OAuth token pair.
 */
package com.ixsanix.lib.auth.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ログインしたユーザーの情報。ログイン時に保存されたものを読む
 */
public class UserInfo {
    /**
     * The shared file name and keys; the writer in IxsanixAuthActivity and this reader must use
     * the same constants.
     */
    public static final String PREF_NAME = "ixsanix_auth";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ADULT = "adult";
    public static final String KEY_OAUTH_TOKEN = "oauthToken";
    public static final String KEY_OAUTH_TOKEN_SECRET = "oauthTokenSecret";

    private final String mUserId;
    private final boolean mAdult;
    private final String mOauthToken;
    private final String mOauthTokenSecret;

    public UserInfo(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mUserId = pref.getString(KEY_USER_ID, null);
        mAdult = pref.getBoolean(KEY_ADULT, false);
        mOauthToken = pref.getString(KEY_OAUTH_TOKEN, null);
        mOauthTokenSecret = pref.getString(KEY_OAUTH_TOKEN_SECRET, null);
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isAdult() {
        return mAdult;
    }

    public String getOauthToken() {
        return mOauthToken;
    }

    public String getOauthTokenSecret() {
        return mOauthTokenSecret;
    }
}
