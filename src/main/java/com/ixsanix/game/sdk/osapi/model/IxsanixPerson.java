/*
 * Gson-mapped person entry with an id, display name and thumbnail URL; fields missing from the
 * JSON stay null.
 */
package com.ixsanix.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

public class IxsanixPerson {
    @SerializedName("id")
    private String mId;
    @SerializedName("displayName")
    private String mDisplayName;
    @SerializedName("thumbnailUrl")
    private String mThumbnailUrl;

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
}
