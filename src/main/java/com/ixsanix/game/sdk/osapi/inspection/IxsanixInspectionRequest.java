package com.ixsanix.game.sdk.osapi.inspection;

/**
 * ソーシャル API へのリクエスト。レスポンスが保持する
 */
public class IxsanixInspectionRequest {
}
