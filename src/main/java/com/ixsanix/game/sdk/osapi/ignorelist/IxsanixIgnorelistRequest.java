package com.ixsanix.game.sdk.osapi.ignorelist;

/**
 * ソーシャル API へのリクエスト。レスポンスが保持する
 */
public class IxsanixIgnorelistRequest {
}
