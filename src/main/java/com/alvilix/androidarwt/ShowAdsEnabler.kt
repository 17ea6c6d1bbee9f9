/*
 * Turns ad display back on when run by setting the shared shouldShowAds flag.
 */
package com.alvilix.androidarwt

internal object ShowAdsEnabler : Runnable {
    override fun run() {
        WordsTrainPlay.shouldShowAds = true
    }
}
