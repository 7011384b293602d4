/*
 * Forwards debug messages to the common library Log, which drops them unless debug output has been
 * enabled.
 */
package com.ixsanix.game.sdk.util;

/**
 * SDK のデバッグログ。ライブラリ側の Log に渡す
 */
public final class Log {
    private Log() {
    }

    public static void d(String message) {
        com.ixsanix.lib.common.Log.d(message);
    }
}
