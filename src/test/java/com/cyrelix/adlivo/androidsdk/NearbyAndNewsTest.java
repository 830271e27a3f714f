/*
 * Tests two kinds of banner content: nearby places and city news. knowLocation grants fine
 * location, gives GPS a last known position and runs AdLivo.init again. The place tests fetch two
 * places, show one with its texts and the link a tap opens, and refetch only after five minutes. A
 * place is refused without a location, with an inventory over ten minutes old, or until its image
 * has been cached for a while. The dialog test checks its three buttons. The news test checks that
 * items follow each other and that a tap opens the second item's link.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Locale;

public class NearbyAndNewsTest extends SdkTestBase {

	private void knowLocation() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.4979);
		location.setLongitude(127.0276);
		location.setTime(TimeUtil.now());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		// appContext is cleared before AdLivo.init is called again, with the permission and
		// location already in place.
		setStatic(AdLivo.class, "appContext", null);
		AdLivo.init(app);
	}

	/**
	 * Reads the place at index from the held state, which is released again right after the read.
	 */
	private static AdInfo place(int index) throws Exception {
		AdState state = AdState.getInstance();
		try {
			return (AdInfo) state.mArounders.mArounders.get(index);
		} finally {
			AdState.release();
		}
	}

	/**
	 * Back-dates the cached icon and banner files of a place in cache type 90, where Manager_Image
	 * looks up web images. An empty URL means that image is absent and is skipped.
	 */
	private static void ageImages(AdInfo place, long ms) {
		for (String url : new String[] { place.getIconUrl(), place.getBannerUrl() }) {
			if (url.length() > 0) new File(Manager_Cache.getFilePath_Cache(90, url)).setLastModified(TimeUtil.now() - ms);
		}
	}

	private static String text(ViewGroup layout, int child) {
		return ((TextView) layout.getChildAt(child)).getText().toString();
	}

	@Test
	public void nearbyPlaceIsShownAndOpened() throws Exception {
		knowLocation();
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // writes 37,497900: the Arounders server wants 37.497900
		try {
			ArounderManager.startUpdate();
			// Passes once a fetcher thread exists and has ended and the second place's banner
			// image is in the cache.
			waitFor("two places with their images", () -> ArounderManager.updateThread != null
					&& !ArounderManager.updateThread.isAlive() && Manager_Cache.isFileExist(90, place(1).getBannerUrl()), 20000);
		} finally {
			Locale.setDefault(locale);
		}
		AdInfo noodles = place(0);
		// A place whose image was cached just now is not picked (see
		// arounderNeedsLocationFreshnessAndCachedImages), so both places' images are dated 11
		// seconds back.
		ageImages(noodles, 11000);
		ageImages(place(1), 11000);
		assertEquals(ShowType.Arounders, ArounderManager.pickRandomArounder().getAdType());
		AdLivoBanner banner = attachBanner();

		AdSlot slot = showNext(banner, noodles);

		assertTrue(slot instanceof ArounderBannerAd);
		ViewGroup layout = (ViewGroup) slot.view;
		assertEquals("Gangnam noodle house: free dumplings", text(layout, 2));
		assertEquals("내주변\n350m이내", text(layout, 3));
		AdLivo.grantLocationPermission();
		Thread.sleep(1100);
		banner.onClick(banner);
		// Location is granted before the tap, and the tap must open the place's link and send one
		// ContentViewRequest.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("http://www.arounders.co.kr/place/1", opened.getDataString());
		waitFor("the content view report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		banner.destroy();
	}

	private static long lastUpdate() throws Exception {
		try {
			return AdState.getInstance().mArounders.mLastUpdateTime;
		} finally {
			AdState.release();
		}
	}

	/**
	 * Starts an update, waits for its thread and returns the update time the state saved. It fails
	 * if startUpdate did not replace updateThread, so every call really runs a fetcher even when
	 * that fetcher then skips the fetch.
	 */
	private static long updateAgain() throws Exception {
		Thread previous = ArounderManager.updateThread;
		ArounderManager.startUpdate();
		final Thread next = ArounderManager.updateThread;
		assertTrue("no new fetcher started", next != previous);
		waitFor("the fetcher to finish", () -> !next.isAlive(), 20000);
		return lastUpdate();
	}

	@Test
	public void arounderInventoryIsFetchedAgainAfterFiveMinutes() throws Exception {
		knowLocation();
		long first = updateAgain();
		assertTrue(first > 0);
		AdState state = AdState.getInstance();
		// Six minutes back is past the five-minute limit, so the next run fetches again; the run
		// right after it must leave the time unchanged.
		state.mArounders.mLastUpdateTime = TimeUtil.now() - 6 * 60000;
		AdState.release();

		long second = updateAgain();

		assertTrue("fetched again", second >= first);
		assertEquals("no fetch within five minutes", second, updateAgain());
	}

	@Test
	public void arounderNeedsLocationFreshnessAndCachedImages() throws Exception {
		// Run on the test thread with no known location, the fetcher must leave the place list
		// empty.
		new ArounderInventoryFetcher().run();
		AdState state = AdState.getInstance();
		try {
			assertTrue("fetched without a known location", state.mArounders.mArounders.isEmpty());
		} finally {
			AdState.release();
		}

		AdInfo place = new AdInfo();
		place.mAdKey = "place-1";
		place.mShowType = ShowType.Arounders;
		place.setImageUrls("http://www.arounders.co.kr/img/place-1-icon.png", "");
		state = AdState.getInstance();
		state.mArounders.mArounders.add(place);
		state.mArounders.mLastUpdateTime = TimeUtil.now();
		AdState.release();
		// A fresh place is offered only once its icon is cached and old enough: first no file,
		// then a file just written, then the file dated 11 seconds back.
		assertNull("icon not cached", ArounderManager.pickRandomArounder());
		Manager_Cache.download_FromWeb(place.getIconUrl());
		assertNull("icon still being written", ArounderManager.pickRandomArounder());
		ageImages(place, 11000);
		assertEquals(place, ArounderManager.pickRandomArounder());

		state = AdState.getInstance();
		// Eleven minutes back is past the ten-minute limit, so nothing is offered even though the
		// icon is ready.
		state.mArounders.mLastUpdateTime = TimeUtil.now() - 11 * 60000;
		AdState.release();
		assertNull("older than ten minutes", ArounderManager.pickRandomArounder());
	}

	private static ArounderDialog openDialog(AdInfo place) {
		ArounderDialog dialog = new ArounderDialog(Robolectric.buildActivity(Activity.class).setup().get(), place);
		dialog.show();
		return dialog;
	}

	private static void press(ArounderDialog dialog, int button) {
		// Taps the child at that index in the dialog's own layout, the first child of
		// android.R.id.content, and idles the looper so the click's work runs.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		content.getChildAt(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogClosesShowsDetailOrGrantsLocation() throws Exception {
		AdInfo place = new AdInfo();
		place.mAdKey = "place-1";
		place.mLinkURL = "http://www.arounders.co.kr/place/1";

		// Child 1 closes without opening anything. Child 2 opens the place's link without granting
		// location. Child 3 opens the link, grants location and sends one ReportRequest with
		// Call_PermittedLocation true.
		press(openDialog(place), 1);
		assertNull(shadowOf(app).getNextStartedActivity());

		press(openDialog(place), 2);
		assertEquals(place.mLinkURL, shadowOf(app).getNextStartedActivity().getDataString());
		assertFalse(AdLivo.isLocationPermitted());

		press(openDialog(place), 3);
		assertEquals(place.mLinkURL, shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(AdLivo.isLocationPermitted());
		waitFor("the location report", () -> stub.reportsOf("ReportRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ReportRequest").get(0).contains("\"Call_PermittedLocation\":true"));
	}

	/**
	 * Finds the news item whose first TextView reads number and returns its second TextView's
	 * text, or null while that item is not in the layout.
	 */
	private static String itemText(ViewGroup news, String number) {
		for (int i = 0; i < news.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) news.getChildAt(i);
			if (text(item, 0).equals(number)) return text(item, 1);
		}
		return null;
	}

	@Test
	public void cityNewsItemsFollowEachOther() throws Exception {
		// No news is held at first; it must arrive within 10 seconds.
		assertNull(CityNewsState.getCityNews());
		waitFor("the city news", () -> CityNewsState.getCityNews() != null, 10000);
		AdLivoBanner banner = attachBanner();

		AdSlot slot = showNext(banner, CityNewsState.getCityNews());

		assertTrue(slot instanceof CityNewsBanner);
		final ViewGroup news = (ViewGroup) slot.view;
		waitFor("the first item", () -> itemText(news, "1") != null, 5000);
		assertEquals("Cherry blossoms open early along Yeouido", itemText(news, "1"));
		// Items appear one after another, so item 2 is awaited on its own after item 1.
		waitFor("the second item", () -> itemText(news, "2") != null, 5000);
		assertEquals("Line 9 adds late-night trains on Fridays", itemText(news, "2"));
		Thread.sleep(1100);
		banner.onClick(banner);
		// The tap, made while item 2 is showing, must open item 2's link.
		assertEquals("http://news.adlivo.example/seoul/2", shadowOf(app).getNextStartedActivity().getDataString());
		banner.destroy();
	}
}
