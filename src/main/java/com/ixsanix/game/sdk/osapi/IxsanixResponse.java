/*
 * Base for social API responses. It keeps the request and status, passes the body to the subclass
 * through loadJson, and offers helpers that inspect the top-level "entry" member. With these,
 * subclasses can tell a list from a single object or an empty result. loadJson runs from this
 * constructor, before any subclass field initializers, so it must not rely on them.
 */
package com.ixsanix.game.sdk.osapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;

import java.io.IOException;

/**
 * ソーシャル API のレスポンス。本文はサブクラスの loadJson で読む
 */
public abstract class IxsanixResponse<T> {
    private final T mRequest;
    private final int mStatusCode;
    private final Gson mGson = new Gson();

    public IxsanixResponse(T request, IHttpResponse response) throws IOException {
        mRequest = request;
        mStatusCode = response.getStatusCode();
        loadJson(response.getBody());
    }

    protected abstract void loadJson(String json);

    public T getRequest() {
        return mRequest;
    }

    public boolean isSuccess() {
        // Only 2xx counts as success; for example, 500 is not a success even when its body has
        // data.
        return mStatusCode / 100 == 2;
    }

    protected Gson getGson() {
        return mGson;
    }

    /** @return entry がない、null、または空 */
    protected boolean isEntryEmpty(String json) {
        // For example, {"entry":[]}, {"entry":{}}, {"entry":null} and {} all count as empty, and
        // so does a root that is not an object.
        JsonElement entry = getEntry(json);
        return entry == null || entry.isJsonNull()
                || (entry.isJsonArray() && entry.getAsJsonArray().size() == 0)
                || (entry.isJsonObject() && entry.getAsJsonObject().size() == 0);
    }

    /** @return entry が配列 */
    protected boolean isEntryList(String json) {
        JsonElement entry = getEntry(json);
        // Returns false for a single object, so callers can wrap it as a one-item list.
        return entry != null && entry.isJsonArray();
    }

    private static JsonElement getEntry(String json) {
        // Parses the whole body on each call; a malformed body makes Gson throw a
        // JsonSyntaxException.
        JsonElement root = JsonParser.parseString(json);
        return root.isJsonObject() ? ((JsonObject) root).get("entry") : null;
    }

    /**
     * Gson target for the paging counts at the root of a list response; missing counts stay 0.
     */
    public static class JsonParserObject {
        @SerializedName("totalResults")
        private int mTotalResults;
        @SerializedName("itemsPerPage")
        private int mItemsPerPage;

        public int getTotalResults() {
            return mTotalResults;
        }

        public int getItemsPerPage() {
            return mItemsPerPage;
        }
    }
}
