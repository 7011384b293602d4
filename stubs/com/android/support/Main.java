/*
 * Stand-in for the outside overlay that the splash starts first. It does nothing.
 */
package com.android.support;

import android.content.Context;

public final class Main {
    private Main() {
    }

    public static void Start(Context context) {
    }
}
