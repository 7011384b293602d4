/*
 * Base for SDK screen event handlers. Every hook is a no-op except onError, which writes the
 * message and stack trace to the error log under the "Ixsanix" tag.
 */
package com.ixsanix.game.sdk.event;

import java.util.Map;

/**
 * SDK の画面のイベント。エラーはエラーログに書く
 */
public abstract class IxsanixEventBase {
    private static final String TAG = "Ixsanix";

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onError(Exception e) {
        android.util.Log.e(TAG, e.getMessage(), e);
    }

    public void onComplete(Map<String, Object> data) {
    }
}
