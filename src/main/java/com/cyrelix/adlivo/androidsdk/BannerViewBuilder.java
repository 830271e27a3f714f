/*
 * Builds the banner's view tree on the main handler after AssetPreloadThread has loaded its
 * assets, reaching the banner through the preloader it was posted from. It stacks a background
 * image and a centered content row in the banner frame and puts the ad container in that row. It
 * sets up the fade-in and fade-out animations and fills the container with a transparent click
 * catcher, a default ad and a placeholder slot. isWellConstructed records whether this succeeded,
 * and showNextAd runs either way.
 */
package com.cyrelix.adlivo.androidsdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.view.AdCanvasLayout;

final class BannerViewBuilder implements Runnable {
	
	final AssetPreloadThread preloader;

	BannerViewBuilder(AssetPreloadThread preloader) {
		this.preloader = preloader;
	}

	@Override
	public final void run() {

		try {
			// The background image spans the banner's full width at its fixed height; the content
			// row added next lies over it, since later FrameLayout children draw on top.
			ImageView bannerView = new ImageView(preloader.banner.getContext());
			Drawable bannerDrawable = Manager_Image.acquire_AssetDrawable(preloader.banner.getContext(), "assets/adlivo/btn_banner_n.png");
			bannerView.setImageDrawable(bannerDrawable);
			bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
			preloader.banner.addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, preloader.banner.getBannerHeight()));
			preloader.banner.contentLayout = new LinearLayout(preloader.banner.getContext());
			preloader.banner.contentLayout.setGravity(Gravity.CENTER);
			preloader.banner.addView(preloader.banner.contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, preloader.banner.getBannerHeight()));
			// The container takes the banner's own width and height inside the full-width row,
			// whose CENTER gravity centers it.
			preloader.banner.adContainer = new FrameLayout(preloader.banner.getContext());
			preloader.banner.contentLayout.addView(preloader.banner.adContainer, new FrameLayout.LayoutParams(preloader.banner.getBannerWidth(), preloader.banner.getBannerHeight()));
			// Fade-in runs 250 ms from 30% to full opacity, and fill before and after hold the
			// start and end alpha outside the run. FadeInEndListener keeps this builder so the
			// code it drives, such as RemoveAdViewTask, can reach the banner.
			preloader.banner.fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
			preloader.banner.fadeInAnimation.setInterpolator(new DecelerateInterpolator());
			preloader.banner.fadeInAnimation.setDuration(250L);
			preloader.banner.fadeInAnimation.setFillBefore(true);
			preloader.banner.fadeInAnimation.setFillAfter(true);
			preloader.banner.fadeInAnimation.setAnimationListener(new FadeInEndListener(this));
			// Fade-out is shorter, 100 ms down to fully transparent, and has no listener.
			preloader.banner.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			preloader.banner.fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
			preloader.banner.fadeOutAnimation.setDuration(100L);
			preloader.banner.fadeOutAnimation.setFillBefore(true);
			preloader.banner.fadeOutAnimation.setFillAfter(true);
			// Transparent view that forwards clicks to the banner. It is added first at index 0.
			// Inserting the default ad at 0 and the slot view at 1 leaves the order default ad,
			// slot, click view. That keeps it last, drawn on top and first to receive touches.
			View clickView = new View(preloader.banner.getContext());
			clickView.setClickable(true);
			clickView.setOnClickListener(preloader.banner);
			clickView.setBackgroundColor(Color.TRANSPARENT);
			preloader.banner.adContainer.addView(clickView, new FrameLayout.LayoutParams(preloader.banner.getBannerWidth(), preloader.banner.getBannerHeight()));

			// Default ad, shown until the first real ad has faded in
			preloader.banner.defaultAd = new AdCanvasLayout(preloader.banner.getContext(), 640.0f, 100.0f);
			preloader.banner.defaultAd.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(preloader.banner.getContext(), "assets/adlivo/bg_defaultad.png"));
			TextView versionTextView = preloader.banner.defaultAd.addText("Ver.13", 13.0f, 220.0f, 0.0f, 380.0f, 90.0f);
			versionTextView.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			versionTextView.setTextColor(Color.BLACK);
			preloader.banner.adContainer.addView(preloader.banner.defaultAd, 0, new FrameLayout.LayoutParams(preloader.banner.getBannerWidth(), preloader.banner.getBannerHeight()));

			// The slot array gets a view at the current index before any real ad. Its blank view
			// goes at index 1, above the default ad and below the click view.
			preloader.banner.slots[preloader.banner.getCurrentIndex()] = new BannerPlaceholder(this, preloader.banner, new View(preloader.banner.getContext()));
			preloader.banner.adContainer.addView(preloader.banner.slots[preloader.banner.getCurrentIndex()].view, 1, new FrameLayout.LayoutParams(preloader.banner.getBannerWidth(), preloader.banner.getBannerHeight()));

			// Logged before the assignment below, so this prints the flag's previous value.
			Logger.debug(" Well Construct " + preloader.banner.isWellConstructed);
			preloader.banner.isWellConstructed = true;
		} catch (Throwable throwable) {
			Logger.error(throwable);
			// Any failure above marks the banner as not constructed; views already added are left
			// in place.
			preloader.banner.isWellConstructed = false;
		} finally {
			// Runs on success and failure alike.
			preloader.banner.showNextAd();
		}
	}
}
