/*
 * Runs one banner display cycle off the UI thread. It starts an arounder update, then sleeps out
 * what remains of the read timeout since the banner was last shown. It then reports the impression
 * and posts ShowNextAdRunnable to the main handler.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.TimeUtil;

final class AdDisplayTimer extends StoppableThread {
	final AdLivoBanner banner;

	AdDisplayTimer(AdLivoBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		super.run();
		
		try {
			ArounderManager.startUpdate();
			if (!stopRequested) {
				// Wait out the rest of the display interval
				int remainingMillis = AdLivo.getReadTimeout() - (int) (TimeUtil.now() - banner.lastShowTime); 
				// For example, a timeout of 20000 ms with 15000 ms already elapsed sleeps 5000 ms;
				// if more than the timeout has passed, it does not sleep.
				if (remainingMillis > 0) {
					Thread.sleep(remainingMillis);
				}

				if (!stopRequested) {
					banner.reportImpression();

					// Posts even after a stop if the banner was not visible.
					if (!stopRequested || !banner.wasVisible) {
						AppContext.getHandler().post(new ShowNextAdRunnable(this));
					}
				}
			}
		} catch (InterruptedException interruptedException) {
			;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
	}
}
