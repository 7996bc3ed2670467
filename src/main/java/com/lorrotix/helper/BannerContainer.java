/*
 * Groups the banner instances built from one config and forwards calls to them. An Admob config
 * with a positive refresh rate gets two slots, so one can load while the other shows; every other
 * config gets one. currentIndex tracks the slot last shown, and load, show(false) and the state
 * getters are routed through it.
 */
package com.lorrotix.helper;

public class BannerContainer {
	private static String TAG = "BannerContainer";
	protected BannerBase[] 	   bannerBuffer;
	protected int 				currentIndex = 0;//current show view index
	
	
	public static BannerContainer create (final BannerConfig config, final int index, final DoodleAdsListener listener, final  BannerManager bannerHelper) {
		
		BannerContainer container = new BannerContainer ();
		
		// For a non-Admob config with refreshRate above 0, the loop below runs once, so it builds
		// one slot as the else branch does.
		if (config.type == AdsType.Admob && config.refreshRate > 0) {
			container.bannerBuffer = new BannerBase[2];
		} else 
			container.bannerBuffer = new BannerBase[1];
		if (config.refreshRate > 0) {
			for (int bufferIndex = 0; bufferIndex < container.bannerBuffer.length; bufferIndex++) {
				BannerBase bitem = createBannerView (config, index, listener,  bannerHelper);
				// A null item means the type has no mapped class or reflection failed, and the
				// whole container is dropped.
				if (bitem == null)
					return null;
				
				bitem.bufferIndex = bufferIndex;
				container.bannerBuffer[bufferIndex] = bitem;
			}
		} else {
			container.bannerBuffer[0] = createBannerView (config, index, listener, bannerHelper);
			if (container.bannerBuffer[0] == null)
				return null;
			container.bannerBuffer[0].bufferIndex = 0;
		}
		
		return container;
	}
	
	// banner classes are created by reflection so that unused ad SDKs need not be linked
	private static BannerBase createBannerView (final BannerConfig config, final int index, final DoodleAdsListener listener, final BannerManager bannerHelper) {
		// Only Admob and UnityAds map to classes; any other type returns null.
		BannerBase banneritem = null;
		if (config.type == AdsType.Admob) {
			Object obj = DoodleAds.reflectCreate ("com.lorrotix.helper.BannerAdmob");
			if (obj != null) {
				banneritem = (BannerBase) obj;
				banneritem.create(config, index, listener, bannerHelper);
			}
		} else if (config.type == AdsType.UnityAds) {
			Object obj = DoodleAds.reflectCreate ("com.lorrotix.helper.BannerUnityAds");
			if (obj != null) {
				banneritem = (BannerBase) obj;
				banneritem.create(config, index, listener, bannerHelper);
			}
		}
		return banneritem;
	}
	
	public void load () {
		// While the current slot is showing, the request goes to the other slot; with one slot
		// nothing is loaded.
		if (bannerBuffer[currentIndex].isShowing ()) {
			loadBuffer ();
			return;
		}
		bannerBuffer[currentIndex].load ();
	}
	
	public void loadBuffer () {
		if (bannerBuffer.length == 2) {
			// 1 - currentIndex switches between slots 0 and 1.
			bannerBuffer[1-currentIndex].load ();
		}
	}
	
	public boolean show (boolean isShow) {
		if (isShow) {
			int showIndex = -1;
			boolean hasShown = false;
			// Shows the first slot that accepts and hides every slot after it. Example: slot 0 is
			// not loaded, so show(true) hides it and returns false; slot 1 is loaded, so it shows
			// and currentIndex becomes 1.
			for (int index = 0; index < bannerBuffer.length; index++) {
				if (hasShown) {
					bannerBuffer[index].show (false);
					continue;
				}
				
				if (bannerBuffer[index].show (true)) {
					showIndex = index;
					hasShown = true;
				}
			}
			
			if (showIndex != -1) {
				currentIndex = showIndex;
				return true;
			}
			return false;
		}
		// Hiding only touches the current slot.
		return bannerBuffer[currentIndex].show(false);
	}
	
	public int getCurrentState () {
		return bannerBuffer[currentIndex].state;
	}
	
	public int getBufferState () {
		if (bannerBuffer.length == 2) {
			// With two slots the buffer is the slot not current; with one slot it reports the
			// current slot.
			return bannerBuffer[1-currentIndex].state;
		}
		
		return bannerBuffer[currentIndex].state;
	}
	
	public boolean isShowing () {
		for (int i = 0; i < bannerBuffer.length; i++) {
			if (bannerBuffer[i].isShowing ())
				return true;
		}
		return false;
	}
	
	public boolean isLoaded () {
		for (int i = 0; i < bannerBuffer.length; i++) {
			if (bannerBuffer[i].isLoaded ())
				return true;
		}
		return false;
	}
	
	public void destroy () {
		for (int i = 0; i < bannerBuffer.length; i++) {
			bannerBuffer[i].destroy ();
		}
	}
	
}
