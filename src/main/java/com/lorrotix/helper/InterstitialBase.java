package com.lorrotix.helper;

/**
 * state values used here: 0 idle, 1 loading, 2 loaded, 3 failed and may retry.
 */
public abstract class InterstitialBase extends AdsBase{
    protected InterstitialManager manager;
	public abstract void create(DAdsConfig config, int priority, DoodleAdsListener listener, InterstitialManager manager);
	public void onInterstitialAdClosed(){
		if (manager != null)
			manager.onInterstitialAdClosed();
	}
    public void onInterstitialLoaded() {
        state = STATE_LOADED;//加载成功
        if (manager != null) {
            manager.onInterstitialAdLoaded(depth);
        }
    }
    public void onInterstitialLoadFailed(AdsType type,int error){
        // STATE_FAILED lets the next load() retry; the manager is told the depth so it can try other
        // slots.
        state = STATE_FAILED;//没加载成功，可以重新加载
        if(manager != null){
            manager.onAdLoadFailed(type,error,depth);
        }
    }

	@Override
	public void reloadAllHigherPriorityAds() {
		if(manager != null)
			manager.loadAllAdsCount(depth);
	}
}
