/*
 * Callbacks the ad managers rely on: a null config getter makes DoodleAds skip that manager,
 * getActivity supplies the Activity for ad objects, and the on-methods receive load, show and
 * close events.
 */
package com.lorrotix.helper;

import android.app.Activity;

public interface DoodleAdsListener {
    DAdsConfig[] getInterstitialConfigs();
    BannerConfig[] getAdmobBannerConfigs();
    DAdsConfig[] getVideoAdsConfigs();

    void onInterstitialAdLoaded();

    int onAdaptiveBannerHeight(int width);

	Activity getActivity();

	void onVideoShowStart(AdsType type);

	void onVideoAdsClosed(AdsType type);
	void onVideoAdsSkipped(AdsType type);
	void onInterstitialAdClosed();
	void onVideoAdLoadError(AdsType type, int error);
	void onInterstitialAdLoadError(AdsType type, int error);
	void onVideoAdShowFailed(AdsType type);

	void onVideoAdsReady(AdsType type);
}
