package com.lorrotix.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.lorrotix.gamecenter.cache.DGlobalPrefences;
import com.lorrotix.gamecenter.event.DLogThread;

/**
 * Session and event log of the game center. Events are written to the Android log on the log
 * thread, in the order they were posted.
 */
public class DoodleMobileAnaylise {
	private static final String TAG = "DoodleMobileAnaylise";
	/** 0 for a game, 1 for an app. */
	public static int gAppType = 0;
	private static String packageName = "";
	private static boolean isFirstInitialized = true;

	public static void onCreate(Activity activity) {
		packageName = activity.getPackageName();
		// The preferences object is constructed only when isFirstOpen reports a first open.
		if (DGlobalPrefences.isFirstOpen()) {
			// Initialize global preference settings
			new DGlobalPrefences(activity);
		}
		// A failed package lookup is only printed; the session still starts and the stored version
		// is left as it was.
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
			DGlobalPrefences.setAppVersionCode(info.versionCode);
			DGlobalPrefences.setAppVersionName(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared before SessionStart is posted, so getIsFirstInitialized is false from here until
		// onStop.
		isFirstInitialized = false;
		logEvent(1, packageName, "SessionStart", packageName, false);
	}

	public static void onStop(Context context) {
		logEvent(1, packageName, "SessionEnd", packageName, false);
		// Set back after SessionEnd is posted, so the next onCreate counts as a fresh start.
		isFirstInitialized = true;
	}

	public static boolean getIsFirstInitialized() {
		return isFirstInitialized;
	}

	public static String getPackageName() {
		return packageName;
	}

	/**
	 * Returns at once; the values are captured now and logged later on the log thread.
	 */
	public static void logEvent(final int type, final String name, final String action,
			final String label, final boolean realTime) {
		DLogThread.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "event type=" + type + " name=" + name + " action=" + action
						+ " label=" + label + " realtime=" + realTime);
			}
		});
	}
}
