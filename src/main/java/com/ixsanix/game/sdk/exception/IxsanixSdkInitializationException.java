/*
 * Unchecked exception thrown by IxsanixSdk.initialize when the configuration asset cannot be read,
 * so callers need not declare it.
 */
package com.ixsanix.game.sdk.exception;

/**
 * SDK の設定が読めないときに投げる
 */
public class IxsanixSdkInitializationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IxsanixSdkInitializationException(String message) {
        super(message);
    }
}
