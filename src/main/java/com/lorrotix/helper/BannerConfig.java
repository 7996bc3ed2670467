/*
 * Holds the settings for one banner: network, unit id, placement, refresh rate, position and size.
 * Every shorter constructor passes through to the full one. Each of them fills in a refreshRate of
 * -1, so no refresh, and fills in a null placement where none is given.
 */
package com.lorrotix.helper;

public class BannerConfig {
	public AdsType 		type;
	public int				refreshRate = -1;//<=0 if not need refresh
	public String         placement;
	public boolean	    isBottomCenter;
	public BannerSize	    adSize;
	public String			id;
	
	public BannerConfig (AdsType type, String id, String placement,  int refreshRate, boolean isBottomCenter, BannerSize adSize) {
		this.type = type;
		this.refreshRate = refreshRate;
		this.placement = placement;
		this.isBottomCenter = isBottomCenter;
		this.adSize = adSize;
		this.id = id;
	}
	
	public BannerConfig (AdsType type, String id){
		// Size defaults to BANNER here, while the constructors without a size argument pass null.
		this (type, id, null,  -1, true, BannerSize.BANNER);
	}
	public BannerConfig (AdsType type, String id, String placement){
		this (type, id, placement,  -1, true, BannerSize.BANNER);
	}
	public BannerConfig (AdsType type, String id,  String placement,  boolean isBottomCenter){
		// A null size is treated by BannerAdmob as the standard banner.
		this (type, id, placement, -1, isBottomCenter, null);
	}
	public BannerConfig (AdsType type, String id, boolean isBottomCenter){
		this (type, id, null, -1, isBottomCenter, null);
	}
	public BannerConfig (AdsType type, String id, boolean isBottomCenter, BannerSize adSize){
		this (type, id, null,  -1, isBottomCenter, adSize);
	}
	public BannerConfig (AdsType type, String id,  boolean isBottomCenter, BannerSize adSize, int refreshRate){
		this (type, id,  null,  refreshRate, isBottomCenter, adSize);
	}
}
