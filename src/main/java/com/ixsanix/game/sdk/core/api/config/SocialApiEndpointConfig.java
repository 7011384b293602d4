/*
 * Splits a social API URL into scheme, host and path once, at construction.
 */
package com.ixsanix.game.sdk.core.api.config;

import java.net.URI;

/**
 * ソーシャル API の通信先をスキーム、ホスト、パスに分けたもの
 */
public class SocialApiEndpointConfig {
    private final String mScheme;
    private final String mHost;
    private final String mEndpoint;

    public SocialApiEndpointConfig(String url) {
        URI uri = URI.create(url);
        mScheme = uri.getScheme();
        mHost = uri.getHost();
        mEndpoint = uri.getPath();
    }

    public String getScheme() {
        return mScheme;
    }

    public String getHost() {
        return mHost;
    }

    public String getEndpoint() {
        return mEndpoint;
    }
}
