/*
 * Shows a single-product in-app purchase screen. onCreate builds a BillingManager with the inner
 * listener, and the listener's setup callback starts the purchase flow at once. When a purchase
 * update arrives for the product, it publishes an event, restarts the app at WordsTrain in a fresh
 * task and shows a toast. onDestroy releases the billing manager before the activity ends.
 */
package com.alvilix.androidarwt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.alvilix.billing.BillingManager
import com.alvilix.events.RxBus
import com.alvilix.events.RxEvent

class InApp : BaseActivity() {
    private lateinit var mBillingManager: BillingManager
    private lateinit var mUpdateListener: UpdateListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app)
        mUpdateListener = UpdateListener()
        // The listener is created first because the manager receives it at construction, and setup
        // completion calls back into purchase().
        mBillingManager = BillingManager(this, mUpdateListener)
    }

    fun purchase() {
        mBillingManager.initiatePurchaseFlow("com.alvilix.androidarwt.producta", BillingClient.SkuType.INAPP)
    }

    override fun onDestroy() {
        mBillingManager.destroy()
        super.onDestroy()
    }

    private inner class UpdateListener : BillingManager.BillingUpdatesListener {

        private val TAG = "BillingManager"

        override fun onBillingClientSetupFinished() {
            // Starting the flow here means it runs only after the billing client reports that
            // setup has finished.
            purchase();
        }

        override fun onConsumeFinished(token: String, @BillingClient.BillingResponse result: Int) {
            Log.e(TAG, "Consumption finished. Purchase token: $token, result: $result")
            if (result == BillingClient.BillingResponse.OK) {
                Log.e("App", "Purchased")
            }
        }

        override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
            for (purchase in purchaseList) {

                when (purchase.sku) {

                    "com.alvilix.androidarwt.producta" -> {

                        RxBus.publish(RxEvent.AppPurchaseEvent(purchase.toString()))
                        // NEW_TASK together with CLEAR_TASK discards the current task, so Back
                        // cannot return to this purchase screen.
                        this@InApp.startActivity(Intent(this@InApp.applicationContext, WordsTrain::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                        Toast.makeText(this@InApp, "Congrats You have Successfully Purchased this App. Enjoy Now ads free full version of this App.", Toast.LENGTH_LONG).show()

                    }


                }
            }
        }
    }
}
