/*
 * Fade-in listener owned by a BannerViewBuilder; start and repeat are ignored, and only the end
 * posts a RemoveAdViewTask to the preloader's banner.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.animation.Animation;

final class FadeInEndListener implements Animation.AnimationListener {
	final BannerViewBuilder builder;

	FadeInEndListener(BannerViewBuilder builder) {
		this.builder = builder;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	// a real ad has faded in: drop the default ad
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Posting defers the view removal to the banner's message queue instead of changing the
		// hierarchy inside the animation callback.
		builder.preloader.banner.post(new RemoveAdViewTask(this));
	}
}
