package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient, which no registry serves: it connects at once
 * and answers every purchase query from the purchases a test set with
 * {@link #setPurchasesForTest(List)} (none by default: the user has paid for nothing). Answers
 * come on the main thread, like the real client's.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own purchases; every later query answers with them. */
    public static synchronized void setPurchasesForTest(List<Purchase> list) {
        purchases.clear();
        purchases.addAll(list);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> answer;
        synchronized (BillingClient.class) {
            answer = new ArrayList<>(purchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), answer);
            }
        });
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
