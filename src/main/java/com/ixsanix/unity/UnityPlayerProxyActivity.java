/*
 * Acts as a launcher that migrates saved player preferences and then hands off to the real player
 * activity. It copies the preferences once, starts the second listed activity with the original
 * extras, and always finishes itself.
 */
package com.ixsanix.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class UnityPlayerProxyActivity extends Activity {
    /**
     * Merges int, float and string entries from preference files named after each activity class
     * into the file named after the package; other value types are skipped. The copy runs only
     * while the destination is empty. Because one editor is shared, a key found in both sources
     * takes the value from the later class.
     */
    protected static void copyPlayerPrefs(Context context, String[] activityClassNames) {
        SharedPreferences dst = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        if (!dst.getAll().isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = dst.edit();
        for (String activityClassName : activityClassNames) {
            SharedPreferences src = context.getSharedPreferences(
                    activityClassName, Context.MODE_PRIVATE);
            Map<String, ?> map = src.getAll();
            if (map.isEmpty()) {
                continue;
            }

            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (value.getClass() == Integer.class) {
                    editor.putInt(entry.getKey(), (int) value);

                    continue;
                }
                if (value.getClass() == Float.class) {
                    editor.putFloat(entry.getKey(), (float) value);

                    continue;
                }
                if (value.getClass() == String.class) {
                    editor.putString(entry.getKey(), (String) value);
                }
            }

            // commit writes synchronously after each source, so later sources build on what is
            // already stored.
            editor.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String[] activityClassNames = {
                "com.ixsanix.unity.UnityPlayerActivity",
                "com.ixsanix.unity.UnityPlayerNativeActivity"
        };
        copyPlayerPrefs(this, activityClassNames);

        try {
            // Index 1 selects the native activity class; the first name serves only as a
            // preferences source.
            String activityClassName = activityClassNames[1];
            Intent intent = new Intent(this, Class.forName(activityClassName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Sits in finally, so the proxy closes whether or not the target class was found and
            // never stays in the back stack.
            finish();
        }
    }
}
