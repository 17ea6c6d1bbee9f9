// Stand-in for Google Mobile Ads' RewardItem: not the real library. Carries nothing.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
