/*
 * Manages banner ad containers built from the listener's banner configs, one per config, and
 * decides which one is on screen. With EnableAutoPriority, each show pass walks the containers in
 * config order, keeps the first one that manages to show and hides the rest; otherwise callers
 * pick an index themselves. A BannerTimer counts down the shown banner's refresh rate and calls
 * OnRefreshTimer, which marks a refresh and reruns the show pass on the UI thread. Load results
 * from the containers come back through onAdLoadSuccess and onAdLoadFailed, and destroyBanner sets
 * the count to zero so later index checks fail.
 */
package com.lorrotix.helper;

import android.os.Handler;

public class BannerManager {

    private static final String TAG = " BannerManager ";
    /**
     * What code for the handler message that reloads every container once all of them have failed.
     */
    private static final int HANDLE_LOAD_ALL_BANNER = 1001;

    private DoodleAdsListener listener;
    BannerViewLoadedListener bannerViewLoadedListener;
    private BannerConfig[] adConfigs;
    private BannerContainer[] adView;
    private int bannerCount = 0;
    /**
     * Visibility last requested per index; it is written before the container is checked, so a
     * request made while a container is missing is still recorded.
     */
    private boolean[] adVisible;
    /**
     * Set when the refresh timer fires and cleared when a banner shows; while it is set, each
     * successful load reruns the show pass so the refresh can swap banners.
     */
    private boolean isRefreshing = false;
    /**
     * Index of the banner that last showed successfully, or -1 when none is showing or a new show
     * pass has begun.
     */
    private int showingIndex = -1;

    private Handler myHandler;
    private BannerTimer bannerTimer;
    /**
     * Static, so every BannerManager shares the mode; it switches show, isBannerShowing and
     * isBannerLoaded between the priority walk and index 0 alone.
     */
    public static boolean EnableAutoPriority = true;
    public static boolean EnableAutoReload = false;
    /**
     * Milliseconds, since it goes straight to Handler.sendEmptyMessageDelayed; 90000 is 90
     * seconds.
     */
    public static long TIME_FailedReload = 90000;

    public void setBannerViewLoadedListener(BannerViewLoadedListener bannerViewLoadedListener) {
        this.bannerViewLoadedListener = bannerViewLoadedListener;
    }

    /**
     * Must run on a thread with a Looper, such as the main thread, because both Handlers bind to
     * the current thread's Looper.
     */
    public BannerManager(final DoodleAdsListener listener) {
        this.listener = listener;
        try {
            if (this.listener != null) {
                adConfigs = listener.getAdmobBannerConfigs();
            }
            // With no configs the constructor stops here, leaving the arrays, timer and handler
            // null and bannerCount at 0.
            if (adConfigs == null || adConfigs.length <= 0)
                return;

            bannerCount = adConfigs.length;
            adView = new BannerContainer[bannerCount];
            adVisible = new boolean[bannerCount];
            for (int i = 0; i < bannerCount; i++) {
                adVisible[i] = false;
            }
            //Initialise
            if (DoodleAds.DELAY_CreateBanner) {
                // When creation is delayed, the timer and containers are still null until the post
                // runs, so calls before then skip them; a destroy before then stops the post.
                new Handler().postDelayed(() -> createAllBanners(), DoodleAds.TIME_BANNER_DELAY);
            } else {
                createAllBanners();
            }

            myHandler = new Handler(msg -> {
                if (msg.what == HANDLE_LOAD_ALL_BANNER) {
                    loadAllAds(bannerCount);
                    return true;
                }
                return false;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BannerTimer calls this from its executor thread, so the timer is stopped first to fire once
     * per countdown, and the show pass is posted to the UI thread.
     */
    public void OnRefreshTimer() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "time to refresh! " + showingIndex);
        bannerTimer.stopTimer();
        isRefreshing = true;
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBannerLoaded()) {
                    if (EnableAutoPriority) {
                        // Reruns the priority walk with the shown banner's requested visibility
                        // (index 0's if none is showing), so an earlier banner in config order
                        // that has since loaded replaces the current one.
                        show(showingIndex == -1 ? adVisible[0] : adVisible[showingIndex]);
                    } else {
                        // Without auto priority, if nothing was showing the refresh waits for
                        // onAdLoadSuccess to show a banner.
                        if (showingIndex != -1) {
                            show(showingIndex, adVisible[showingIndex]);
                        }
                    }
                }
            }
        });
    }

    private void createAllBanners() {
        try {
            try {
                if (adView == null) {
                    return; // destroyed before the delayed creation
                }
                showingIndex = -1;
                bannerTimer = new BannerTimer(this);
                for (int i = 0; i < bannerCount; i++) {
                    adView[i] = BannerContainer.create(adConfigs[i], i, listener, this);
                }
                loadAllAds(bannerCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A reload is scheduled only if every banner is in STATE_FAILED. The one on screen counts as
     * failed when it isn't Admob or its buffer state is STATE_FAILED.
     */
    public void onAdLoadFailed(int index) {
        try {
            boolean allAdFailed = true;
            for (int i = 0; i < bannerCount; i++) {
                // A container that could not be created never loads, so it counts as failed.
                if (adView[i] == null) {
                    continue;
                }
                int state = adView[i].getCurrentState();
                if (showingIndex == i) {
                    // The banner on screen is judged by its type and buffer state, not
                    // getCurrentState; an Admob banner on screen whose buffer has not failed stops
                    // the reload.
                    if (adConfigs[i].type != AdsType.Admob || adView[i].getBufferState() == AdsBase.STATE_FAILED) {
                        continue;
                    }
                    allAdFailed = false;
                    break;
                } else if (state == AdsBase.STATE_FAILED) {
                    continue;
                }
                allAdFailed = false;
                break;
            }
            if (allAdFailed) {
                if (EnableAutoReload) {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "all ads load failed, reload all ads in " + TIME_FailedReload + " seconds");
                    // Removing the pending message first makes repeated failures restart one
                    // countdown instead of queuing several reloads.
                    myHandler.removeMessages(HANDLE_LOAD_ALL_BANNER);
                    myHandler.sendEmptyMessageDelayed(HANDLE_LOAD_ALL_BANNER, TIME_FailedReload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onAdLoadSuccess(int index) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " load success " + isRefreshing + "  " + showingIndex + "  " + index + "  " + adVisible[index]);
        // A load result only changes the screen while a refresh is pending or nothing is showing.
        if (isRefreshing || showingIndex == -1) {
            if (EnableAutoPriority) {
                // The whole walk reruns, so the loaded index shows only if no earlier banner can.
                show(adVisible[index]);
            } else {
                show(index, adVisible[index]);
            }
        }
    }

    private void loadAllAds(int size) {
        for (int i = 0; i < size; i++) {
            try {
                // Checked on each pass because destroyBanner sets bannerCount to 0, so a reload
                // message that arrives afterwards returns at once.
                if (i >= bannerCount) {
                    return;
                }
                if (adView[i] != null) {
                    adView[i].load();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The first exception stops the remaining loads.
                return;
            }
        }
    }

    public void destroyBanner() {
        try {
            if (bannerTimer != null) {
                bannerTimer.dispose();
            }
            for (int i = 0; i < bannerCount; i++) {
                if (adView[i] != null) {
                    adView[i].show(false);
                    adView[i].destroy();
                }
            }
            // Clearing the array and count makes index checks in later calls fail.
            adView = null;
            bannerCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(boolean visible) {
        // Reset so that only a banner that shows in this pass claims the index.
        showingIndex = -1;
        if (EnableAutoPriority) {
            if (!visible) {
                if (bannerTimer != null) {
                    bannerTimer.stopTimer();
                }
                for (int i = 0; i < bannerCount; i++) {
                    show(i, false);
                }
            } else {
                // Walks in config order; e.g. with three banners where index 0 fails to show and
                // index 1 shows, done turns true at 1, index 2 is hidden, and showingIndex ends as
                // 1.
                boolean done = false;
                for (int i = 0; i < bannerCount; i++) {
                    if (adView == null || adView[i] == null) {
                        continue;
                    }
                    if (done) {
                        show(i, false);
                    } else {
                        done = show(i, true);
                    }
                    adVisible[i] = true;
                }
            }
            // Overwrites the flags set by the calls above, so every index records the requested
            // visibility, hidden lower-priority ones included.
            for (int i = 0; i < bannerCount; i++) {
                adVisible[i] = visible;
            }
        } else {
            show(0, visible);

        }

    }

    /**
     * Returns what the container's show call reports; false for an index outside 0..bannerCount-1,
     * a missing container or an exception.
     */
    public boolean show(int index, boolean visible) {
        if (!EnableAutoPriority) {
            showingIndex = -1;
        }
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show banner called: visible=" + visible + " index=" + index);
        try {
            if (index < 0 || index >= bannerCount) {
                return false;
            }
            adVisible[index] = visible;
            if (adView == null || adView[index] == null) {
                return false;
            }
            boolean show = adView[index].show(visible);
            // Only a successful show claims showingIndex and ends a pending refresh; refreshRate
            // is in seconds because BannerTimer counts one-second ticks.
            if (show && visible) {
                isRefreshing = false;
                showingIndex = index;
                if (adConfigs[index].refreshRate > 0) {
                    bannerTimer.startTimer(adConfigs[index].refreshRate);
                }
            }
            // Load is requested after every call that reaches the container, whatever show
            // returned.
            adView[index].load();
            return show;
        } catch (Exception e) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, e.toString());
        }
        return false;
    }

    /**
     * With auto priority any showing container counts; otherwise only index 0 is checked.
     */
    public boolean isBannerShowing() {
        if (EnableAutoPriority) {
            if (adView == null)
                return false;
            for (int i = 0; i < adView.length; i++) {
                if (adView[i] != null && adView[i].isShowing())
                    return true;
            }
            return false;
        } else {
            return isBannerShowing(0);
        }
    }

    public boolean isBannerShowing(int index) {
        try {
            if (index < 0 || index >= bannerCount) {
                return false;
            }
            if (adView == null || adView[index] == null) {
                return false;
            }
            return adView[index].isShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isBannerLoaded() {
        if (EnableAutoPriority) {
            for (int i = 0; i < bannerCount; i++) {
                if (isBannerLoaded(i)) {
                    return true;
                }
            }
            return false;
        } else {
            return isBannerLoaded(0);
        }
    }

    public boolean isBannerLoaded(int index) {
        try {
            if (index < 0 || index >= bannerCount) {
                return false;
            }
            if (adView == null || adView[index] == null) {
                return false;
            }
            return adView[index].isLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
