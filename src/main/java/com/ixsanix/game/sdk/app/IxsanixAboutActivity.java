/*
 * Screen that shows an SDK name and version, both set beforehand through static setters.
 */
package com.ixsanix.game.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixsanix.game.R;

/**
 * SDK の名前とバージョンを表示する
 */
public class IxsanixAboutActivity extends Activity {
    /**
     * These are static and read once in onCreate, so the setters must run before the activity is
     * created for the text to appear.
     */
    private static String sSdkName;
    private static String sSdkVersion;

    public static void setIxsanixSDKName(String name) {
        sSdkName = name;
    }

    public static void setIxsanixSDKVersion(String version) {
        sSdkVersion = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_sdk_name)).setText(sSdkName);
        ((TextView) findViewById(R.id.about_sdk_version)).setText(sSdkVersion);
    }
}
