/*
 * Builds a location-based banner on a 640 by 100 canvas from an AdInfo, using either a composed
 * text layout or a single web image. A click either opens the ad link or shows an ArounderDialog.
 * The view stays hidden until show() asks the owning banner to run its slot animations.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.view.AdCanvasLayout;
import com.cyrelix.adlivo.log.Logger;

final class ArounderBannerAd extends AdSlot {

	ArounderBannerAd(AdLivoBanner banner, AdInfo ad) {
		super(banner, ad, new FixedSizeBannerView(banner.getContext()));
		
		// Hidden until show() starts the banner's slot animations.
		view.setVisibility(View.INVISIBLE);
		
		// An empty banner URL selects the composed layout: a background strip from x 100 to 640,
		// the web icon in the left 100 by 100 square, and the title and distance labels on top.
		if (ad.getBannerUrl().length() <= 0) {
			((AdCanvasLayout)view).addImage(Manager_Image.acquire_AssetDrawable(view, "assets/adlivo/arounders/bg_text_banner.png")
				, 100.0f, 0.0f, 540.0f, 100.0f);
	
			((AdCanvasLayout)view).addImage(Manager_Image.acquire_WebDrawable(view, ad.getIconUrl())
					, 0.0f, 0.0f, 100.0f, 100.0f);
	
			TextView titleTV = ((AdCanvasLayout)view).addText(String.format("%s", ad.mTitle), 28.0f, 115.0f, 0.0f, 365.0f, 100.0f);
			titleTV.setLineSpacing(0.0f, 1.17f);
			titleTV.setLines(2);
			titleTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			titleTV.setTextColor(Color.WHITE);
			
			TextView distanceTV;
			
			// A positive radius prints in whole meters, so 1500.7 shows as 1500; zero or less
			// shows a fixed label without a distance.
			if (ad.mGeoRadius > 0) {
				distanceTV = ((AdCanvasLayout)view).addText(String.format("내주변\n%dm이내", (int)ad.mGeoRadius), 25.0f, 493.0f, 0.0f, 140.0f, 100.0f);
			} else {
				distanceTV = ((AdCanvasLayout)view).addText("전국 정보", 25.0f, 493.0f, 0.0f, 140.0f, 100.0f);
			}
			distanceTV.setLineSpacing(0.0f, 1.12f);
			distanceTV.setTypeface(Typeface.DEFAULT_BOLD);
			distanceTV.setLines(2);
			distanceTV.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			distanceTV.setTextColor(Color.rgb(0xff, 0xfc, 0x00));
		} else {
			// With a banner URL the slot is one web image spanning x from -15 to 652, overhanging
			// the 640-wide canvas on both sides.
			Logger.debug("Arounders WebDrawable " + ad.getBannerUrl());
			
			((AdCanvasLayout)view).addImage(Manager_Image.acquire_WebDrawable(view, ad.getBannerUrl())
					, -15.0f, 0.0f, 667.0f, 100.0f);

			if (ad.mGeoRadius > 0) {
				// The description is placed first but is replaced at once by the radius text, so
				// only the radius shows.
				TextView distanceTV = ((AdCanvasLayout)view).addText(ad.mDescription, 20.0f, 535.0f, 0.0f, 100.0f, 35.0f);
				distanceTV.setText(String.format("%dm이내", (int)ad.mGeoRadius));
				distanceTV.setSingleLine();
				distanceTV.setGravity(Gravity.CENTER);
				distanceTV.setTextColor(Color.WHITE);
				distanceTV.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}
	
	@Override
	final void releaseView() {
		((AdCanvasLayout)view).removeAllViews();
	
		super.releaseView();
	}
	
	@Override
	final void performClick() {
		// 80% 
		
		double r = Math.random();

		Logger.debug("IsArounder Permitted:" + AdLivo.isLocationPermitted() + " r:" + r);
		
		// A location permission, or a random draw below 0.8, opens the link; with no permission
		// and r of 0.85 the dialog is shown instead.
		if (AdLivo.isLocationPermitted() || r < 0.8) {
			AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.mLinkURL));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			banner.getContext().startActivity(intent);
		} else {
			Logger.debug("open Dialog_Arounders " + ad.mTitle);
			new ArounderDialog(banner.getContext(), ad).show();
		}
	}
	
	@Override
	final void show() {
		banner.startSlotAnimations();
	}
}
