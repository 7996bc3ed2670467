/*
 * Serves the configs a test assigns to its package-private fields and records every callback as
 * one string, such as "onVideoAdsClosed Admob" or "onInterstitialAdLoadError Admob 3", both in
 * events and on standard output. A config getter returns null while its field is unset. Tests
 * assert on count, which matches whole strings exactly.
 */
package com.lorrotix.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the game's DoodleAdsListener, with the given configs, recording each callback. */
public class RecordingAdsListener implements DoodleAdsListener {
    /**
     * Callbacks in arrival order, one entry per call, never cleared.
     */
    public final List<String> events = new ArrayList<>();
    private final Activity activity;
    BannerConfig[] banners;
    DAdsConfig[] interstitials;
    DAdsConfig[] videos;

    public RecordingAdsListener(Activity activity) {
        this.activity = activity;
    }

    private void record(String event) {
        events.add(event);
        System.out.println("DoodleAdsListener: " + event);
    }

    /**
     * Exact string equality: "onInterstitialAdLoadError Admob 2" does not count towards
     * "onInterstitialAdLoadError Admob 3".
     */
    public int count(String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) n++;
        }
        return n;
    }

    @Override public DAdsConfig[] getInterstitialConfigs() { return interstitials; }
    @Override public BannerConfig[] getAdmobBannerConfigs() { return banners; }
    @Override public DAdsConfig[] getVideoAdsConfigs() { return videos; }
    @Override public Activity getActivity() { return activity; }
    /**
     * Records the width and returns it unchanged as the banner height.
     */
    @Override public int onAdaptiveBannerHeight(int width) { record("onAdaptiveBannerHeight " + width); return width; }
    @Override public void onInterstitialAdLoaded() { record("onInterstitialAdLoaded"); }
    @Override public void onInterstitialAdClosed() { record("onInterstitialAdClosed"); }
    @Override public void onInterstitialAdLoadError(AdsType type, int error) { record("onInterstitialAdLoadError " + type + " " + error); }
    @Override public void onVideoShowStart(AdsType type) { record("onVideoShowStart " + type); }
    @Override public void onVideoAdsClosed(AdsType type) { record("onVideoAdsClosed " + type); }
    @Override public void onVideoAdsSkipped(AdsType type) { record("onVideoAdsSkipped " + type); }
    @Override public void onVideoAdLoadError(AdsType type, int error) { record("onVideoAdLoadError " + type + " " + error); }
    @Override public void onVideoAdShowFailed(AdsType type) { record("onVideoAdShowFailed " + type); }
    @Override public void onVideoAdsReady(AdsType type) { record("onVideoAdsReady " + type); }
}
