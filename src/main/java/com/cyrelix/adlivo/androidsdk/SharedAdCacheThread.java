/*
 * Loads one ad in the background into the static pendingAd, which AdRequestThread takes before
 * loading its own.
 */
package com.cyrelix.adlivo.androidsdk;

final class SharedAdCacheThread extends Thread {
	final AdLivoBanner banner;

	SharedAdCacheThread(AdLivoBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {
		AdLivoBanner.pendingAd = AdLivoBanner.loadPendingAd(banner);
	}
}
