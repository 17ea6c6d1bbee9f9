package com.alvilix.androidarwt

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder

import androidx.appcompat.widget.AppCompatImageButton

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.alvilix.utils.BGMediaPlayerManager
import com.alvilix.utils.MyUtils

/**
 * The ad button's alpha and enabled state track whether a rewarded video is ready.
 */
class RewardedVideoLoadListener(private val play: WordsTrainPlay) : RewardedVideoAdListener {
    override fun onRewardedVideoAdOpened() {
        // Code to be executed when the rewarded video ad is opened.
    }

    override fun onRewardedVideoStarted() {
        // Code to be executed when the rewarded video ad starts playing.
    }

    override fun onRewardedVideoAdClosed() {
        // Same alternating in-app alert flag as the interstitial close handler.
        if (WordsTrainPlay.shouldShowInApp) {
            MyUtils.inAppAlert(play)
            WordsTrainPlay.shouldShowInApp = false
        } else WordsTrainPlay.shouldShowInApp = true

        // The button fades out over 100 ms and is disabled until onRewardedVideoAdLoaded enables
        // it again.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(this.play.findViewById<AppCompatImageButton>(R.id.ad_button), alpha)
        animator.duration = 100
        animator.start()
        this.play.findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = false
        // Pays 100 coins only if onRewarded fired for this video. Resetting the flag stops a
        // second payout from one video.
        if (WordsTrainPlay.isVideoRewarded) {
            this.play.updateCoins(100)
            WordsTrainPlay.isVideoRewarded = false
        }
        WordsTrainPlay.shouldShowAds = false
        BGMediaPlayerManager.getInstance().resume()
        this.play.scheduleAdTimer(this.play.adTimer.getSecondaryTime(), Runnable {
            this.play.reloadRewardedVideoAd()
            WordsTrainPlay.shouldShowAds = true
        })
    }

    /**
     * Only records the reward here. Coins are added when the ad is closed.
     */
    override fun onRewarded(rewardItem: RewardItem) {
        // Code here to reward the user for watching the entire video.
        WordsTrainPlay.isVideoRewarded = true
    }

    override fun onRewardedVideoAdLeftApplication() {
        // Code here may be executed if the user leaves the application after clicking on the ad.
    }

    /**
     * A failed load retries after failTime and leaves shouldShowAds unchanged.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        // Code here may be executed if the rewarded video ad fails to load.
        this.play.scheduleAdTimer(this.play.adTimer.getFailTime(), Runnable {
            this.play.reloadRewardedVideoAd()
        })
    }

    /**
     * The button fades in over 1000 ms and becomes tappable right away, before the fade ends.
     */
    override fun onRewardedVideoAdLoaded() {
        // Code to be executed when an ad finishes loading.
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f)
        val animator = ObjectAnimator.ofPropertyValuesHolder(this.play.findViewById<AppCompatImageButton>(R.id.ad_button), alpha)
        animator.duration = 1000
        animator.start()
        this.play.findViewById<AppCompatImageButton>(R.id.ad_button).isEnabled = true
    }

    override fun onRewardedVideoCompleted() {}
}
