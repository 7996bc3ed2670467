/*
 * Wraps one Google Mobile Ads AdView as a banner slot. create builds the view and picks its size
 * from the config's size codes. It wires load callbacks that set state and report to
 * BannerManager, then hands the view to a listener or adds it to a default overlay, starting
 * hidden. load requests an ad unless one is pending or loaded. show(true) displays a loaded ad and
 * marks it used, so the next load fetches a fresh one.
 */
package com.lorrotix.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorrotix.helper.admobhigh.R;

public class BannerAdmob extends BannerBase{
	private static final String TAG = " BannerAdmob ";
	private AdView 				mAdView;
	/**
	 * Default request; create replaces it with a test-device request in test mode.
	 */
	private AdRequest         adRequest = new AdRequest.Builder().build ();
	private boolean 			isShowing;
	/**
	 * Leaves mAdView null, so isLoaded, show and isShowing report false and load sends nothing
	 * until create runs.
	 */
	public BannerAdmob () {
		
	}
	
	public BannerAdmob (final BannerConfig config, final int index, final DoodleAdsListener listener, final BannerManager bannerHelper) {
		create (config, index, listener, bannerHelper);
	}
	
	@Override
	public void create(final BannerConfig config, final int index, final DoodleAdsListener listener, final BannerManager bannerHelper) {
		try {
			// Returning here leaves mAdView unset, so this banner can never load or show.
			if (Build.VERSION.SDK_INT < 14) {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,"sdk version is < 14, create admob ads failed");
				return;
			}
						
			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + " create ");			
			// create a new AdView
			if (DoodleAds.TestMode) {
				adRequest = new AdRequest.Builder().addTestDevice (DoodleAds.admobTestDeviceID).build ();
			} 
			this.index = index;
			this.bannerHelper = bannerHelper;
			mAdView = new AdView (listener.getActivity ());
			if (config.adSize != null) {
				// width acts as a mode code. 0 is the standard banner, 1 the smart banner, 2
				// adaptive at full screen width, and 3 adaptive capped by height. Any other value
				// is itself the adaptive width in dp.
				if (config.adSize.width == 0){
					mAdView.setAdSize(AdSize.BANNER);
				} else if (config.adSize.width == 1) {
					mAdView.setAdSize(AdSize.SMART_BANNER);
				} else if (config.adSize.width == 2) {
					int width = getScreenWidth (listener.getActivity ());
					@SuppressWarnings("deprecation")
					AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize (listener.getActivity(), width);
					mAdView.setAdSize(adSize);
					listener.onAdaptiveBannerHeight (adSize.getHeight ());
					
				} else if (config.adSize.width == 3) {//adaptive size, falls back to BANNER when too high
					int width = getScreenWidth (listener.getActivity ());
					@SuppressWarnings("deprecation")
					AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize (listener.getActivity(), width);
					// Example: an adaptive height of 90 against a cap of 50 falls back to BANNER,
					// and the listener is told the banner's height.
					if (adSize.getHeight () > config.adSize.height)
						adSize = AdSize.BANNER;
					mAdView.setAdSize(adSize);
					listener.onAdaptiveBannerHeight (adSize.getHeight ());
					
				} else {//config.adSize.width is the adaptive banner width
					@SuppressWarnings("deprecation")
					AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize (listener.getActivity(), config.adSize.width);
					mAdView.setAdSize(adSize);
				}
					
			} else {
				mAdView.setAdSize(AdSize.BANNER);
			}
			
			mAdView.setAdUnitId (config.id);
			mAdView.setAdListener (new AdListener () {
				@Override
				public void onAdClosed () {
					DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdClosed");
				}
				@Override
				public void onAdFailedToLoad (int errorCode) {
					state = AdsBase.STATE_FAILED;
					DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdFailedToLoad code=" + getErrorCode (errorCode));
					// Auto priority wins over auto reload; the delayed retry reuses the same
					// request while state stays FAILED.
					if (BannerManager.EnableAutoPriority) {
						bannerHelper.onAdLoadFailed (index);
					} else if (BannerManager.EnableAutoReload) {
						mAdView.postDelayed (new Runnable () {
							@Override
							public void run () {
								mAdView.loadAd(adRequest);
							}
						}, BannerManager.TIME_FailedReload);
					}
					
				}
				@Override
				public void onAdOpened () {
					//user clicked the ad
					DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdOpened");
				}
				@Override
				public void onAdLoaded () {
					DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " onAdLoaded");
					// State must be LOADED before the manager is told, since isLoaded and show
					// read it.
					state = AdsBase.STATE_LOADED;
					bannerHelper.onAdLoadSuccess (index);
				}
			});
			
			// With no view listener, the banner is placed in a full-screen overlay inflated from
			// the default layout and added to the activity.
			if (bannerHelper.bannerViewLoadedListener == null) {
				//add to default view
				Activity context = listener.getActivity ();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
				
				View view = inflater.inflate (R.layout.doodleads_admob, null);
				//add ads container to default view
				RelativeLayout adLayout = (RelativeLayout) view.findViewById ((config.isBottomCenter ? R.id.adContainerBottom :R.id.adContainerTop));
				adLayout.addView (mAdView);
				//add activity view
				context.addContentView (view, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT));
			}
			else {
				bannerHelper.bannerViewLoadedListener.onBannerViewLoaded (config.id, mAdView);
			}
			// Starts hidden; only show(true) on a loaded ad makes it visible.
			mAdView.setVisibility (View.GONE);
			isShowing = false;
		}
		catch (Exception e) {
			// Any failure is only logged, and fields set before it stay as they are.
			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, e.toString ());
		}
		
		
	}
	
	@Override
	public boolean isLoaded() {
		return mAdView != null && state == AdsBase.STATE_LOADED;
	}
	
	@Override
	public void load () {
		// Skips a new request while one is pending or a loaded ad waits; a USED or FAILED banner
		// loads again.
		if (state == AdsBase.STATE_REQUESTING || isLoaded ())
			return;
		state = AdsBase.STATE_REQUESTING;
		
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " load request");
		if (mAdView != null) {
			mAdView.loadAd (adRequest);
		}
	}
	
	@Override
	public boolean show(boolean isShow) {
		if (mAdView == null)
			return false;
		
		// Hiding always succeeds once the view exists, whatever the state.
		if (!isShow) {
			mAdView.setVisibility (View.GONE);
			isShowing = false;
			return true;
		} else {
			if (state == AdsBase.STATE_LOADED) {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " show");
				mAdView.setVisibility (View.VISIBLE);
				mAdView.setFocusable (true);
				mAdView.invalidate ();
				isShowing = true;
				// After this, isLoaded is false, so a later show(true) hides the view and returns
				// false until another load succeeds.
				state = AdsBase.STATE_USED;
				return true;
			} else {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + index + "  " + bufferIndex + " hide");
				mAdView.setVisibility (View.GONE);
				isShowing = false;
				return false;
			}
		}
	}

	@Override
	public boolean isShowing () {
		return mAdView != null && isShowing;
	}
	
	@Override
	public void destroy() {
		// Only the view is released; state and isShowing keep their values.
		if (mAdView != null) {
			mAdView.destroy ();
		}
	}
	
	/**
	 * Returns the display width in dp, as adaptive sizes need; for example, 1080 px at density 3.0
	 * gives 360.
	 */
	private int getScreenWidth (Activity context) {
		Display display = context.getWindowManager ().getDefaultDisplay ();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics (outMetrics);
		
		float density = outMetrics.density;
		float widthPixels = outMetrics.widthPixels;
		float adWidth = widthPixels / density;
		return (int) adWidth;

	}
	
	/**
	 * Maps the request error constants to names for logs; any other code gives "Unknown Error".
	 */
	public static String getErrorCode (int code) {
		if (code  == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
			return "ERROR_CODE_INTERNAL_ERROR";
		} else if (code  == AdRequest.ERROR_CODE_INVALID_REQUEST) {
			return "ERROR_CODE_INVALID_REQUEST";
		} else if (code  == AdRequest.ERROR_CODE_NETWORK_ERROR) {
			return "ERROR_CODE_NETWORK_ERROR";
		} else if (code  == AdRequest.ERROR_CODE_NO_FILL) {
			return "ERROR_CODE_NO_FILL";
		}
		return "Unknown Error";
	}
}
