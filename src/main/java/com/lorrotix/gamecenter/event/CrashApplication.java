/*
 * Installs the custom crash handler from CrashHandler with the application context when the
 * process's Application is created.
 */
package com.lorrotix.gamecenter.event;

import android.app.Application;

public class CrashApplication extends Application {
	public CrashApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().setCustomCrashHanler(getApplicationContext());
	}
}
