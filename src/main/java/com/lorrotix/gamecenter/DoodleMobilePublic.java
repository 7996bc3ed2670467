/*
 * Exposes the app's version code and name as static calls that delegate to DGlobalPrefences.
 */
package com.lorrotix.gamecenter;

import com.lorrotix.gamecenter.cache.DGlobalPrefences;

public class DoodleMobilePublic {
	public static int getAppVersionCode() {
		return DGlobalPrefences.getAppVersionCode();
	}

	public static String getAppVersionName() {
		return DGlobalPrefences.getAppVersionName();
	}

}
