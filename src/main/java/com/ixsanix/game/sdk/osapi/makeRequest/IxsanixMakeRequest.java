package com.ixsanix.game.sdk.osapi.makeRequest;

/**
 * ソーシャル API へのリクエスト。レスポンスが保持する
 */
public class IxsanixMakeRequest {
}
