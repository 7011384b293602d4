/*
 * Gson-filled description of the latest app version from the app config: its version code, whether
 * updating is mandatory, release text and an update URL. Fields absent from the JSON read as 0,
 * false or null.
 */
package com.ixsanix.game.sdk.core.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * 最新バージョンの情報
 */
public class VersionConfig {
    @SerializedName("code")
    private int mCode;
    @SerializedName("forceUpdate")
    private boolean mForceUpdate;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("updateUrl")
    private String mUpdateUrl;

    public int getCode() {
        return mCode;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getUpdateUrl() {
        return mUpdateUrl;
    }
}
