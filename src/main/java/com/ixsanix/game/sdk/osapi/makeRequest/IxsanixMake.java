/*
 * Result of a makeRequest call: the proxied response body text and its rc status code, both filled
 * by setters.
 */
package com.ixsanix.game.sdk.osapi.makeRequest;

/**
 * makeRequest の結果
 */
public class IxsanixMake {
    private String mBody;
    private int mRc;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public int getRc() {
        return mRc;
    }

    public void setRc(int rc) {
        mRc = rc;
    }
}
