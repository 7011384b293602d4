/*
 * Gson-filled maintenance state from the app config: whether maintenance is on, and a message to
 * show.
 */
package com.ixsanix.game.sdk.core.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * メンテナンス情報
 */
public class MaintenanceConfig {
    @SerializedName("enabled")
    private boolean mEnabled;
    @SerializedName("message")
    private String mMessage;

    public boolean isEnabled() {
        return mEnabled;
    }

    /** @return メッセージ、ない場合は空文字 */
    public String getMessage() {
        // Never returns null, so callers can display the message without a null check.
        return mMessage == null ? "" : mMessage;
    }
}
