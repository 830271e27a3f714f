/*
 * Runnable that RequestTask posts through its sender after a failed request; it calls onFailure
 * and logs any throwable instead of letting it escape.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.log.Logger;

final class FailureNotifier implements Runnable {
    final RequestTask sender;

    FailureNotifier(RequestTask sender) {
    	this.sender = sender;
    }

	@Override
    public final void run() {
    	Logger.info("*** JMMSender Failure - Run On UI Thread");
		try {
			sender.onFailure();
		} catch (Throwable e) {
			Logger.error(e);
		}
    }
}
