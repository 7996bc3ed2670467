package com.lorrotix.helper;

/**
 * abstract the common funcs of video ads
 */
public abstract class VideoAdsBase extends AdsBase
{
    public VideoAdsManager manager;

    public abstract void init(DAdsConfig config, int depth, VideoAdsManager videoAdsManager, DoodleAdsListener listener);
   
    public void onPause() {};

    public void onResume() {};

    @Override
    public void reloadAllHigherPriorityAds()
    {
        // reload only from higher up.
        if(manager != null)
        {
            manager.loadVideoAds(depth);
        }
    }

    /**
     * call back to application
     * 
     * @param type
     *            adsType
     * @param errorCode
     *            error code
     */
    public void onLoadFailed(AdsType type, int errorCode)
    {
        // Only reports the failure; any retry is left to the manager.
        if (listener != null)
        {
            listener.onVideoAdLoadError(type, errorCode);
        }
    }
}
