/*
 * Lazily creates one shared HandlerThread named dm_handlerthread and starts it on first request;
 * getInstance returns null if creating or starting it throws.
 */
package com.lorrotix.gamecenter.event;

import android.os.HandlerThread;

public class DHandlerThread extends HandlerThread {

	private static DHandlerThread gInstance;
	private static final String DMHandlerThread_NAME = "dm_handlerthread";

	public DHandlerThread(String name) {
		super(name);
	}

	public static DHandlerThread getInstance() {
		try {
			if (gInstance == null) {
				gInstance = new DHandlerThread(DMHandlerThread_NAME);
			}
			// A thread that has run and ended is not alive, and starting it again throws, which
			// the catch turns into a null result.
			if (gInstance != null && !gInstance.isAlive()) {
				gInstance.start();
			}
			return gInstance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
