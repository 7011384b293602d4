/*
 * Turns an inspection reply into a list of user texts. The inherited constructor takes the request
 * and the HTTP reply, and loadJson fills mUserTexts, which getUserTexts returns. The "entry" field
 * may hold either an array or a single object, so loadJson asks isEntryList which shape it has and
 * parses with the matching nested class. Both shapes end up adding their entries to the same list.
 */
package com.ixsanix.game.sdk.osapi.inspection;

import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.osapi.IxsanixResponse;
import com.ixsanix.game.sdk.osapi.model.IxsanixUserText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 検閲結果リスト取得オブジェクト
 */
public final class IxsanixInspectionResponse extends IxsanixResponse<IxsanixInspectionRequest> {

    private List<IxsanixUserText> mUserTexts;

    public IxsanixInspectionResponse(final IxsanixInspectionRequest request, final IHttpResponse response) throws IOException {
        super(request, response);
    }

    public List<IxsanixUserText> getUserTexts() {
        return mUserTexts;
    }

    @Override
    protected void loadJson(String json) {
        // The list is reset to empty first, so a failed or empty reply leaves an empty list rather
        // than stale entries.
        mUserTexts = new ArrayList<IxsanixUserText>();
        if (isSuccess() && !isEntryEmpty(json)) {
            if (isEntryList(json)) {
                JsonListObject jsonObject = getGson().fromJson(json, JsonListObject.class);
                if (jsonObject.getEntries() != null) {
                    mUserTexts.addAll(jsonObject.getEntries());
                }
            } else {
                JsonObject jsonObject = getGson().fromJson(json, JsonObject.class);
                if (jsonObject.getEntries() != null) {
                    mUserTexts.addAll(jsonObject.getEntries());
                }
            }
        }
    }

    private static class JsonListObject extends IxsanixResponse.JsonParserObject {

        @SerializedName("entry")
        private List<IxsanixUserText> mEntries;

        public List<IxsanixUserText> getEntries() {
            return mEntries;
        }
    }

    private static class JsonObject extends IxsanixResponse.JsonParserObject {

        private List<IxsanixUserText> mEntries;

        @SerializedName("entry")
        private IxsanixUserText mEntry;

        public List<IxsanixUserText> getEntries() {
            // A single entry is wrapped in a one-element list, so both reply shapes give the
            // caller a list.
            if (mEntry != null) {
                mEntries = new ArrayList<IxsanixUserText>();
                mEntries.add(mEntry);
            }

            return mEntries;
        }
    }

}
