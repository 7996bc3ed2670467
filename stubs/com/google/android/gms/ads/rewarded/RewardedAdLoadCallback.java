package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardedAdLoadCallback (an ad service). */
public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
