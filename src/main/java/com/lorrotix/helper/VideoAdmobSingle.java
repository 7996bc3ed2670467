/*
 * Wraps one Google Mobile Ads RewardedAd for the video manager and tracks its loading in the
 * inherited state field. init builds a show callback and a load callback once, creates the
 * RewardedAd and starts the first load. The load callback sets the state to LOADED or FAILED, and
 * show() plays the ad with the show callback. A RewardedAd is used once, so closing or failing to
 * show replaces it and asks the manager to reload from this ad's depth. The isSkipped flag is
 * reset on each show and cleared by a reward, and it decides whether a close is reported as
 * skipped or as closed.
 */
package com.lorrotix.helper;

import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Admob rewarded video ads
 */
public class VideoAdmobSingle extends VideoAdsBase
{
    private static String TAG = "VideoAdmobSingle";

    private RewardedAd mRewardedVideoAd;
    RewardedAdCallback mAdCallBack;
    RewardedAdLoadCallback mAdLoadCallBack;
    /**
     * Stays true until onUserEarnedReward runs, so a close with no reward counts as a skip.
     */
    private boolean isSkipped = true;
    @Override
    public void init(final DAdsConfig config, final int depth, VideoAdsManager manager, final DoodleAdsListener listener)
    {

        this.listener = listener;
        this.config = config;
        this.depth = depth;
        this.manager = manager;
        // The shared static is cleared before the SDK check, so it is false even when init stops
        // below.
        VideoAdsManager.AdmobVersionLow = false;
        // Below API 14, init returns without creating the callbacks or the RewardedAd.
        if (Build.VERSION.SDK_INT < 14)
        {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "sdk version is < 14, create admob ads failed");
            return;
        }
        mAdCallBack = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedAdOpened ");
                if (listener != null) {
                    listener.onVideoShowStart(AdsType.Admob);
                }
            }
            @Override
            public void onRewardedAdClosed() {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedAdClosed ");
                if (listener != null) {
                    if (isSkipped) {
                        listener.onVideoAdsSkipped(AdsType.Admob);
                    } else {
                        listener.onVideoAdsClosed(AdsType.Admob);
                    }
                }
                // A RewardedAd is single-use, so a fresh instance is created after each close. It
                // is reset to STATE_NONE and is not loaded until reloadAllHigherPriorityAds reaches
                // this depth.
                createRewardedAd(config.id);
                reloadAllHigherPriorityAds();
            }
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onUserEarnedReward ");
                isSkipped = false;
            }
            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedAdFailedToShow :" + errorCode + " " + BannerAdmob.getErrorCode(errorCode));
                if (listener != null) {
                    listener.onVideoAdShowFailed(AdsType.Admob);
                }
                // The failed ad is not shown again; a fresh one is made and loaded as after a close.
                createRewardedAd(config.id);
                reloadAllHigherPriorityAds();
            }
        };

        // Create Callback
        mAdLoadCallBack = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // isLoaded treats only STATE_LOADED as ready.
                state = STATE_LOADED;
                if (listener != null) {
                    listener.onVideoAdsReady(AdsType.Admob);
                }
            }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                state = STATE_FAILED;
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " onRewardedAdFailedToLoad :" + errorCode + " " + BannerAdmob.getErrorCode(errorCode));
                onLoadFailed(AdsType.Admob, errorCode);
            }
        };

        createRewardedAd(config.id);
        load();
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " AdmobCreate " + mRewardedVideoAd);
    }

    public void createRewardedAd(String videoAdsId)
    {
        // Every new instance starts in STATE_NONE, so isLoaded is false until that instance's own
        // load callback fires.
        state = STATE_NONE;
        // Needs the listener's activity; the ad unit id comes from the config.
        mRewardedVideoAd = new RewardedAd(listener.getActivity(),videoAdsId);
    }

    @Override
    public boolean show()
    {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "ShowRewardVideoAds called");
        // Uses the SDK's own isLoaded on the current instance rather than the state field.
        if (mRewardedVideoAd.isLoaded())
        {
            // Reset before each show, so a reward from an earlier show does not carry over to this
            // one.
            isSkipped = true;
            mRewardedVideoAd.show(listener.getActivity(),mAdCallBack);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded()
    {
        return state == STATE_LOADED;
    }

    @Override
    public void load()
    {
        // isAdsNeedReload comes from the base class and decides whether a request is sent at all.
        if (!isAdsNeedReload())
        {
            return;
        }
        try
        {
            try
            {
                // Set before the asynchronous request; a load callback later moves it to LOADED or
                // FAILED.
                state = STATE_REQUESTING;
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, depth + " load ads " + config.id);
                // In test mode the request names DoodleAds.admobTestDeviceID as a test device.
                if(DoodleAds.TestMode)
                {
                    mRewardedVideoAd.loadAd(new AdRequest.Builder().addTestDevice(DoodleAds.admobTestDeviceID).build(),mAdLoadCallBack);
                }
                else
                {
                    mRewardedVideoAd.loadAd(new AdRequest.Builder().build(),mAdLoadCallBack);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Error e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy()
    {
        // Only the ad reference is dropped; the callbacks stay set.
        mRewardedVideoAd = null;
    }

}
