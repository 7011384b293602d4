/*
 * Gson-mapped entry of an ignore list response that pairs an id with an ignorelistId, both kept as
 * strings.
 */
package com.ixsanix.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

public class IxsanixIgnorelistItem {
    @SerializedName("id")
    private String mId;
    @SerializedName("ignorelistId")
    private String mIgnorelistId;

    public String getId() {
        return mId;
    }

    public String getIgnorelistId() {
        return mIgnorelistId;
    }
}
