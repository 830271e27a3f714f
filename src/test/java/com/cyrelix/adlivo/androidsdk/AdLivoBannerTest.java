/*
 * Puts an AdLivoBanner in a plain Robolectric activity and follows one banner through its life. A
 * default ad comes first, then the HTML banner "banner-1", whose WebView must not allow file
 * access from file URLs. Finishing its page removes the default ad. A tap starts ShallWeAdActivity
 * with the ad's key and link, and the slot then rotates. Hiding the banner keeps its refresh
 * thread from starting, showing it again restarts it, and destroy stops it for good.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jm.co.shallwead.sdk.ShallWeAdActivity;
import com.jm.co.shallwead.sdk.ShallWeAdBannerListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AdLivoBannerTest extends SdkTestBase {

	@Test
	public void showsRotatesAndOpensTheHtmlBanner() throws Exception {
		final List<Boolean> results = new ArrayList<Boolean>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Records every onShowBannerResult call; the test only requires that at least one success
		// was reported.
		final AdLivoBanner banner = new AdLivoBanner(activity, new ShallWeAdBannerListener() {
			@Override
			public void onShowBannerResult(boolean isSuccess) {
				results.add(isSuccess);
			}
		});
		activity.setContentView(banner);

		waitFor("the default ad", () -> banner.defaultAd != null, 10000);
		// The entry of slots at getCurrentIndex() is the slot on screen; up to a minute is allowed
		// for the HTML banner to reach it.
		waitFor("an HTML banner", () -> banner.slots[banner.getCurrentIndex()] instanceof HtmlBannerView, 60000);
		assertTrue(results.contains(true));
		HtmlBannerView shown = (HtmlBannerView) banner.slots[banner.getCurrentIndex()];
		assertEquals("banner-1", shown.ad.mAdKey);
		WebView web = (WebView) shown.view;
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("AdLivo Cafe: 2+1 coffee"));
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

		// Robolectric loads no page, so onPageFinished is called by hand to report the HTML banner
		// as loaded.
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		waitFor("the default ad to go", () -> banner.defaultAd == null, 5000);

		Thread.sleep(1100);
		// The tap goes to the last child added to adContainer.
		banner.adContainer.getChildAt(banner.adContainer.getChildCount() - 1).performClick();
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ShallWeAdActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("banner-1", opened.getStringExtra("AdKey"));
		assertEquals("http://www.adlivo-cafe.example/coupon.html", opened.getStringExtra("LinkURL"));

		waitFor("the next rotation", () -> banner.slots[banner.getCurrentIndex()] != shown, 25000);

		banner.setVisibility(View.GONE);
		// With the banner GONE, this run() must leave refreshThread null.
		banner.run(); // an ad that a request thread posted before the banner was hidden
		assertNull(getRefreshThread(banner));
		banner.setVisibility(View.VISIBLE);
		// Becoming VISIBLE again must start a refresh thread within 25 seconds.
		waitFor("the rotation to resume", () -> getRefreshThread(banner) != null, 25000);
		banner.destroy();
		// The same check after destroy: a late run() must not start rotating a destroyed banner.
		banner.run();
		assertNull(getRefreshThread(banner));
	}

	/**
	 * refreshThread is private, so it is read by reflection; null means no rotation thread is
	 * held.
	 */
	private static Object getRefreshThread(AdLivoBanner banner) throws Exception {
		java.lang.reflect.Field field = AdLivoBanner.class.getDeclaredField("refreshThread");
		field.setAccessible(true);
		return field.get(banner);
	}
}
