/*
 * Wraps one Google Mobile Ads interstitial as a slot at a given depth. create stores the config,
 * builds the ad, and starts the first load. The ad listener feeds loaded, failed and closed events
 * into InterstitialBase's state and the InterstitialManager. load sets STATE_REQUESTING on the UI
 * thread, and show succeeds only once the SDK itself reports the ad as loaded.
 */
package com.lorrotix.helper;

import android.os.Build;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdmob extends InterstitialBase {
    private static final String TAG = "InterstitialAdmob";
    private InterstitialAd mAdmobAd;

    @Override
    public void create(DAdsConfig config, int priority, DoodleAdsListener listener, InterstitialManager manager) {
        this.config = config;
        this.depth = priority;
        this.listener = listener;
        this.manager = manager;
        // Clears the shared static flag on every create, before the API-level and id checks, so
        // the flag is false even when this slot stops early.
        VideoAdsManager.AdmobVersionLow = false;
        if (Build.VERSION.SDK_INT < 14) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "sdk version is < 14, create admob ads failed");
            return;
        }
        if (config.id == null) {
            return;
        }
        // mAdmobAd stays null when create returns early above, so show then returns false.
        mAdmobAd = new InterstitialAd(listener.getActivity());
        mAdmobAd.setAdUnitId(config.id);

        mAdmobAd.setAdListener(new AdListener() {
            public void onAdOpened() {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialOpened " + depth);
            }

            // Resets state to STATE_NONE so this slot counts as needing a load, then reloads from this
            // depth downward via the manager.
            public void onAdClosed() {
                state = STATE_NONE;
                if (manager != null)
                    manager.onInterstitialAdClosed();
                reloadAllHigherPriorityAds();
            }

            // onInterstitialLoaded sets STATE_LOADED and notifies the manager before
            // checkShowOnLoaded(depth) runs, so the manager already sees this slot as loaded.
            public void onAdLoaded() {
                onInterstitialLoaded();
                if (manager != null)
                    manager.checkShowOnLoaded(depth);
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onInterstitialLoaded admob" + depth);
            }

            // The base class sets STATE_FAILED, so a later load() can retry, and passes this depth
            // to the manager.
            public void onAdFailedToLoad(int error) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "failedToLoad admob" + depth + " error=" + BannerAdmob.getErrorCode(error));
                onInterstitialLoadFailed(AdsType.Admob, error);
            }
        });
        // The first request is sent as soon as the listener is attached, so no load event is
        // missed.
        load();
    }

    @Override
    public void load() {
        // isAdsNeedReload decides whether this slot may request again; when it returns false,
        // nothing is queued.
        if (!isAdsNeedReload())return;
        // Runs the state change and loadAd on the UI thread; when called from the UI thread, the
        // block runs immediately.
        listener.getActivity().runOnUiThread(() -> {
            state = STATE_REQUESTING;//加载中
            try {
                // The inner catch handles Exceptions and the outer catch handles Errors, so
                // neither escapes onto the UI thread.
                try {
                    // Uses the hashed device id computed by DoodleAds.setTestDevicesId.
                    if (DoodleAds.TestMode) {
                        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DoodleAds.admobTestDeviceID).build();
                        mAdmobAd.loadAd(adRequest);
                    } else {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdmobAd.loadAd(adRequest);
                    }
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "loadAdRequest" + depth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Error e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean show() {
        // Asks the SDK whether the ad is loaded rather than reading the state field, then clears
        // the manager's show-on-load request after showing.
        if (mAdmobAd != null && mAdmobAd.isLoaded()) {
            mAdmobAd.show();
            if (manager != null) {
                manager.clearShowOnLoaded();
            }
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show success" + depth);
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        return state == STATE_LOADED;
    }

    @Override
    public void destroy() {
        super.destroy();
        mAdmobAd = null;
    }
}
