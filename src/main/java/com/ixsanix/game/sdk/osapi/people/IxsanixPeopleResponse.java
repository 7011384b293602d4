/*
 * Parses a people reply into a list of persons plus paging counts. loadJson first resets the list.
 * For a successful, non-empty reply, it chooses between the array and single-object forms of
 * "entry" via isEntryList, reads total results and items per page from the parsed object, and adds
 * its entries. The getters expose what loadJson stored.
 */
package com.ixsanix.game.sdk.osapi.people;

import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.osapi.IxsanixResponse;
import com.ixsanix.game.sdk.osapi.model.IxsanixPerson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ユーザー情報リスト取得オブジェクト
 */
public final class IxsanixPeopleResponse extends IxsanixResponse<IxsanixPeopleRequest> {

    /**
     * Both counts stay 0 unless a successful, non-empty reply is parsed.
     */
    private int mItemsPerPage;
    private int mTotalResults;
    private List<IxsanixPerson> mPersons;

    public IxsanixPeopleResponse(final IxsanixPeopleRequest request, final IHttpResponse response) throws IOException {
        super(request, response);
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    public List<IxsanixPerson> getPersons() {
        return mPersons;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

    @Override
    protected void loadJson(String json) {
        // Starting from an empty list keeps getPersons non-null after loadJson, even when nothing
        // is parsed.
        mPersons = new ArrayList<IxsanixPerson>();
        if (isSuccess() && !isEntryEmpty(json)) {
            if (isEntryList(json)) {
                JsonListObject jsonObject = getGson().fromJson(json, JsonListObject.class);
                // The counts come from the inherited parser object, so both branches read them the
                // same way.
                mTotalResults = jsonObject.getTotalResults();
                mItemsPerPage = jsonObject.getItemsPerPage();
                if (jsonObject.getEntries() != null) {
                    mPersons.addAll(jsonObject.getEntries());
                }
            } else {
                JsonObject jsonObject = getGson().fromJson(json, JsonObject.class);
                mTotalResults = jsonObject.getTotalResults();
                mItemsPerPage = jsonObject.getItemsPerPage();
                if (jsonObject.getEntries() != null) {
                    mPersons.addAll(jsonObject.getEntries());
                }
            }
        }
    }

    private static class JsonListObject extends IxsanixResponse.JsonParserObject {

        @SerializedName("entry")
        private List<IxsanixPerson> mEntries;

        public List<IxsanixPerson> getEntries() {
            return mEntries;
        }
    }

    private static class JsonObject extends IxsanixResponse.JsonParserObject {

        private List<IxsanixPerson> mEntries;

        @SerializedName("entry")
        private IxsanixPerson mEntry;

        public List<IxsanixPerson> getEntries() {
            // Wraps the one entry so that a reply holding a single person still gives a
            // one-element list.
            if (mEntry != null) {
                mEntries = new ArrayList<IxsanixPerson>();
                mEntries.add(mEntry);
            }

            return mEntries;
        }
    }

}
