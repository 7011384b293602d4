/*
 * LinearLayout subclass with only the two constructors needed to create it in code or inflate it
 * from an XML layout.
 */
package com.ixsanix.game.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * SDK の画面のナビゲーション
 */
public class IxsanixNavigationView extends LinearLayout {
    public IxsanixNavigationView(Context context) {
        super(context);
    }

    public IxsanixNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
