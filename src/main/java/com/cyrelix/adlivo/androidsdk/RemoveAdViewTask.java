/*
 * Removes the banner's default ad from the ad container, reaching the banner through the fade-in
 * listener's builder. Nulling the field makes any later run do nothing.
 */
package com.cyrelix.adlivo.androidsdk;

final class RemoveAdViewTask implements Runnable {
	final FadeInEndListener listener;

	RemoveAdViewTask(FadeInEndListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (listener.builder.preloader.banner.defaultAd != null) {
			listener.builder.preloader.banner.adContainer.removeView(listener.builder.preloader.banner.defaultAd);
			listener.builder.preloader.banner.defaultAd = null;
		}
	}
}
