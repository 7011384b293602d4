/*
 * Status code and decoded body of one HTTP exchange, as produced by IxsanixHttpClient.
 */
package com.ixsanix.game.sdk.core.api.values;

/**
 * HTTP のレスポンス
 */
public interface IHttpResponse {
    int getStatusCode();

    String getBody();
}
