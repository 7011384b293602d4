/*
 * Application entry point. It keeps the application context in a static field and loads the SDK
 * configuration before any activity is created, so a configuration error stops startup.
 */
package com.ixsanix.unity;

import android.app.Application;
import android.content.Context;

import com.ixsanix.game.sdk.IxsanixSdk;

/**
 * 起動時に SDK の設定を読む
 */
public class IxsanixApplication extends Application {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        IxsanixSdk.initialize(this);
    }
}
