/*
 * Runnable that RequestTask posts through its sender after a successful request; it calls
 * onSuccess and logs any throwable instead of letting it escape.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.log.Logger;

final class SuccessNotifier implements Runnable {
    final RequestTask sender;

    SuccessNotifier(RequestTask sender) {
    	this.sender = sender;
    }
    
	@Override
    public final void run() {
		Logger.info("*** JMMSender Success - Run On UI Thread");
		try {
			sender.onSuccess();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}
}
