package com.ixsanix.game.sdk.osapi.payment;

/**
 * ソーシャル API へのリクエスト。レスポンスが保持する
 */
public class IxsanixPaymentRequest {
}
