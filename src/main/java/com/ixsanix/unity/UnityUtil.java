/*
 * Static helper that creates a UnityPlayer for the given activity.
 */
package com.ixsanix.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public final class UnityUtil {
    private UnityUtil() {
    }

    public static UnityPlayer createUnityPlayer(Activity activity) {
        return new UnityPlayer(activity);
    }
}
