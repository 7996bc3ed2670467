package com.lorrotix.gamecenter.event;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it on to the handler that was
 * installed before, so the process still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * There is one instance per process, so the identity check below can recognise it.
	 */
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler previousHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		// The context is used only for the package name in the log line.
		mContext = context;
		// Installing twice must not make this handler its own previous one.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// The earlier handler is kept so the crash still reaches it.
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "Uncaught exception in thread " + thread.getName() + " of "
				+ (mContext != null ? mContext.getPackageName() : "?"), ex);
		// Without an earlier handler, only the log entry is made.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
