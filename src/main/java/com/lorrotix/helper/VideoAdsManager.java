/*
 * Builds one video ad object per config from the listener, chooses a loaded one to play, and
 * passes load and lifecycle calls on to all of them. The constructor runs createAllAds at once or
 * after a delay. createAllAds fills mAds by reflection and reports a setup problem as an index
 * into videoErrMsg, which is shown as a toast. showVideoAds scans mAds from the showTimes offset,
 * plays the first loaded ad, and reloads everything if none plays. All methods share mAds,
 * totalAdsCount, showTimes and timeLastSuccess; until creation has run, totalAdsCount is 0 and
 * every loop does nothing.
 */
package com.lorrotix.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Arrays;

public class VideoAdsManager {
    private static final String TAG = "VideoAdsManager ";
    private DoodleAdsListener listener;
    /**
     * Read only in createAllAds: while true, creation stops with code 4 as soon as a second
     * AdsType.Admob config has been created.
     */
    public static boolean AdmobVersionLow = true;
    public static long TIME_MIN_SHOW_INTERVAL = 200;  //上一次成功播放后，再次调用showVideoAds()的最小时间间隔 单位毫秒
    /**
     * Slot i holds the ad for config i, or null when that config is null, its type can't be used,
     * or creation stopped early.
     */
    private VideoAdsBase[] mAds;
    /**
     * Set to configs.length before any slot is filled, so loops must still skip null slots.
     */
    private int totalAdsCount = 0;
    public long timeLastSuccess = 0;        //上一次成功播放广告的时间
    private int showTimes = 0;//回合法用,计算下次播放的起始位置

    /**
     * Indexed by createAllAds' return value; index 0 means success and is never shown.
     */
    private static String[] videoErrMsg = {
            "OK",
            "UnityAds Error, no placement.",
            "Admob Error, com.google.android.gms.ads.APPLICATION_ID not-found in AndroidManifest.",
            "Admob Error, google play services version is not correct, use 17.2.0.",
            "Admob Error, multi admob reward must use mediation-admobhigh-x.jar!",
            "Jar Error, Missing mediation-xxx.jar."
    };

    /**
     * The Handler is built with no Looper argument, so the constructor must run on a thread that
     * has a Looper when the delay flag is set.
     */
    public VideoAdsManager(DoodleAdsListener l) {
        listener = l;
        totalAdsCount = 0;
        // With the flag set, the ads are created after TIME_VIDEOADS_DELAY; without it, at once,
        // as the interstitial and banner managers do.
        Runnable createAds = new Runnable() {
                public void run() {
                    try {
                        int res = createAllAds();
                        // Only codes 1 to 5 produce a toast; 0 and out-of-range values are silent.
                        if (res > 0 && res < videoErrMsg.length) {
                            DoodleAds.toastError(videoErrMsg[res]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            };
        if (DoodleAds.DELAY_CreateVideoAds) {
            new Handler().postDelayed(createAds, DoodleAds.TIME_VIDEOADS_DELAY);
        } else {
            createAds.run();
        }
    }

    //0 ok, 其他为videoErrMsg的下标
    private int createAllAds() {
        DAdsConfig[] configs = listener.getVideoAdsConfigs();
        try {
            // A null configs array throws here; the exception is caught, totalAdsCount stays 0,
            // and the method returns 0 with mAds left null.
            totalAdsCount = configs.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (totalAdsCount <= 0)
            return 0;

        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " create video ads " + totalAdsCount);

        this.mAds = new VideoAdsBase[totalAdsCount];

        // Counts AdsType.Admob configs seen so far; the manifest metadata checks run only from the
        // second one on.
        int totalAdmob = 0;
        for (int i = 0; i < configs.length; ++i) {
            mAds[i] = null;
            if (configs[i] == null) {
                continue;
            }
            try {
                String nameCls = null;
                if (configs[i].type == AdsType.UnityAds) {
                    nameCls = "com.lorrotix.helper.VideoUnityAdsSingle";
                    if (configs[i].placement == null || configs[i].placement.equals("")) {
                        // Returning here leaves this slot and every later slot null, while ads
                        // built for earlier slots stay in use.
                        return 1;
                    }
                } else if (configs[i].type == AdsType.Admob) {
                    nameCls = "com.lorrotix.helper.VideoAdmobSingle";
                    ++totalAdmob;
                    if (totalAdmob > 1) {
                        try {
                            // Any exception in this block, such as missing metadata, is caught
                            // below and creation goes on as if the checks passed.
                            ApplicationInfo ai = listener.getActivity().getPackageManager().getApplicationInfo(listener.getActivity().getPackageName(), PackageManager.GET_META_DATA);
                            String metaVal = ai.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
                            if (metaVal == null || metaVal.equals("")) {
                                return 2;
                            }
                            metaVal = "" + ai.metaData.getInt("com.google.android.gms.version");
                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " admob version= " + metaVal);
                            if (Integer.parseInt(metaVal) < 12451000) {
                                return 3;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (configs[i].type == AdsType.Vungle) {
                    nameCls = "com.lorrotix.helper.VideoVungleSingle";
                } else if (configs[i].type == AdsType.IronSource) {
                    // When SDK_Version is below the limit, nameCls stays null and the slot is
                    // logged and left empty.
                    if (DoodleAds.SDK_Version >= 11)
                        nameCls = "com.lorrotix.helper.VideoIronSourceSingle";
                } else if (configs[i].type == AdsType.Facebook) {
                    if (DoodleAds.SDK_Version >= 14)
                        nameCls = "com.lorrotix.helper.VideoFacebookSingle";
                } else if (configs[i].type == AdsType.FacebookBidder) {
                    if (DoodleAds.SDK_Version >= 14)
                        nameCls = "com.lorrotix.helper.bidding.VideoFacebookBiddingAds";
                }

                try {
                    if (nameCls != null) {
                        // A null result, a wrong class or a failing init all end up in the catch
                        // below and stop creation with code 5.
                        mAds[i] = (VideoAdsBase) DoodleAds.reflectCreate(nameCls);
                        // The ad receives its 1-based position, i + 1, which loadVideoAds later
                        // compares as its depth.
                        mAds[i].init(configs[i], i + 1, this, listener);
                    } else {
                        DoodleAds.logError(DoodleAds.LogMainTitle, " create videoads failed! " + configs[i].type, "ClassNotFound");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 5;
                }
                // This check runs after the second AdsType.Admob ad has been created and
                // initialised, so that ad stays in its slot.
                if (totalAdmob > 1 && AdmobVersionLow) {
                    return 4;
                }
            } catch (Error e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public AdsBase[] getAds() {
        return mAds;
    }

    public void showVideoAds() {
        showVideoAds(null);
    }

    public void showVideoAds(String zone) {
        boolean bSuccess = false;

        long timeNow = System.currentTimeMillis();
        // Example: last success at 1000, a call at 1150 gives 150 < 200 and returns with no
        // reload. If the clock is equal to or behind the last success, the check is skipped.
        if (timeNow > timeLastSuccess && (timeNow - timeLastSuccess) < TIME_MIN_SHOW_INTERVAL) {
            DoodleAds.logError(DoodleAds.LogMainTitle, TAG, " show videoAds is called! but too short time now=" + timeNow + "  last=" + timeLastSuccess + " " + TIME_MIN_SHOW_INTERVAL);
            return;
        }

        // With a zone, only ads whose checkShowPlace accepts it are tried, and the array is not
        // sorted first.
        if (zone != null) {
            for (int i = 0; i < totalAdsCount; ++i) {
                // The scan starts at showTimes and wraps. With 3 ads and showTimes 1 it tries 1,
                // 2, 0; a success under RoundRobin moves showTimes to 2.
                int idx = (i + showTimes) % totalAdsCount;
                if (mAds[idx] != null) {
                    if (mAds[idx].checkShowPlace(zone)) {
                        if (mAds[idx].isLoaded()) {
                            if (mAds[idx].show()) {
                                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show VideoAds success depth=" + idx + "  start=" + showTimes);
                                bSuccess = true;

                                if (DoodleAds.videoShowStrategy == DoodleAds.VideoShowStrategy.RoundRobin) {
                                    showTimes = (showTimes + 1) % totalAdsCount;
                                }
                                // The time is recorded only on a successful show, so failed calls
                                // never start the minimum interval.
                                timeLastSuccess = timeNow;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (mAds != null) {
                // Sorting reorders mAds in place, so after any call without a zone the indices
                // used by the zone path, isVideoAdsReady and getAds follow the sorted order, not
                // the config order. Empty slots go last.
                Arrays.sort(mAds, AdsBase.EMPTY_SLOTS_LAST);// 排序
            }

            // mAds is non-null whenever totalAdsCount > 0, so indexing here is guarded by the loop
            // bound.
            for (int i = 0; i < totalAdsCount; i++) {
                System.out.println("video ads sort: " + mAds[i]);
            }

            for (int i = 0; i < totalAdsCount; ++i) {
                int idx = (i + showTimes) % totalAdsCount;
                if (mAds[idx] != null) {
                    if (mAds[idx].isLoaded()) {
                        if (mAds[idx].show()) {
                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show VideoAds success depth=" + idx + "  start=" + showTimes);
                            bSuccess = true;

                            if (DoodleAds.videoShowStrategy == DoodleAds.VideoShowStrategy.RoundRobin) {
                                showTimes = (showTimes + 1) % totalAdsCount;
                            }
                            timeLastSuccess = timeNow;
                            break;
                        }
                    }
                }
            }
        }

        if (!bSuccess) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show VideoAds failed");
            // Reloading runs only when no ad played, including when the list is empty.
            reloadAllVideoAds();
        }
    }

    /**
     * Scans in array order and ignores showTimes, so it reports whether any matching ad is loaded,
     * not which one would play.
     */
    public boolean isVideoAdsReady(String zone) {
        for (int i = 0; i < totalAdsCount; ++i) {
            if (mAds[i] != null) {
                if (mAds[i].checkShowPlace(zone)) {
                    if (mAds[i].isLoaded()) return true;
                }
            }
        }
        return false;
    }

    public void reloadAllVideoAds() {
        // Passing totalAdsCount as the depth limit covers every ad whose depth is at most the
        // number of slots.
        loadVideoAds(totalAdsCount);
    }

    public void loadVideoAds(final int depth) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "load allVideoAds depth<" + depth);
        // The loads run later on the UI thread, so the loop reads mAds as it is then, possibly
        // after a sort.
        listener.getActivity().runOnUiThread(() -> {
            for (int i = 0; i < totalAdsCount; ++i) {
                if (mAds[i] != null) {
                    // Ads deeper than the limit are skipped, and ads that are already loaded are
                    // not loaded again.
                    if (mAds[i].depth <= depth) {
                        if (!mAds[i].isLoaded()) {
                            mAds[i].load();
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike loadVideoAds, this resumes each ad and then loads any unloaded one directly on the
     * calling thread.
     */
    public void onResume() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onResume");
        for (int i = 0; i < totalAdsCount; ++i) {
            if (mAds[i] != null) {
                mAds[i].onResume();
                if (!mAds[i].isLoaded()) {
                    mAds[i].load();
                }
            }
        }
    }

    public void onPause() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onPause");
        for (int i = 0; i < totalAdsCount; ++i) {
            if (mAds[i] != null) {
                mAds[i].onPause();
            }
        }
    }

    /**
     * Ads are destroyed but their slots are not cleared, so later calls still reach the destroyed
     * objects.
     */
    public void onDestroy() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onDestroy");
        for (int i = 0; i < totalAdsCount; ++i) {
            if (mAds[i] != null) {
                mAds[i].destroy();
            }
        }
    }

}
