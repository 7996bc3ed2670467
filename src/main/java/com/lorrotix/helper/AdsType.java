/*
 * Ad networks a config can name; BannerContainer builds banners only for Admob and UnityAds.
 */
package com.lorrotix.helper;

public enum AdsType{
	Admob,
	Facebook,
	UnityAds,
	IronSource,
	Vungle,
	FacebookBidder,
	AppLovin
}
