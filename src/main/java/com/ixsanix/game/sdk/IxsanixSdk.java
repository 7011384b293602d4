/*
 * Loads the SDK configuration once from an XML properties asset into static state, then chooses
 * the mobile API base URL. initialize must run before getSettings or getApiEndpoint, which return
 * null until then. IxsanixApplication calls it from onCreate, and IxsanixSdkCore and
 * IxsanixAuthActivity read both values afterward.
 */
package com.ixsanix.game.sdk;

import android.content.Context;

import com.ixsanix.game.sdk.exception.IxsanixSdkInitializationException;
import com.ixsanix.game.sdk.util.IxsanixUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * assets の Ixsanix_asdk_configuration.xml から SDK の設定を読む
 */
public final class IxsanixSdk {
    private static final String CONFIGURATION_FILE = "Ixsanix_asdk_configuration.xml";
    private static final String CONFIG_KEY_API_ENDPOINT = "apiEndpoint";

    private static IxsanixSdkSetting sSettings;
    private static String sApiEndpoint;

    private IxsanixSdk() {
    }

    public static void initialize(Context context) {
        Properties properties = new Properties();
        // A missing or malformed asset surfaces as an IOException and is rethrown unchecked, so
        // startup stops instead of continuing with null settings.
        try (InputStream is = context.getAssets().open(CONFIGURATION_FILE)) {
            properties.loadFromXML(is);
        } catch (IOException e) {
            throw new IxsanixSdkInitializationException(CONFIGURATION_FILE + " can not be read: " + e.getMessage());
        }
        Map<String, String> arguments = new HashMap<>();
        // stringPropertyNames yields only entries whose key and value are both strings, and each
        // is copied into a plain map.
        for (String key : properties.stringPropertyNames()) {
            arguments.put(key, properties.getProperty(key));
        }
        sSettings = new IxsanixSdkSetting(arguments);

        // 設定がなければ環境ごとの通信先
        String apiEndpoint = arguments.get(CONFIG_KEY_API_ENDPOINT);
        // Only an absent apiEndpoint key (null) falls back to the environment-derived URL; any
        // value present in the asset is used as given.
        sApiEndpoint = apiEndpoint != null ? apiEndpoint : IxsanixUtil.getIxsanixApiEndpoint(sSettings.getEnvironment());
    }

    public static IxsanixSdkSetting getSettings() {
        return sSettings;
    }

    /** @return モバイル API の通信先 */
    public static String getApiEndpoint() {
        return sApiEndpoint;
    }
}
