/*
 * Shows or hides the banner area as banner ad events arrive. A loaded ad shows the bannerAd
 * layout. A closed or failed ad hides it and schedules the activity's retryBannerAdLoad after
 * adTimer's fail delay.
 */
package com.alvilix.androidarwt

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.AdListener
import com.alvilix.utils.MyUtils

internal class BannerAdListener(private val play: WordsTrainPlay) : AdListener() {

    override fun onAdClosed() {
        super.onAdClosed()
        val banner = this.play.findViewById<ConstraintLayout>(R.id.bannerAd)
        MyUtils.hideBanner(banner)
        // Closing waits the same fail delay as a load error, so both hide paths retry on one
        // schedule.
        this.play.scheduleAdTimer(this.play.adTimer.getFailTime(), Runnable {
            this.play.retryBannerAdLoad()
        })
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        val banner = this.play.findViewById<ConstraintLayout>(R.id.bannerAd)
        MyUtils.showBanner(banner)
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        val banner = this.play.findViewById<ConstraintLayout>(R.id.bannerAd)
        MyUtils.hideBanner(banner)
        this.play.scheduleAdTimer(this.play.adTimer.getFailTime(), Runnable {
            this.play.retryBannerAdLoad()
        })
    }
}
