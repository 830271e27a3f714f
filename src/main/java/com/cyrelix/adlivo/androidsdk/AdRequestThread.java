/*
 * Sets banner.currentAd from the shared pendingAd, or loads one if none is cached, and posts the
 * banner to the main handler. It then loads the next pendingAd for the following request.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.core.AppContext;

final class AdRequestThread extends Thread {
	final AdLivoBanner banner;

	AdRequestThread(AdLivoBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		
		if (AdLivoBanner.pendingAd == null) {
			banner.currentAd = AdLivoBanner.loadPendingAd(banner);
		} else {
			banner.currentAd = AdLivoBanner.pendingAd;
		}

		AppContext.getHandler().post(banner);

		AdLivoBanner.pendingAd = AdLivoBanner.loadPendingAd(banner);
	}
}
