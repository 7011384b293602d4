/*
 * Static registry of the payment listeners that IxsanixPaymentActivity notifies at each stage of a
 * payment page.
 */
package com.ixsanix.game.sdk.event;

import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 決済画面のイベント。通知中にリスナーが自分を外しても通知は続く
 */
public final class IxsanixEventPayment {
    /**
     * This is a copy-on-write list: each add or remove copies the array, and iterators see a
     * snapshot. Listeners may therefore unregister during a callback, and other threads can
     * register without locking.
     */
    private static final List<PaymentEventListener> sListeners = new CopyOnWriteArrayList<>();

    private IxsanixEventPayment() {
    }

    public interface PaymentEventListener extends EventListener {
        void onCreatePayment();

        void onDestroyPayment();

        void onCompletePayment(Map<String, Object> data);

        void onCancelPayment(Map<String, Object> data);

        void onErrorPayment(Exception e);
    }

    public static void addEventListener(PaymentEventListener listener) {
        // Duplicates are allowed, so adding a listener twice makes it be notified twice; remove
        // takes out one occurrence.
        sListeners.add(listener);
    }

    public static void removeEventListener(PaymentEventListener listener) {
        sListeners.remove(listener);
    }

    /** @return 登録中のリスナー。走査中の変更は走査に影響しない */
    public static List<PaymentEventListener> getEventListeners() {
        return sListeners;
    }
}
