/*
 * Stand-in for the Unity engine's player, which the Unity game brings: a plain, empty view that
 * lets the project's activities run. It renders nothing and runs no game; UnitySendMessage writes
 * each message to the log (tag "Unity") with its object and method names.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private final Bundle mSettings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    public Bundle getSettings() {
        return mSettings;
    }

    public void init(int glesMode, boolean trueColor) {
    }

    public View getView() {
        return this;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void windowFocusChanged(boolean focused) {
    }
}
