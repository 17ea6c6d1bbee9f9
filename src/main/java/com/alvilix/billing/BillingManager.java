/*
 * Wraps a BillingClient for one activity. The constructor builds the client with this object as
 * its purchase listener and connects at once. Once setup reports OK, the listener hears that setup
 * finished and then gets the owned in-app purchases. Purchase flows and purchase queries both go
 * through executeServiceRequest: it runs the request at once when mIsServiceConnected is true, and
 * otherwise reconnects and runs the request after an OK setup. That flag is the only shared state.
 * A successful setup sets it, and a disconnect or destroy clears it.
 */
package com.alvilix.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Holds the connection to the billing client for one activity: connects at once, reports the owned in-app
 * purchases once connected, starts purchase flows and passes purchase updates to the listener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * True only between an OK setup and the next disconnect or destroy; while it is false, every
     * request first goes through startServiceConnection.
     */
    private boolean mIsServiceConnected;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // setListener(this) sends every result of launchBillingFlow to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Runs only after an OK setup, so the listener hears that setup finished before it gets
        // the first purchase list; a failed setup calls neither.
        startServiceConnection(() -> {
            mBillingUpdatesListener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    @Override
    public void onPurchasesUpdated(@BillingResponse int resultCode, List<Purchase> purchases) {
        // Only OK results reach the listener; on a cancel or any other code the purchase list is
        // dropped and only a log line remains.
        if (resultCode == BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (resultCode == BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(() -> {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
            mBillingClient.launchBillingFlow(mActivity, params);
        });
    }

    public void queryPurchases() {
        executeServiceRequest(() -> {
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingResponse.OK) {
                // Owned items reach the same listener method as new purchases, so the listener
                // handles a query result and a fresh buy alike.
                mBillingUpdatesListener.onPurchasesUpdated(result.getPurchasesList());
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
        mIsServiceConnected = false;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingResponse.OK) {
                    mIsServiceConnected = true;
                    executeOnSuccess.run();
                } else {
                    Log.w(TAG, "Billing setup finished with response code: " + billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // While disconnected, the request becomes the success callback: it runs after an OK
            // setup and is dropped if setup fails, and each such call starts its own connection
            // attempt.
            startServiceConnection(runnable);
        }
    }
}
