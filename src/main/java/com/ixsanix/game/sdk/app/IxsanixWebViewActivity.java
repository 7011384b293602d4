/*
 * Base for the SDK's web screens. It builds a JavaScript-enabled WebView, sets the session cookie,
 * lets the subclass hook in and then loads the subclass URL. Subclasses supply getUrl and may
 * override setUpWebView.
 */
package com.ixsanix.game.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsanix.game.sdk.core.IxsanixSdkCore;
import com.ixsanix.game.sdk.util.IxsanixUtil;

/**
 * ログイン中のセッションをクッキーに設定して、ページを WebView で開く
 */
public abstract class IxsanixWebViewActivity extends Activity {

    /** @return 開くページ */
    protected abstract String getUrl();

    /** ページを読む前に呼ばれる */
    protected void setUpWebView(WebView webView) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        // The cookie must be set before loadUrl so that the first request already carries the
        // session id from IxsanixSdkCore. Because this is string concatenation, a null session id
        // becomes the text "null".
        CookieManager.getInstance().setCookie(IxsanixUtil.getCookieDomain(), IxsanixUtil.getCookieIdKey() + "="
                + IxsanixSdkCore.getSettings().getSessionId() + "; " + IxsanixUtil.getCookieDomainKeyValue());
        // The hook runs after the cookie is set and before loading, so bridges added here exist
        // when the page starts.
        setUpWebView(webView);
        webView.loadUrl(getUrl());
    }
}
