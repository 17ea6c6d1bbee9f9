/*
 * Loads the three kinds of AdMob ads, taking each ad unit ID from a string resource and sending a
 * fresh default AdRequest. The banner methods initialise MobileAds and then load into an AdView
 * the caller owns. The interstitial and rewarded-video methods return the ad object, so the caller
 * keeps it and shows it later.
 */
package com.alvilix.utils

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.alvilix.androidarwt.R

class AdMobHelper {

    companion object {
        fun loadBanner(adView: AdView) {
            MobileAds.initialize(adView.context, adView.context.getString(R.string.banner_ad_unit))
            adView.loadAd(AdRequest.Builder().build())
        }

        fun loadBanner(adView: AdView, listener: AdListener) {
            MobileAds.initialize(adView.context, adView.context.getString(R.string.banner_ad_unit))
            adView.loadAd(AdRequest.Builder().build())
            adView.adListener = listener
        }

        fun loadInterstitial(context: Context, listener: AdListener): InterstitialAd {
            val ad = InterstitialAd(context)
            ad.adUnitId = context.getString(R.string.interstitial_ad_unit)
            ad.loadAd(AdRequest.Builder().build())
            ad.adListener = listener
            return ad
        }

        /**
         * Rewarded video uses the shared instance that MobileAds hands out for the context, so
         * repeated calls reload and rebind that same object instead of creating new ones.
         */
        fun loadVideo(context: Context, listener: RewardedVideoAdListener): RewardedVideoAd {
            val ad = MobileAds.getRewardedVideoAdInstance(context)
            ad.loadAd(
                context.getString(R.string.video_ad_unit),
                AdRequest.Builder().build()
            )
            ad.rewardedVideoAdListener = listener
            return ad
        }
    }
}
