package com.lorrotix.gamecenter.event;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the game, added on create and removed on destroy.
 */
public class ExitAppUtils {
	private static final ExitAppUtils instance = new ExitAppUtils();
	/**
	 * These are strong references, so each activity must be removed on destroy.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// There is no duplicate check, so an activity added twice needs two delActivity calls to
		// leave the list.
		activities.add(activity);
	}

	public void delActivity(Activity activity) {
		activities.remove(activity);
	}
}
