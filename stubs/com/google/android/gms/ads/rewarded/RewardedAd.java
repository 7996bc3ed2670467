package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (an ad service no reachable registry serves): a
 * shown ad reports opened, then on the main looper the reward (unless a test withholds it) and
 * closed; it is single-use.
 */
public class RewardedAd {
    /** Set by tests only: a show ends without its reward, as when the user skips. */
    public static boolean withholdReward = false;

    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        AdRequest.answer(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        }, callback::onRewardedAdFailedToLoad);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        loaded = false;
        final boolean rewarded = !withholdReward;
        callback.onRewardedAdOpened();
        AdRequest.post(() -> {
            if (rewarded) {
                callback.onUserEarnedReward(new RewardItem() {
                });
            }
            callback.onRewardedAdClosed();
        });
    }
}
