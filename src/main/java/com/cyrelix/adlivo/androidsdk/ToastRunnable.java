/*
 * Shows a short toast with the given message, using the app context. Toast.makeText needs a thread
 * with a Looper, so run it on one, for example by posting it to a Handler.
 */
package com.cyrelix.adlivo.androidsdk;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	
	private String message;
	private int duration;
	
	ToastRunnable(String message) {
		this.message = message;
		this.duration = Toast.LENGTH_SHORT;
	}
	
	@Override
	public final void run() {
		Toast.makeText(
        		AdLivo.getAppContext()
        		, this.message
        		, this.duration
        		).show();
	}
}
