/*
 * Tests how AdStore chooses ads and how banner views are queued and sent. The banner helper builds
 * a showable HTML banner that ends in an hour, backed by empty cache files. The first test checks
 * which ads count as showable: not hidden, not expired, with assets, in range and of the HTML
 * banner type. A geofenced ad only counts once a known device location lies inside its radius.
 * Other tests check that budget-weighted picking favours the larger budget and that twenty views
 * registered at once all reach the adlivo_ras queue. A queue older than six hours must be sent as
 * one ShowAdRequest and its file removed.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.file.DataFile;
import com.cyrelix.adlivo.model.AdRequest;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdStoreTest extends SdkTestBase {

	private static AdInfo banner(String key, boolean assetsReady) throws Exception {
		AdInfo ad = new AdInfo();
		ad.mAdKey = key;
		ad.mShowable = true;
		ad.mAd_EndTime = TimeUtil.now() + 3600000;
		ad.mAdHTMLBannerImageIDXs.add(key + "-img");
		// Empty files are created under cache type 5 for the ad key and, when assetsReady, type 6
		// for its image id; the test relies only on their being present.
		new DataFile(Manager_Cache.getFilePath_Cache(5, key), "rw").close();
		if (assetsReady) new DataFile(Manager_Cache.getFilePath_Cache(6, key + "-img"), "rw").close();
		return ad;
	}

	private static List<String> showableKeys() {
		List<String> keys = new ArrayList<String>();
		for (Object ad : AdStore.getShowableAdList(ShowType.HTMLBanner)) keys.add(((AdInfo) ad).mAdKey);
		return keys;
	}

	@Test
	public void showableAdsAreLiveReadyAndNearby() throws Exception {
		AdStore.setShowableTime(ShowType.HTMLBanner, TimeUtil.now() + 3600000); // no fetch replaces the list
		AdState state = AdState.getInstance();
		AdInfo ready = banner("ready", true);
		AdInfo hidden = banner("hidden", true);
		hidden.mShowable = false;
		AdInfo expired = banner("expired", true);
		expired.mAd_EndTime = TimeUtil.now() - 1000;
		AdInfo noAssets = banner("no-assets", false);
		AdInfo near = banner("near", true);
		near.mGeoLatitude = 37.5665;
		near.mGeoLongtitude = 126.9780;
		near.mGeoRadius = 1000;
		AdInfo far = banner("far", true);
		far.mGeoLatitude = 37.5665;
		far.mGeoLongtitude = 126.9900; // about 1.06 km east
		far.mGeoRadius = 1000;
		AdInfo full = banner("full", true);
		full.mShowType = ShowType.Full;
		for (AdInfo ad : new AdInfo[] { ready, hidden, expired, noAssets, near, far, full }) state.mShalWeAd.mAdHeaders.add(ad);
		AdState.release();

		// With no known location only "ready" passes: "near" and "far" are both geofenced, so
		// neither is shown.
		assertEquals(List.of("ready"), showableKeys());

		state = AdState.getInstance();
		state.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
		// The device is about 56 m north and 44 m east of "near", some 71 m in all and well inside
		// its 1000 m. "far" lies 0.0115 degrees of longitude away, about 1015 m at this latitude,
		// so it stays out.
		state.mDevice_Local.mLastKnownLocation.mLatitude = 37.5670;
		state.mDevice_Local.mLastKnownLocation.mLongtitude = 126.9785;
		AdState.release();

		assertEquals(List.of("ready", "near"), showableKeys());
	}

	@Test
	public void largerDailyBudgetIsPickedMoreOften() throws Exception {
		AdList<AdInfo> ads = new AdList<AdInfo>(AdInfo.class);
		ads.add(banner("small", true));
		ads.add(banner("large", true));
		ads.get(0).mAd_DailyBudget = 100;
		ads.get(1).mAd_DailyBudget = 900;
		int large = 0;
		for (int i = 0; i < 2000; i++) {
			if (AdStore.pickAdByBudget(ads) == ads.get(1)) large++;
		}
		// If picks follow budget, "large" wins with probability 900/1000, about 1800 of 2000
		// draws; the window from 1600 to 1950 leaves room for random spread.
		assertTrue("large picked " + large + " of 2000", large > 1600 && large < 1950);
	}

	/**
	 * Counts the AdRequest records in the queue file; a file that cannot be fully read gives -1,
	 * so waitFor keeps polling.
	 */
	private static int queued(File queue) throws Exception {
		AdList<AdRequest> views = new AdList<AdRequest>(AdRequest.class);
		DataFile file = new DataFile(queue, "r");
		try {
			views.readFrom(file);
		} catch (Exception e) {
			return -1;
		} finally {
			file.close();
		}
		return views.size();
	}

	@Test
	public void viewsRegisteredTogetherAreAllQueued() throws Exception {
		File queue = new File(ExSDKManager.getAdLivoVerDir(), "adlivo_ras");
		// Twenty registrations in a row; the wait passes only when the file holds exactly 20
		// records.
		for (int i = 0; i < 20; i++) AdFlushThread.registerBannerView("banner-" + i, 20000);

		waitFor("twenty queued views", () -> queue.exists() && queued(queue) == 20, 10000);
	}

	@Test
	public void elevenQueuedViewsOlderThanSixHoursAreFlushed() throws Exception {
		File queue = new File(ExSDKManager.getAdLivoVerDir(), "adlivo_ras");
		AdList<AdRequest> views = new AdList<AdRequest>(AdRequest.class);
		// Ten blank requests are written straight into the queue and the file is dated seven hours
		// back. The next registration makes eleven queued views in a queue older than six hours.
		for (int i = 0; i < 10; i++) views.add(new AdRequest());
		DataFile file = new DataFile(queue, "rw");
		views.writeTo(file);
		file.close();
		queue.setLastModified(TimeUtil.now() - 7 * 3600000L);
		// isReadyForJob must succeed before the registration below; it is the same call
		// DeviceRegistrationTest uses to get a device index.
		assertTrue(AdLivo.isReadyForJob());

		AdFlushThread.registerBannerView("banner-1", 20000);

		// Exactly one ShowAdRequest must reach the server, carrying the newly registered banner-1,
		// and the queue file must then be gone.
		waitFor("a ShowAdRequest", () -> stub.reportsOf("ShowAdRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ShowAdRequest").get(0).contains("\"mAdKey\":\"banner-1\""));
		assertTrue(!queue.exists());
	}
}
