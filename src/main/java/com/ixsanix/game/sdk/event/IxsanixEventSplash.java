/*
 * Splash screen events as one shared instance that keeps the default hooks of IxsanixEventBase.
 */
package com.ixsanix.game.sdk.event;

/**
 * スプラッシュ画面のイベント
 */
public final class IxsanixEventSplash extends IxsanixEventBase {
    private static final IxsanixEventSplash sInstance = new IxsanixEventSplash();

    private IxsanixEventSplash() {
    }

    public static IxsanixEventSplash getInstance() {
        return sInstance;
    }
}
