// Stand-in for Google Mobile Ads' RewardedVideoAd: not the real library. Loads always succeed, reported to the
// listener on the main looper after loadAd returns; show() runs the whole video at once
// (opened, started, completed, rewarded, closed).
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded;

    /**
     * adUnitId and request are ignored and nothing is fetched, so any id loads.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (rewardedVideoAdListener != null) rewardedVideoAdListener.onRewardedVideoAdLoaded();
        });
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.rewardedVideoAdListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (rewardedVideoAdListener != null) {
            rewardedVideoAdListener.onRewardedVideoAdOpened();
            rewardedVideoAdListener.onRewardedVideoStarted();
            rewardedVideoAdListener.onRewardedVideoCompleted();
            rewardedVideoAdListener.onRewarded(new RewardItem());
            rewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }
}
