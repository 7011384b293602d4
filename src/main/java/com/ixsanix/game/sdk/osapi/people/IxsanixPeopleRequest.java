package com.ixsanix.game.sdk.osapi.people;

/**
 * ソーシャル API へのリクエスト。レスポンスが保持する
 */
public class IxsanixPeopleRequest {
}
