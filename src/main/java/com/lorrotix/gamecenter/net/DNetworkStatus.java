package com.lorrotix.gamecenter.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lorrotix.helper.InterstitialManager;

public class DNetworkStatus {

	public static boolean isNetworkAvailable(Context context) {
		// Delegates to InterstitialManager, so both report the same network state.
		return InterstitialManager.isNetworkAvailable(context);
	}

	/**
	 * Opens the system's wireless settings so the user can turn a network on.
	 */
	public static void OpenNetWork(Activity activity) {
		// Started from an Activity, so no new-task flag is needed.
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
