/*
 * Tests tracking of ads that promote an app, marked by a CheckInstall command naming its package.
 * Clicking such a banner sends a ContentViewRequest and puts the ad on AdState's install list. The
 * broadcast for that package being added sends a second report, empties the list and unregisters
 * the PackageAddedReceiver. The second test fires the repeating alarm whose interval is
 * AdLivoReceiver.getInterval(). The installed app is reported and an ad downloaded 15 days ago is
 * dropped though its app is installed. The ad still waiting for its app stays on the list.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.TimeUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class InstallTrackingTest extends SdkTestBase {

	/**
	 * Adds a CheckInstall command naming packageName to the given ad in place and returns that
	 * same ad.
	 */
	private static AdInfo promoting(AdInfo ad, String packageName) {
		AdCommand command = new AdCommand();
		command.action = CommandType.CheckInstall;
		command.packageName = packageName;
		ad.getCommands().add(command);
		return ad;
	}

	/**
	 * Keys on the install list, read from a freshly held state that is released again in finally.
	 */
	private static List<String> trackedKeys() throws Exception {
		List<String> keys = new ArrayList<String>();
		AdState state = AdState.getInstance();
		try {
			for (Object ad : state.mInstallAdList.mAdHeaders) keys.add(((AdInfo) ad).mAdKey);
		} finally {
			AdState.release();
		}
		return keys;
	}

	@Test
	public void clickedAdIsReportedWhenItsAppIsAdded() throws Exception {
		// Loads the showable HTML banners from the server so banner-1 can be found by key.
		assertTrue(ShowableFetchThread.loadShowable(ShowType.HTMLBanner));
		AdInfo ad = promoting(AdStore.findAdByKey("banner-1"), "com.adlivo.cafe");
		AdLivoBanner banner = attachBanner();
		showNext(banner, ad);
		Thread.sleep(1100);
		banner.onClick(banner);
		waitFor("the click report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(0).contains("\"Call_AdViewDuration\":3600011"));
		assertEquals(List.of("banner-1"), trackedKeys());
		banner.destroy();

		// The URI carries the same package name as the ad's command; idling the main looper
		// delivers the broadcast to registered receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.adlivo.cafe")));
		shadowOf(Looper.getMainLooper()).idle();

		waitFor("the install report", () -> stub.reportsOf("ContentViewRequest").size() == 2, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(1).contains("\"Call_AdViewDuration\":3600021"));
		assertTrue(trackedKeys().isEmpty());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof PackageAddedReceiver));
	}

	@Test
	public void pollingAlarmReportsInstalledAppsAndDropsOldAds() throws Exception {
		AdInfo installed = promoting(new AdInfo(), "com.adlivo.installed");
		installed.mAdKey = "installed";
		AdInfo waiting = promoting(new AdInfo(), "com.adlivo.waiting");
		waiting.mAdKey = "waiting";
		AdInfo stale = promoting(new AdInfo(), "com.adlivo.stale");
		stale.mAdKey = "stale";
		AdState state = AdState.getInstance();
		for (AdInfo ad : new AdInfo[] { installed, waiting, stale }) {
			ad.mDownloadedTime = TimeUtil.now();
			state.mInstallAdList.mAdHeaders.add(ad);
		}
		// All three start as just downloaded; "stale" is then moved 15 days back, and only it must
		// leave the list as too old.
		stale.mDownloadedTime = TimeUtil.now() - 15 * 24 * 3600000L;
		AdState.release();
		install("com.adlivo.installed");
		// "installed" and "stale" both have their apps installed, so only its age keeps "stale"
		// from being reported.
		install("com.adlivo.stale");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The next scheduled alarm must be the polling one, checked by its interval; firing it and
		// idling the looper runs its receiver.
		ShadowAlarmManager.ScheduledAlarm polling = alarms.peekNextScheduledAlarm();
		assertEquals(AdLivoReceiver.getInterval(), polling.getIntervalMs());
		alarms.fireAlarm(polling);
		shadowOf(Looper.getMainLooper()).idle();

		waitFor("the stale ad to go", () -> trackedKeys().equals(List.of("waiting")), 10000);
		waitFor("the install report", () -> stub.reportsOf("ContentViewRequest").size() == 1, 10000);
		assertTrue(stub.reportsOf("ContentViewRequest").get(0).contains("\"Call_AdKey\":\"installed\""));
	}
}
