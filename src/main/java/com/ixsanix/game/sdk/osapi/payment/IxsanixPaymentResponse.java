/*
 * Parses a payment-history reply into the list that getPayments returns. loadJson checks the reply
 * with the inherited isSuccess and isEntryEmpty. It then uses isEntryList to pick the array or
 * single-object form of "entry" and stores the parsed list directly.
 */
package com.ixsanix.game.sdk.osapi.payment;

import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.osapi.IxsanixResponse;
import com.ixsanix.game.sdk.osapi.model.IxsanixPayment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * アイテム購入履歴情報オブジェクト
 */
public class IxsanixPaymentResponse extends IxsanixResponse<IxsanixPaymentRequest> {

    private List<IxsanixPayment> mPayments;

    public IxsanixPaymentResponse(final IxsanixPaymentRequest request, final IHttpResponse response) throws IOException {
        super(request, response);
    }

    public List<IxsanixPayment> getPayments() {
        return mPayments;
    }

    @Override
    protected void loadJson(String json) {
        // mPayments is assigned only inside this branch, so after a failed or empty reply it keeps
        // whatever it held before, which is null if it was never set; callers must check for null.
        if (isSuccess() && !isEntryEmpty(json)) {
            if (isEntryList(json)) {
                JsonListObject jsonObject = getGson().fromJson(json, JsonListObject.class);
                mPayments = jsonObject.getEntries();
            } else {
                JsonObject jsonObject = getGson().fromJson(json, JsonObject.class);
                mPayments = jsonObject.getEntries();
            }
        }
    }

    private static class JsonListObject extends IxsanixResponse.JsonParserObject {

        @SerializedName("entry")
        private List<IxsanixPayment> mEntries;

        public List<IxsanixPayment> getEntries() {
            return mEntries;
        }
    }

    private static class JsonObject extends IxsanixResponse.JsonParserObject {

        private List<IxsanixPayment> mEntries;

        @SerializedName("entry")
        private IxsanixPayment mEntry;

        public List<IxsanixPayment> getEntries() {
            // A lone entry becomes a one-element list; with no entry, mEntries is returned as it
            // is.
            if (mEntry != null) {
                mEntries = new ArrayList<IxsanixPayment>();
                mEntries.add(mEntry);
            }

            return mEntries;
        }
    }

}
