/*
 * Parses an ignore-list reply into a list of items with paging totals. The "entry" field may be a
 * JSON array or a single object, and loadJson uses isEntryList to pick the matching Gson shape
 * before copying its entries into a fresh list.
 */
package com.ixsanix.game.sdk.osapi.ignorelist;

import com.google.gson.annotations.SerializedName;
import com.ixsanix.game.sdk.core.api.values.IHttpResponse;
import com.ixsanix.game.sdk.osapi.IxsanixResponse;
import com.ixsanix.game.sdk.osapi.model.IxsanixIgnorelistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IxsanixIgnorelistResponse extends IxsanixResponse<IxsanixIgnorelistRequest> {
	/**
	 * After loadJson this is never null; it is empty on failure or when there is no entry.
	 */
	private List<IxsanixIgnorelistItem> mIgnorelist;
	private int mTotalResults;
	private int mItemsPerPage;

	public IxsanixIgnorelistResponse(IxsanixIgnorelistRequest request, IHttpResponse response) throws IOException {
		super(request, response);
	}

	public List<IxsanixIgnorelistItem> getIgnorelist() {
		return mIgnorelist;
	}

	public int getItemsPerPage() {
		return mItemsPerPage;
	}

	public int getTotalResults() {
		return mTotalResults;
	}

	@Override
	protected void loadJson(String content) {
		mIgnorelist = new ArrayList<IxsanixIgnorelistItem>();
		// -1 means no total was parsed, which tells a failed or empty reply apart from a real
		// total of zero.
		mTotalResults = -1;
		if (isSuccess() && !isEntryEmpty(content)) {
			// An array maps to JsonListObject; a single object maps to JsonObject, which wraps it
			// in a one-item list.
			if (isEntryList(content)) {
				JsonListObject jsonObject = getGson().fromJson(content, JsonListObject.class);
				mTotalResults = jsonObject.getTotalResults();
				mItemsPerPage = jsonObject.getItemsPerPage();
				if (jsonObject.getEntries() != null) {
					mIgnorelist.addAll(jsonObject.getEntries());
				}
			} else {
				JsonObject jsonObject = getGson().fromJson(content, JsonObject.class);
				mTotalResults = jsonObject.getTotalResults();
				mItemsPerPage = jsonObject.getItemsPerPage();
				if (jsonObject.getEntries() != null) {
					mIgnorelist.addAll(jsonObject.getEntries());
				}
			}
		}
	}

	private static class JsonListObject extends IxsanixResponse.JsonParserObject {
		@SerializedName("entry")
		private List<IxsanixIgnorelistItem> mEntries;

		public List<IxsanixIgnorelistItem> getEntries() {
			return mEntries;
		}
	}

	private static class JsonObject extends IxsanixResponse.JsonParserObject {
		@SerializedName("entry")
		private IxsanixIgnorelistItem mEntry;
		private List<IxsanixIgnorelistItem> mEntries;

		public List<IxsanixIgnorelistItem> getEntries() {
			// Each call builds a new one-item list from a parsed single entry; otherwise it
			// returns mEntries as it is, and loadJson skips a null.
			if (mEntry != null) {
				mEntries = new ArrayList<IxsanixIgnorelistItem>();
				mEntries.add(mEntry);
			}
			return mEntries;
		}
	}
}
