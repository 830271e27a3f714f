/*
 * Runnable that forwards to a dismiss listener with a null dialog, so the listener must not rely
 * on its argument; with a null listener, run does nothing.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.DialogInterface;

final class DismissNotifier implements Runnable {
	final ShortCutAdThread owner;
	private final DialogInterface.OnDismissListener dismissListener;

    DismissNotifier(ShortCutAdThread owner, DialogInterface.OnDismissListener dismissListener) {
    	this.owner = owner;
    	this.dismissListener = dismissListener;
    }
    
	@Override
	public final void run() {
		if (dismissListener != null) {
			dismissListener.onDismiss(null);
		}
	}
}
