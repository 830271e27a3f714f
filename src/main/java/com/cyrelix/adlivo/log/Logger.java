/*
 * Writes to Android's Log under one fixed tag, at debug, info or error level.
 */
package com.cyrelix.adlivo.log;

import android.util.Log;

public final class Logger {
	private static final String TAG = "AdLivo";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void error(Throwable e) {
		// String.valueOf turns a null exception message into the text "null" before it reaches
		// Log.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void error(Throwable e, String message) {
		Log.e(TAG, message, e);
	}
}
