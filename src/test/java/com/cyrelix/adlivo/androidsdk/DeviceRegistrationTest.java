/*
 * Tests device registration through AdLivo.isReadyForJob against the server data. A normal device
 * gets a positive device index and the country US. A device without a telephony service still
 * registers. An empty network country with a locale that has no region fails, and then no state
 * can be opened. An app key the server does not confirm leaves the index at -1. A request task run
 * with no active network must log its failure.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.request.ReportRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

public class DeviceRegistrationTest extends SdkTestBase {

	@Test
	public void registersTheDeviceWithTheStandIn() throws Exception {
		assertTrue(AdLivo.isReadyForJob());

		AdState state = AdState.getInstance();
		try {
			assertTrue(state.mDevice_Local.mDeviceIDX > 0);
			assertEquals("US", state.mDevice_Local.mLastKnownCountryISO);
		} finally {
			AdState.release();
		}
	}

	@Test
	public void deviceWithoutTelephonyRegisters() throws Exception {
		// After removing the service, the base context has no telephony service to hand out, the
		// case registration must survive.
		Shadow.<ShadowContextImpl>extract(app.getBaseContext()).removeSystemService(Context.TELEPHONY_SERVICE);

		assertTrue(AdLivo.isReadyForJob());
	}

	@Test
	public void unknownCountryLeavesNoStateHeld() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
		// Neither the network nor the locale, a language with no region, supplies a country, so
		// registration must fail.
		RuntimeEnvironment.setQualifiers("en");

		assertFalse(AdLivo.isReadyForJob());
		try {
			// getInstance must throw IOException rather than hand out a state with no country;
			// release still runs in finally.
			AdState.getInstance();
			fail("the next holder got a state with no country");
		} catch (IOException expected) {
		} finally {
			AdState.release();
		}
	}

	@Test
	public void unconfirmedAppKeyGetsNoIndex() throws Exception {
		// The app key is replaced with one the server data does not know, so no device index may
		// be stored.
		setStatic(AdLivo.class, "appKey", "unknown-app-key");

		assertFalse(AdLivo.isReadyForJob());

		AdState state = AdState.getInstance();
		try {
			assertEquals(-1, state.mDevice_Local.mDeviceIDX);
		} finally {
			AdState.release();
		}
	}

	@Test
	public void requestWithoutNetworkReportsItsFailure() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RequestTask task = AdLivo.newRequest(new ReportRequest());
		task.sender = AppContext.getHandler();

		// run() is called on the test thread instead of start(), so the attempt ends before the
		// assertion. sender is the main handler and the looper is idled, so anything the task
		// posts back runs. The log line checked below is the one BaseRequestTask.onFailure writes.
		task.run();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowLog.getLogsForTag("AdLivo").stream().anyMatch(log -> log.msg.equals("request failed: ReportRequest")));
	}
}
