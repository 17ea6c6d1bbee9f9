// Stand-in for Google Mobile Ads' AdListener: not the real library. Callbacks the app overrides, all no-ops here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
