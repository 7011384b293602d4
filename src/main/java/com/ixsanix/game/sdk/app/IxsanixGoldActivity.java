/*
 * Web screen that opens the gold purchase URL, which IxsanixUtil builds from the same cookie
 * domain the base class puts the session cookie on.
 */
package com.ixsanix.game.sdk.app;

import com.ixsanix.game.sdk.util.IxsanixUtil;

/**
 * ゴールド購入ページ
 */
public class IxsanixGoldActivity extends IxsanixWebViewActivity {
    @Override
    protected String getUrl() {
        return IxsanixUtil.getGoldPurchaseUrl(IxsanixUtil.getCookieDomain());
    }
}
