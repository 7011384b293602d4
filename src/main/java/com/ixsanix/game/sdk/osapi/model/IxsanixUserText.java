/*
 * Gson-mapped text entry from the inspection API: its id, the text data and a status, all kept as
 * strings.
 */
package com.ixsanix.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

public class IxsanixUserText {
    @SerializedName("textId")
    private String mTextId;
    @SerializedName("data")
    private String mData;
    @SerializedName("status")
    private String mStatus;

    public String getTextId() {
        return mTextId;
    }

    public String getData() {
        return mData;
    }

    public String getStatus() {
        return mStatus;
    }
}
