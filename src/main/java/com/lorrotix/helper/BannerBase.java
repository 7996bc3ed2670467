/*
 * Contract for one banner slot inside BannerContainer. create runs before load or show. state
 * holds AdsBase state codes, and bufferIndex the slot's position in its container.
 */
package com.lorrotix.helper;

public abstract class BannerBase {
	protected 	BannerManager 	bannerHelper;
	protected 	int 			index;	
	protected 	int 			state;
	protected 	int 			bufferIndex = 0;
	
	public abstract void create(final BannerConfig config, final int index, final DoodleAdsListener listener, final BannerManager bannerHelper);
	
	public abstract boolean show (boolean isShow);
	
	public abstract boolean isShowing ();
	
	public abstract boolean isLoaded ();
	
	public abstract void load ();
	
	public abstract void destroy ();
}
