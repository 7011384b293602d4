/*
 * Gson-mapped payment entry of a social API response, holding its id and a status string.
 */
package com.ixsanix.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

public class IxsanixPayment {
    @SerializedName("paymentId")
    private String mPaymentId;
    @SerializedName("status")
    private String mStatus;

    public String getPaymentId() {
        return mPaymentId;
    }

    public String getStatus() {
        return mStatus;
    }
}
