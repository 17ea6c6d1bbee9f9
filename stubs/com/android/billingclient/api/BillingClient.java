// Stand-in for the Play Billing library's BillingClient (1.x form): not the real library. It answers unpaid:
// the connection succeeds, no purchase is owned, a purchase flow ends with USER_CANCELED and no purchase
// (ITEM_ALREADY_OWNED for a sku already owned).
// Only a test's own call to ownForTest gives it an owned purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final List<String> ownedForTest = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the store reports sku as owned until clearOwnedForTest. */
    public static void ownForTest(String sku) {
        ownedForTest.add(sku);
    }

    /** Test only: forgets every sku given to ownForTest. */
    public static void clearOwnedForTest() {
        ownedForTest.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ended = false;
        handler.post(() -> {
            if (ended) return;
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        ended = true;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * skuType is ignored and readiness is not checked, so owned skus come back with OK even before
     * setup or after endConnection, where the library reports SERVICE_DISCONNECTED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : ownedForTest) purchases.add(new Purchase(sku));
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean owned = ownedForTest.contains(params.getSku());
        handler.post(() -> {
            if (owned) {
                listener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener set, where the library's build throws
         * IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }
}
