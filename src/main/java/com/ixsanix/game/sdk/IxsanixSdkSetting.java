/*
 * Holds the SDK configuration taken from a string map, checking the required keys when it is built
 * and handing the values out through getters. The constructor throws
 * IxsanixSdkInitializationException when appId, gameName or mainActivity is missing, defaults
 * environment to "release", and passes the development-mode flag to LibUtil before it reads
 * mainActivity. The user id and the adult flag are not stored here. Each call reads them from
 * IxsanixSdkCore's settings, so they follow that object's current state.
 */
package com.ixsanix.game.sdk;

import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.exception.IxsanixSdkInitializationException;
import com.ixsanix.lib.util.LibUtil;

import java.io.Serializable;
import java.util.Map;

public class IxsanixSdkSetting implements Serializable {
    private static final long serialVersionUID = -3425318789280368847L;
    private static final String CONFIG_KEY_APPID = "appId";
    private static final String CONFIG_KEY_GAMENAME = "gameName";
    private static final String CONFIG_KEY_ENVIRONMENT = "environment";
    private static final String CONFIG_KEY_MAINACTIVITY = "mainActivity";

    private String mAppId;
    private String mGameName;
    private String mEnvironment;
    private String mMainClassName;
    private String oauthSignaturePublicKey;

    /**
     * Keys are checked in a fixed order, so with both appId and gameName missing, the appId error
     * is the one thrown; the optional oauthSignaturePublicKey stays null when absent.
     */
    public IxsanixSdkSetting(Map<String, String> arguments) {
        String appId = arguments.get(CONFIG_KEY_APPID);
        if (appId == null) {
            throw new IxsanixSdkInitializationException("appId is not found in Ixsanix_asdk_configuration.xml.");
        }
        mAppId = appId;

        String gameName = arguments.get(CONFIG_KEY_GAMENAME);
        if (gameName == null) {
            throw new IxsanixSdkInitializationException("gameName is not found in Ixsanix_asdk_configuration.xml.");
        }
        mGameName = gameName;

        String environment = arguments.get(CONFIG_KEY_ENVIRONMENT);
        if (environment == null) {
            mEnvironment = "release";
        } else {
            mEnvironment = environment;
        }

        // ライブラリ側にもデバッグログの設定値を設定する
        LibUtil.setLibDebugLog(isDevelopmentMode());

        // The LibUtil debug flag is already set by this point, so a missing mainActivity makes
        // construction fail after that flag has been changed.
        String mainClassName = arguments.get(CONFIG_KEY_MAINACTIVITY);
        if (mainClassName == null) {
            throw new IxsanixSdkInitializationException("mainActivity is not found in Ixsanix_asdk_configuration.xml.");
        }
        mMainClassName = mainClassName;
        oauthSignaturePublicKey = arguments.get("oauthSignaturePublicKey");
    }

    public String getAppId() {
        return mAppId;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getEnvironment() {
        return mEnvironment;
    }

    public String getMainClassName() {
        return mMainClassName;
    }

    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }

    public String getUserId() {
        return IxsanixSdkCore.getSettings().getUserId();
    }

    public boolean isAdult() {
        return IxsanixSdkCore.getSettings().isAdult();
    }

    /**
     * Exact, case-sensitive match against four names; the default "release" or any other value
     * gives false. The environment is never null after construction, so these equals calls cannot
     * throw.
     */
    public boolean isDevelopmentMode() {
        return getEnvironment().equals("develop")
                || getEnvironment().equals("sbox-develop")
                || getEnvironment().equals("sbox-staging")
                || getEnvironment().equals("sandbox");
    }
}
