/*
 * Routes debug messages to the Android log under the "Ixsanix" tag, gated by a static flag that
 * starts out false.
 */
package com.ixsanix.lib.common;

/**
 * ライブラリ共通のログ。デバッグログは setDebug(true) の間だけ書く
 */
public final class Log {
    private static final String TAG = "Ixsanix";
    private static boolean sDebug = false;

    private Log() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String message) {
        if (sDebug) {
            android.util.Log.d(TAG, message);
        }
    }
}
