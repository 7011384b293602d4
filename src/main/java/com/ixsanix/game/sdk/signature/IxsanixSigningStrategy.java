/*
 * Writes an OAuth Authorization header for signpost. writeSignature starts with the OAuth scheme
 * and puts realm first when it is present. It then adds the signature to the oauth_ and xoauth_
 * request parameters and appends them all, sorted by key and separated by commas. The header is
 * set on the request and also returned.
 */
package com.ixsanix.game.sdk.signature;

import com.ixsanix.game.sdk.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.SigningStrategy;

public class IxsanixSigningStrategy implements SigningStrategy {

	private static final long serialVersionUID = -680898686056443270L;

	/**
	 * @param parameters
	 *            パラメータ
	 * @return oauth_とxoauth_が先頭につくキーを持つパラメータマップ
	 */
	private static HttpParameters getOAuthParameters(HttpParameters parameters) {
		HttpParameters oauthParams = new HttpParameters();
		for (Map.Entry<String, SortedSet<String>> entry: parameters.entrySet()) {
			String key = entry.getKey();
			// Only protocol parameters go into the header; ordinary query or body parameters are
			// left out.
			if (key.startsWith("oauth_") || key.startsWith("xoauth_")) {
				oauthParams.put(key, entry.getValue());
			}
		}

		return oauthParams;
	}

	@Override
	public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {

       // build the auth header from the oauth params only
		StringBuilder sb = new StringBuilder();
        sb.append("OAuth ");

        Log.d("signature : " + signature);
        // if a realm is specified, place it as the first parameter in the auth header
        if (requestParameters.containsKey("realm")) {
            sb.append(requestParameters.getAsHeaderElement("realm"));
            sb.append(", ");
        }

        // append all parameters in a sorted order
        HttpParameters oauthParameters = getOAuthParameters(requestParameters);
        // The signature is added after filtering, so it is always in the header; the third
        // argument asks for the value to be percent-encoded.
        oauthParameters.put("oauth_signature", signature, true);
        List<String> oauthParamKeys = new ArrayList<String>();
        oauthParamKeys.addAll(oauthParameters.keySet());
        // Keys are sorted in string order, for example oauth_consumer_key, then oauth_nonce, then
        // oauth_signature.
        Collections.sort(oauthParamKeys);
        Iterator<String> iter = oauthParamKeys.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            sb.append(oauthParameters.getAsHeaderElement(key));
            // The separator goes only between elements, never after the last one.
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }

        String header = sb.toString();
        OAuth.debugOut("Auth Header", header);

        // add the auth
        request.setHeader("Authorization", header);

        return header;
    }
}
