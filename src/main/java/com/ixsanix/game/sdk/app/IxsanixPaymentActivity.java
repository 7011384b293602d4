/*
 * Hosts a payment web page and relays its lifecycle and outcome to every PaymentEventListener
 * registered in IxsanixEventPayment. The URL comes from the launching intent. The base class sets
 * the session cookie and then calls setUpWebView, where a JavaScript bridge is attached before the
 * page loads. The page calls onComplete, onCancel or onError on the bridge. Each of these notifies
 * the listeners and then finishes the activity, which in turn fires onDestroyPayment.
 */
package com.ixsanix.game.sdk.app;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixsanix.game.sdk.event.IxsanixEventPayment;
import com.ixsanix.game.sdk.event.IxsanixEventPayment.PaymentEventListener;
import com.ixsanix.game.sdk.util.IxsanixUtil;

import net.arnx.jsonic.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 決済ページ (extra "URL")。ページは JavaScript インターフェースで結果を返し、登録中のリスナーに通知する
 */
public class IxsanixPaymentActivity extends IxsanixWebViewActivity {

    @Override
    protected String getUrl() {
        // The caller must put the page address in the "URL" string extra of the intent.
        return getIntent().getStringExtra("URL");
    }

    @Override
    protected void setUpWebView(WebView webView) {
        webView.addJavascriptInterface(new PaymentInterface(), IxsanixUtil.getJsInterfaceName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners hear onCreatePayment only after the base onCreate has already started loading
        // the page.
        for (PaymentEventListener listener : IxsanixEventPayment.getEventListeners()) {
            listener.onCreatePayment();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are notified before super.onDestroy, so this runs on every finish, including
        // the one that follows a bridge callback.
        for (PaymentEventListener listener : IxsanixEventPayment.getEventListeners()) {
            listener.onDestroyPayment();
        }
        super.onDestroy();
    }

    /** @return "__RESULT" にページの結果 (JSON 配列はリスト) */
    private static Map<String, Object> toData(String result) {
        Map<String, Object> data = new HashMap<>();
        // For example, "[1,2]" becomes a decoded List, while "ok" or null are stored as they are.
        // Leading whitespace is ignored only for the array check.
        data.put("__RESULT", result != null && result.trim().startsWith("[") ? JSON.decode(result) : result);
        return data;
    }

    private class PaymentInterface {
        /**
         * Bridge methods are invoked on a WebView background thread, not the UI thread, so
         * listeners are called on that thread.
         */
        @JavascriptInterface
        public void onComplete(String result) {
            Map<String, Object> data = toData(result);
            for (PaymentEventListener listener : IxsanixEventPayment.getEventListeners()) {
                listener.onCompletePayment(data);
            }
            finish();
        }

        @JavascriptInterface
        public void onCancel(String result) {
            Map<String, Object> data = toData(result);
            for (PaymentEventListener listener : IxsanixEventPayment.getEventListeners()) {
                listener.onCancelPayment(data);
            }
            finish();
        }

        @JavascriptInterface
        public void onError(String message) {
            // Unlike the other callbacks, this message is not decoded; it is wrapped in an
            // Exception as is.
            for (PaymentEventListener listener : IxsanixEventPayment.getEventListeners()) {
                listener.onErrorPayment(new Exception(message));
            }
            finish();
        }
    }
}
