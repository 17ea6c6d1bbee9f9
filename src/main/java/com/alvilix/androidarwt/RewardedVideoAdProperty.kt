/*
 * Exposes the activity's mRewardedVideoAd field as a Kotlin mutable property reference, reading
 * and writing it through the receiver cast to WordsTrainPlay. The cast in set means assigning null
 * or any other type throws.
 */
package com.alvilix.androidarwt

import com.google.android.gms.ads.reward.RewardedVideoAd

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class RewardedVideoAdProperty(play: WordsTrainPlay) : MutablePropertyReference0Impl(play, WordsTrainPlay::class.java, "mRewardedVideoAd", "getMRewardedVideoAd()Lcom/google/android/gms/ads/reward/RewardedVideoAd;", 0) {
    override fun get(): Any? {
        return (receiver as WordsTrainPlay).mRewardedVideoAd
    }

    override fun set(value: Any?) {
        (receiver as WordsTrainPlay).mRewardedVideoAd = value as RewardedVideoAd
    }
}
