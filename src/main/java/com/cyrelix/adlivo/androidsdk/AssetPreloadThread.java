/*
 * Prepares a banner in the background. It calls banner.gc() and preloads the images the banner,
 * arounder dialogs, city news, progress bar and toolbar draw from. It then starts an arounder
 * update and posts a BannerViewBuilder to the main handler. Posting there moves the view
 * construction to the handler's thread while the asset loading stays on this one.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.core.AppContext;

final class AssetPreloadThread extends Thread {
	final AdLivoBanner banner;

	AssetPreloadThread(AdLivoBanner banner) {
		this.banner = banner;
	}

	@Override
	public final void run() {

		banner.gc();

		// BannerViewBuilder reads both of these paths back when it builds the banner background
		// and its default ad.
		AdLivoBanner.preloadAsset("assets/adlivo/btn_banner_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/bg_defaultad.png");

		//FOR AROUNDER
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/bg_dialog.png");
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/bg_text_banner.png");
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/btn_close_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/btn_confirm_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/btn_confirm_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/arounders/btn_show_detail_n.png");

		//FOR CITY NEWS
		AdLivoBanner.preloadAsset("assets/adlivo/citynews/bg_init.png");
		AdLivoBanner.preloadAsset("assets/adlivo/citynews/bg_green.png");

		//FOR PROGRESS BAR
		AdLivoBanner.preloadAsset("assets/adlivo/progressbar/progress_off.png");
		AdLivoBanner.preloadAsset("assets/adlivo/progressbar/progress_on.png");

		//FOR TOOL BAR
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/bg_toolbar.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_app_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_app_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_back_d.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_back_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_back_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_cancel_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_cancel_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_closeimagead_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_closeimagead_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_exit_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_exit_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_forward_d.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_forward_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_forward_p.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_refresh_n.png");
		AdLivoBanner.preloadAsset("assets/adlivo/toolbar/btn_refresh_p.png");

		// The same update is started at the beginning of each AdDisplayTimer cycle.
		ArounderManager.startUpdate();

		// The builder keeps this thread as its way to reach the banner, and it ends by calling
		// showNextAd whether construction succeeded or not.
		AppContext.getHandler().post(new BannerViewBuilder(this));
	}
}
