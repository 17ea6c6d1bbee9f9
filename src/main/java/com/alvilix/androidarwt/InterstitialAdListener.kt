/*
 * Handles interstitial ad events by turning off the shared shouldShowAds flag and scheduling a
 * reload on the activity's ad timer. A failed load waits the fail time. A closed ad also resumes
 * background music and waits the secondary time.
 */
package com.alvilix.androidarwt

import com.google.android.gms.ads.AdListener
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.MyUtils

internal class InterstitialAdListener(private val play: WordsTrainPlay) : AdListener() {
    override fun onAdFailedToLoad(errorCode: Int) {
        // Code to be executed when an ad request fails.
        WordsTrainPlay.shouldShowAds = false
        play.scheduleAdTimer(play.adTimer.getFailTime(), Runnable {
            WordsTrainPlay.shouldShowAds = true
            play.retryAdLoad()
        })
        super.onAdFailedToLoad(errorCode)
    }

    override fun onAdClosed() {
        // The shouldShowInApp flag flips on each close, so the in-app alert appears on every other
        // close.
        if (WordsTrainPlay.shouldShowInApp) {
            MyUtils.inAppAlert(play)
            WordsTrainPlay.shouldShowInApp = false
        } else WordsTrainPlay.shouldShowInApp = true

        BGMediaPlayerManager.getInstance().resume()
        WordsTrainPlay.shouldShowAds = false
        play.scheduleAdTimer(play.adTimer.getSecondaryTime(), Runnable {
            play.retryAdLoad()
            WordsTrainPlay.shouldShowAds = true
        })
        super.onAdClosed()
    }
}
