/*
 * Chooses and shows one full-screen interstitial from a list of configured ad networks, and keeps
 * that list loaded. The constructor reads the configs from the listener and counts those with a
 * show flag of zero or more. It then creates one ad object per config, either at once or after a
 * delay, and hands each ad this manager so the ad can report loads and failures back. show() walks
 * the slots, either rotating by show flag or in sorted order, and asks every ad to load again when
 * nothing shows. Load failures feed a doubling retry delay, and showOnLoaded, checkShowOnLoaded
 * and clearShowOnLoaded share a deadline field for putting off a show until an ad loads.
 */
package com.lorrotix.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.Arrays;

/**
 * Interstitial manager
 */
public class InterstitialManager
{
    private final static String     TAG                    = "InterstitialManager";
    private InterstitialBase[]      mAds;
    /**
     * Minimum gap in milliseconds between a successful show and the next show() call; a call
     * inside the gap returns false without trying any ad.
     */
    public static long              TIME_MIN_SHOW_INTERVAL = 200;
    /**
     * When false, onAdLoadFailed only reports to the listener and never schedules the retry.
     */
    public static boolean           autoRequestAfterAllFailed = true;

    // time of the last successful show
    public long                     timeLastSuccess        = 0;

    /**
     * Number of slots in mAds, taken from the config count; destroyInterstitial sets it to 0,
     * which turns every loop here into a no-op.
     */
    private int                     totalAdsCount;
    private DoodleAdsListener       listener;
    
    /** current show times */
    private int                     totalShowTimes         = 0;
    
    /** whether any interstitial has a show flag >= 0 */
    private boolean                 hasMultiLayers         = false;

    /**
     * number of interstitials with show flag >= 0, used as the rotation round of the show flags
     */
    private int                     TOTALROUND             = 2;

    /** reload delay in seconds after all ads failed to load */
    private int                     delayTime              = 5;
    /**
     * Static, so shared by all managers; show() clears it on each attempt and sets it only when an
     * ad shows, while show(String), showAdmob and showFacebook leave it alone.
     */
    public static boolean           isShowInterstitialSuccess=false;

    /**
     *	constructor, init config for interstitial
     */
    public InterstitialManager(DoodleAdsListener listener)
    {
        this.listener = listener;
        totalAdsCount = 0;

        // The listener must not be null, because it is used here before any try block.
        final DAdsConfig[] mAdConfigs = listener.getInterstitialConfigs();
        // get total ads count
        try
        {
            // A null or empty config list leaves totalAdsCount at 0, so no slots and no ads are
            // made.
            if (mAdConfigs != null && mAdConfigs.length > 0)
            {
                totalAdsCount = mAdConfigs.length;
            }
            // The slots stay empty until the ads are created, so calls before then find no ad.
            mAds = new InterstitialBase[totalAdsCount];
            // TOTALROUND is counted over the configs, since the ads themselves are created later.
            TOTALROUND = 0;
            for (int i = 0; i < totalAdsCount; i++)
            {
                if (mAdConfigs[i] != null && mAdConfigs[i].showFlag >= 0)
                {
                    TOTALROUND += 1;
                }
            }
            // Example: configs with flags 0, 1 and -1 give TOTALROUND 2, which turns on round
            // rotation in show().
            hasMultiLayers = TOTALROUND > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // create ads when context and config is ready
        try
        {
            // Ads are created only when there is at least one config and the listener already has
            // an activity; otherwise the slots stay null.
            if (totalAdsCount > 0 && listener.getActivity() != null)
            {
                // delay creating interstitials
                if (DoodleAds.DELAY_CreateIntestitial)
                {
                    // new Handler() binds to the calling thread's Looper, so the constructor must
                    // run on a thread that has one, such as the main thread; the creation then
                    // runs on that same thread after TIME_INTERSTITIAL_DELAY milliseconds.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createAllInterstitials(mAdConfigs);
                        }
                    }, DoodleAds.TIME_INTERSTITIAL_DELAY);
                }
                else
                {
                    // create directly, not delay
                    createAllInterstitials(mAdConfigs);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Fills a fresh mAds array with one ad per config index, each built by class name through
     * reflection and then given its config, its index and this manager. A null config, or a
     * Facebook type below SDK version 14, leaves its slot null. Because the array is rebuilt, any
     * ad held in the old array is dropped.
     */
    private void createAllInterstitials(DAdsConfig[] mAdConfigs)
    {
        try
        {
            if (totalAdsCount <= 0)
            {
                return;
            }

            mAds = new InterstitialBase[totalAdsCount];
            for (int i = 0; i < totalAdsCount; i++)
            {
                if (mAdConfigs[i] == null)
                {
                    continue;
                }
                // Stays null when a Facebook type is passed over below, which leaves the slot
                // empty.
                Object mobInterstitial = null;
                if (mAdConfigs[i].type == AdsType.Admob)
                {
                    mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialAdmob");
                }
                else if (mAdConfigs[i].type == AdsType.Facebook)
                {
                    // requires SDK version 14 or higher
                    if (DoodleAds.SDK_Version >= 14)
                    {
                        mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialFacebook");
                    }
                }
                else if (mAdConfigs[i].type == AdsType.FacebookBidder)
                {
                    // requires SDK version 14 or higher
                    if (DoodleAds.SDK_Version >= 14)
                    {
                        mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.bidding.InterstitialFacebookBiddingAds");
                    }
                }
                else if (mAdConfigs[i].type == AdsType.UnityAds)
                {
                    mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialUnityAds");
                }
                else if (mAdConfigs[i].type == AdsType.Vungle)
                {
                    mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialVungle");
                }
                else if (mAdConfigs[i].type == AdsType.IronSource)
                {
                    mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialIronSource");
                }
                else if (mAdConfigs[i].type == AdsType.AppLovin)
                {
                    mobInterstitial = DoodleAds.reflectCreate("com.lorrotix.helper.InterstitialApplovin");
                }
                else
                {
                    // An unknown type ends the whole loop through the catch below, so configs
                    // after it get no ad, while earlier slots keep theirs.
                    throw new RuntimeException("no interstitial ads type class found: " + mAdConfigs[i].type);
                }
                if (mobInterstitial != null)
                {
                    mAds[i] = (InterstitialBase)mobInterstitial;
                    // The slot is set before create runs, so the ad stays in the array even if
                    // create throws.
                    mAds[i].create(mAdConfigs[i], i, listener, this);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * show Interstitial
     * 
     * @return if has ads to show
     */
    public boolean show()
    {
        long current = System.currentTimeMillis();
        // The gap test is skipped when the clock reads earlier than the last success. Example: a
        // success at 10,000 ms and a call at 10,150 ms give 150 < 200, so the call returns false;
        // a call at 10,250 ms goes on. timeLastSuccess starts at 0, so the first call passes.
        if(timeLastSuccess < current && current - timeLastSuccess < TIME_MIN_SHOW_INTERVAL)
        {
            DoodleAds.logError(DoodleAds.LogMainTitle, TAG, " show interstitial is called! but too short time interval<" + TIME_MIN_SHOW_INTERVAL);
            return false;
        }
        boolean showed = false;
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show interstitial is called! totalCount=" + totalAdsCount);
        // Cleared before trying, so afterwards it tells whether this latest call showed something.
        isShowInterstitialSuccess=false;
        if (hasMultiLayers)
        {
            for (int j = 0; j < totalAdsCount; j++)
            {
                if (mAds != null && mAds[j] != null && mAds[j].config != null && mAds[j].isLoaded())
                {
                    // only show the ad whose show flag matches the current round
                    DAdsConfig config = mAds[j].config;
                    // An ad with a flag of zero or more is skipped unless its flag equals
                    // totalShowTimes % TOTALROUND; an ad with a negative flag is never skipped,
                    // and no ad is skipped when fewer than two are flagged. Example: TOTALROUND 2
                    // after three shows gives 3 % 2 = 1, so only flag-1 and unflagged ads can
                    // show. The walk goes in slot order, so the first eligible loaded ad wins.
                    if ((config.showFlag >= 0) && (TOTALROUND >= 2) && (config.showFlag != (totalShowTimes % TOTALROUND)))
                    {
                        continue;
                    }

                    if (mAds[j].show())
                    {
                        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show interstitial success index=" + j + "  flag=" + config.showFlag);
                        if (config.showFlag >= 0)
                        {
                            // Only flagged shows advance the round, so a show by an unflagged ad
                            // leaves the next call on the same flag.
                            totalShowTimes++;
                        }
                        showed = true;
                        break;
                    }
                }
            }
            if (showed)
            {
                isShowInterstitialSuccess=true;
                timeLastSuccess = current;
            }
        }
        else
        {
            // sort ads; empty slots go last
            Arrays.sort(mAds, AdsBase.EMPTY_SLOTS_LAST);
            for (int j = 0; j < totalAdsCount; j++)
            {
                System.out.println("interstitial sort: " + mAds[j]);
            }
            // show ads
            for (int j = 0; j < totalAdsCount; j++)
            {
                if (mAds == null || mAds[j] == null)
                {
                    continue;
                }
                if (mAds[j].isLoaded())
                {
                    if (mAds[j].show())
                    {
                        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show interstitial success index=" + j);
                        showed = true;
                        break;
                    }
                }
            }
            if (showed)
            {
                isShowInterstitialSuccess=true;
                timeLastSuccess = current;
            }
        }

        // A failed attempt in either branch asks every ad with depth up to totalAdsCount to load
        // again. The gap check above returns before this point, so a call that comes too early
        // triggers no reload.
        if (!showed)
        {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " reload all interstitial ads!");
            loadAllAdsCount(totalAdsCount);
        }
        return showed;
    }

    /**
     * Shows the first loaded ad, in slot order, whose checkShowPlace accepts the place; a null or
     * empty place falls back to show(). Unlike show(), it neither reloads on failure nor updates
     * timeLastSuccess or the show round.
     */
    public void show(String showPlace)
    {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial with showPlace:" + showPlace);
        if (showPlace == null || showPlace.equals(""))
        {
            show();
            return;
        }

        for (int j = 0; j < totalAdsCount; j++)
        {
            if (mAds[j] == null)
            {
                continue;
            }
            if (mAds[j].checkShowPlace(showPlace) && mAds[j].isLoaded() && mAds[j].show())
            {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial success showPlace:" + showPlace);
                return;
            }
        }
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial failed showPlace:" + showPlace);

    }

    /**
     * Example: with Admob ads in slots 0, 2 and 3 and idx 1, slot 0 only raises the count to 1, so
     * slot 2 is tried first and then slot 3. show() is called on each of them with no isLoaded
     * check.
     */
    public void showAdmob(int idx)
    {
        int adCount = 0;
        for (int j = 0; j < totalAdsCount; j++)
        {
            if (mAds[j] == null)
            {
                continue;
            }

            if (mAds[j].config.type == AdsType.Admob)
            {
                adCount++;
                // The first Admob ad from position idx on that shows is the only one shown.
                if (adCount > idx && mAds[j].show())
                {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show admob interstitial success" + idx);
                    return;
                }
            }
        }
    }

    /**
     * Works like showAdmob but counts only AdsType.Facebook, so FacebookBidder slots are neither
     * counted nor tried; idx 0 tries every Facebook slot from the first.
     */
    public void showFacebook(int idx)
    {
        int adCount = 0;
        for (int j = 0; j < totalAdsCount; j++)
        {
            if (mAds[j] == null)
            {
                continue;
            }

            if (mAds[j].config.type == AdsType.Facebook)
            {
                adCount++;
                if (adCount > idx && mAds[j].show())
                {
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show facebook interstitial success " + idx);
                    return;
                }
            }
        }
    }

    /**
     * notify the listener that the interstitial was closed
     */
    public void onInterstitialAdClosed()
    {
        try
        {
            if (listener != null)
            {
                listener.onInterstitialAdClosed();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The index is only logged; the listener is told that a load happened but not which slot
     * loaded.
     */
    public void onInterstitialAdLoaded(int index)
    {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onInterstitialAdLoaded " + index);
        try
        {
            if(listener != null)
            {
                listener.onInterstitialAdLoaded();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }        
    }
    

    /**
     * After reporting the failure to the listener, this checks whether every created ad is in
     * STATE_FAILED; only then does it schedule one reload of the ads with depth up to 6.
     */
    public void onAdLoadFailed(AdsType adsType, int errorCode, int index)
    {
        if (listener != null)
        {
            listener.onInterstitialAdLoadError(adsType, errorCode);
        }

        if(!autoRequestAfterAllFailed)
        {
            return;
        }
        
        // Null slots are ignored, so when no ad was created at all, allFailed stays true.
        boolean allFailed = true;

        for(int i=0;i < totalAdsCount; i++)
        {
            if (mAds[i] != null)
            {
                if (mAds[i].getAdsLoadState() != AdsBase.STATE_FAILED)
                {
                    allFailed = false;
                    break;
                }
            }
        }
        if(allFailed)
        {
            // The delay starts at 5 s and doubles on each all-failed round before it is used,
            // capped at 60: 10, 20, 40, 60, 60. Without a network it is set to 240 s instead, and
            // the next doubling, 480, is capped back down to 60.
            delayTime *= 2;
            if(delayTime > 60)
            {
                delayTime = 60;
            }
            // wait longer when there is no network
            if (!isNetworkAvailable(listener.getActivity()))
            {
                delayTime = 4 * 60;
            }
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "all ads load failed, reload all ads in " + delayTime + " seconds");            
            // The retry is posted to the Looper of the thread that calls this, which must have
            // one; the delay is converted to milliseconds.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {                
                @Override
                public void run()
                {
                    loadAllAdsCount(6);
                }
            }, delayTime * 1000);
        }
    }

    /**
     * Returns false for a null context, for no active network, or on any exception (for example a
     * SecurityException without the network-state permission); otherwise it returns the active
     * network's isAvailable().
     */
    public static boolean isNetworkAvailable(Context context)
    {
        if (context == null)
        {
            return false;
        }
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null)
            {
                return connectivityManager.getActiveNetworkInfo().isAvailable();
            } 
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set by cancelShowOnLoaded, then read and reset by checkShowOnLoaded.
     */
    private boolean showOnLoadedCanceled;
    /**
     * Deadline in epoch milliseconds for a deferred show; 0 means no show is pending.
     */
    private long showOnLoadedBefore;
    
    /**
     * Show interstitial after loaded. If the interstitial is not loaded currently, the showing will be deferred.
     * It will wait for about `timeout` milliseconds for the first loaded interstitial, and stop waiting afterwards.
     */
    public void showOnLoaded(long timeout)
    {
        // show() already reloads all ads when it fails, so only the deadline is left to set.
        if(!show())
        {
            setupShowOnLoaded(timeout);
        }
    }

    /**
     * Cancel the deferred showing action of interstitial.
     */
    public void cancelShowOnLoaded()
    {
        // Takes effect at the next checkShowOnLoaded, which then drops the pending show instead of
        // showing.
        showOnLoadedCanceled = true;
    }

    /**
     * destroy all interstitials.
     */
    public void destroyInterstitial()
    {
        for (int i = 0; i < totalAdsCount; i++)
        {
            if (mAds[i] != null)
            {
                mAds[i].destroy();
            }
            mAds[i] = null;
        }
        // No slots are left, so a delayed creation still pending makes no ads.
        totalAdsCount = 0;
    }
    
    /**
     * whether any interstitial is loaded
     */
    public boolean hasAdsReady()
    {
        for (int i = 0; i < totalAdsCount; i++)
        {
            if ((mAds[i] != null) && (mAds[i].isLoaded()))
            {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "hasAdsReady " + i);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls load() on every created ad whose depth is at most targetDepth; show() passes
     * totalAdsCount and the all-failed retry passes 6. An Exception or Error from any load() is
     * printed, and it stops the loop at that ad.
     */
    public void loadAllAdsCount(int targetDepth)
    {
    	try
        {
            try
            {
                for (int i = 0; i < totalAdsCount; i++)
                {
                    if ((mAds[i] != null) && (mAds[i].depth <= targetDepth))
                    {
                        mAds[i].load();
                    }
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
    
    private void setupShowOnLoaded(long timeout)
    {
        // Example: a timeout of 3000 at time t sets a deadline of t + 3000.
        showOnLoadedBefore = System.currentTimeMillis() + timeout;
        showOnLoadedCanceled = false;
    }
    public void clearShowOnLoaded()
    {
        showOnLoadedBefore = 0;
        showOnLoadedCanceled = false;
    }

    /**
     * If a deadline is pending, this settles it exactly once: a passed deadline or a cancel only
     * clears it, and otherwise the ad in slot index is shown. Every branch ends in
     * clearShowOnLoaded, so later calls do nothing until showOnLoaded sets a new deadline.
     */
    public void checkShowOnLoaded(int index)
    {
        if(showOnLoadedBefore != 0) // show on loaded
        {
            if(System.currentTimeMillis() > showOnLoadedBefore)
            {
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded timeout" + index);
            }
            else if(showOnLoadedCanceled)
            {
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded canceled" + index);
            }
            else // earlier loaded
            {
                // The index comes from the caller, so bounds and null are checked; the show result
                // is ignored, and the pending state is cleared either way.
                if(index >= 0 && index < mAds.length && mAds[index] != null)
                {
                    mAds[index].show(); // show loaded.
                }
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded deferred" + index);
            }
        }
    }
}
