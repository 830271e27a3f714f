/*
 * Ad slot with no ad, a blank view and no-op show and click. BannerViewBuilder places it in the
 * current slot before any real ad arrives.
 */
package com.cyrelix.adlivo.androidsdk;

import android.view.View;

final class BannerPlaceholder extends AdSlot {
	final BannerViewBuilder builder;

	BannerPlaceholder(BannerViewBuilder builder, AdLivoBanner banner, View view) {
		super(banner, null, view);
		this.builder = builder;
	}

	@Override
	final void show() {
	}

	@Override
	final void performClick() {
	}
}
