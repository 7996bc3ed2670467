package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads' RewardItem (an ad service no reachable registry serves). */
public interface RewardItem {
}
