/*
 * Thread that starts a shortcut ad request. If the SDK is not ready it posts a DismissNotifier
 * carrying the dismiss listener to the main-looper handler and stops; otherwise it sends a
 * ShortCutRequest through a RequestTask whose reply goes to a ShortcutAdHandler built with the
 * same activity and listener.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.content.DialogInterface;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.request.ShortCutRequest;

final class ShortCutAdThread extends Thread {
	private final DialogInterface.OnDismissListener dismissListener;
	private final Activity activity;

	ShortCutAdThread(DialogInterface.OnDismissListener dismissListener, Activity activity) {
		this.dismissListener = dismissListener;
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (!AdLivo.isReadyForJob()) {
			AppContext.getHandler().post(new DismissNotifier(this, dismissListener));
			return;
		}
		RequestTask task = AdLivo.newRequest(new ShortCutRequest());
		// The shared main-looper handler from AppContext is set as the sender before start, so it
		// is in place when the task runs.
		task.sender = AppContext.getHandler();
		task.listener = new ShortcutAdHandler(this, activity, dismissListener);
		task.start();
	}
}
