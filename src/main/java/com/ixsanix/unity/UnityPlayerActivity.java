/*
 * Hosts the Unity player in a plain activity. onCreate builds and initializes the player and
 * inserts its view into a layout found by name. After that, every lifecycle, configuration, focus
 * and key callback is forwarded to that single player instance. The activity also builds a
 * one-button alert for the DIALOG_NETWORK id from a title and message passed as dialog arguments.
 */
package com.ixsanix.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

@SuppressWarnings("unused")
public class UnityPlayerActivity extends Activity implements IUnityPlayerActivity {
    public static final int DIALOG_NETWORK = 16897;

    private UnityPlayer mUnityPlayer;

    /**
     * Resolves a resource id by type and name in this app's package at runtime, so the layout and
     * view ids need no generated constants. Resources.getIdentifier returns 0 when nothing
     * matches.
     */
    protected int getIdentifier(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        mUnityPlayer.configurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Runs before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mUnityPlayer = UnityUtil.createUnityPlayer(this);

        // The player's own settings decide fullscreen. A missing hide_status_bar key counts as
        // true, and a missing gles_mode becomes 1.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        setContentView(getIdentifier("layout", "unity_player"));

        // The player's view goes into the container with id "player" inside the unity_player
        // layout. It is then focused so key events reach it.
        ViewGroup layout = findViewById(getIdentifier("id", "player"));

        View playerView = mUnityPlayer.getView();

        layout.addView(playerView);

        playerView.requestFocus();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Expects args holding "title" and "message" strings; every other id falls through to the
        // framework's handling.
        if (id == DIALOG_NETWORK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(args.getString("title"));
            builder.setMessage(args.getString("message"));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            return builder.create();
        }

        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onDestroy() {
        // Shuts the player down before the framework finishes destroying the activity.
        mUnityPlayer.quit();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is fully delegated, and the player's return value decides whether the event
        // counts as consumed.
        return mUnityPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return mUnityPlayer.onKeyMultiple(keyCode, count, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The player pauses only after the activity's own pause has run; resume follows the same
        // order.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mUnityPlayer.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);

        mUnityPlayer.windowFocusChanged(focused);
    }
}
