/*
 * Runs posted Runnables one at a time on a single background HandlerThread named dm_log_thread,
 * creating and starting the thread and its Handler on the first post.
 */
package com.lorrotix.gamecenter.event;

import android.os.Handler;
import android.os.HandlerThread;

public class DLogThread extends HandlerThread {

	private static DLogThread instance;
	private static Handler handler;

	private static final String LOG_THREAD_NAME = "dm_log_thread";

	private DLogThread(String name) {
		super(name);
	}

	private static DLogThread getInstance() {
		if (instance == null) {
			instance = new DLogThread(LOG_THREAD_NAME);
		}
		if (instance != null && !instance.isAlive()) {
			instance.start();
		}
		return instance;
	}

	private static Handler getHandler() {
		if (handler == null) {
			handler = new Handler(DLogThread.getInstance().getLooper());
		}
		return handler;
	}

	/**
	 * Synchronized on the class, so concurrent first posts cannot create two threads or handlers;
	 * the private getters are only reached through here.
	 */
	public static synchronized void post(Runnable r) {
		getHandler().post(r);

	}

}
