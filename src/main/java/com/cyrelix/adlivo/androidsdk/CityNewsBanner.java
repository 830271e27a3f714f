/*
 * Runs a timed city news ticker in a 640 by 100 banner. run() reposts itself every 1818 ms, first
 * showing an intro background and then each "text_%%%_link" entry in turn, cross-fading between
 * two stacked item views. Each step rewrites ad.mLinkURL, so performClick() opens the link of the
 * item currently showing. The cycle stops after the last entry, and releaseView() nulls the item
 * views so a pending run() does nothing.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.view.AdCanvasLayout;
import com.cyrelix.adlivo.log.Logger;

/**
 * 
 * 도시 뉴스 셀렉터
 * 
 *
 */

final class CityNewsBanner extends AdSlot implements Runnable {

	private int currentIndex = -1;

	/**
	 * Two views alternate: the step index modulo 2 picks the one fading in, and the other fades
	 * out.
	 */
	private CityNewsItemView[] itemViews = new CityNewsItemView[2];

	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	
	CityNewsBanner(AdLivoBanner banner, AdInfo ad) {
		super(banner, ad, new AdCanvasLayout(banner.getContext(), 640.0f, 100.0f));

		currentIndex = -1;
		
		view.setVisibility(View.INVISIBLE);
		view.setBackgroundColor(Color.WHITE);
		
		for (int a = 0 ; a < itemViews.length ; ++a) {
			itemViews[a] = new CityNewsItemView(banner.getContext());

			((AdCanvasLayout)view).addView(itemViews[a], 0.0f, 0.0f, 640.0f, 100.0f);
		}
		
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setDuration(850);
		fadeInAnimation.setFillBefore(true);
		fadeInAnimation.setFillAfter(true);

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
		fadeOutAnimation.setDuration(600);
		fadeOutAnimation.setFillBefore(true);
		fadeOutAnimation.setFillAfter(true);

		// The first step runs later from the view's message queue, not inside the constructor.
		view.post(this);
	}

	private int getNextIndex() {
		// Index of the view that is not current: with currentIndex 3 the current view is 1 and
		// this returns 0.
		return (currentIndex + 1) % 2;
	}
	
	@Override
	final void show() {
		banner.startSlotAnimations();
	}


	@Override
	public final void run() {
		Logger.debug("News Thread Started ");
		
		// With three entries the steps are index 0 (intro), then 1, 2 and 3 showing entries 0 to
		// 2; at index 3 the check fails and nothing more is posted.
		if (itemViews != null && currentIndex < ad.mAdHTMLBannerImageIDXs.size()) {
			try {
				++currentIndex;

				if (currentIndex == 0) {
					itemViews[currentIndex % itemViews.length].showBackground();
					// The intro step has no link, so clicks do nothing until the first entry
					// appears.
					ad.mLinkURL = "";
				} else {
					// 팔레트 변경
					if (currentIndex == 1) {
						view.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(view, "assets/adlivo/citynews/bg_green.png"));
					}
					
					// "텍스트_%%%_링크" 형식
					String[] parts = ad.mAdHTMLBannerImageIDXs.get(currentIndex - 1).split("_%%%_");

					// An entry without the separator makes parts[1] throw, which is caught below;
					// no further step is posted, so the cycle ends.
					itemViews[currentIndex % itemViews.length].showItem(currentIndex, parts[0]);
					
					ad.mLinkURL = parts[1];
				}
								
				itemViews[currentIndex % itemViews.length].startAnimation(fadeInAnimation);
					
				((AdCanvasLayout)view).bringChildToFront(itemViews[getNextIndex()]);
				itemViews[getNextIndex()].startAnimation(fadeOutAnimation);

				view.postDelayed(this, 1818L);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	@Override
	final void releaseView() {
		if (itemViews != null) {
			for (int a = 0 ; a < itemViews.length ; ++a) {
				if (itemViews[a] != null) {
					itemViews[a].setBackgroundDrawable(null);
				}
			}
		}
		
		view.setBackgroundDrawable(null);
		((AdCanvasLayout)view).removeAllViews();

		// Nulled so that a run() still queued fails its check and stops.
		itemViews = null;
		
		super.releaseView();
	}

	@Override
	final void performClick() {
		Logger.debug("CityNews OnClick " + ad.mTitle + ", " + ad.mLinkURL);
		// Empty during the intro step, so early clicks are ignored.
		if (ad.mLinkURL.length() > 0) {
			AdFlushThread.registerContentView(ad.mAdKey, AdLivo.getTimeout());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.mLinkURL));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			banner.getContext().startActivity(intent);
		}
	}
}
