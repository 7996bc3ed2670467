/*
 * Holds a banner size as two ints; the predefined sizes put a kind code 0 to 3 in width, and only
 * kind 3 carries a real height limit.
 */
package com.lorrotix.helper;

public class BannerSize
{

	public int width, height;
	public static final BannerSize BANNER = new BannerSize(0, 0);
	public static final BannerSize SMART_BANNER = new BannerSize(1, 1);
	public static final BannerSize ADAPTIVE_BANNER_FULL = new BannerSize(2, 2);
	public static BannerSize ADAPTIVE_BANNER_WITH_LIMIT_HEIGHT(int limitHeightInDpi)
	{
		return new BannerSize(3, limitHeightInDpi);
	}

	public BannerSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
