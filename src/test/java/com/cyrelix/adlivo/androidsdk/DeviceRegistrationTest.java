package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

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
	public void unconfirmedAppKeyGetsNoIndex() throws Exception {
		setStatic(AdLivo.class, "appKey", "unknown-app-key");

		assertFalse(AdLivo.isReadyForJob());

		AdState state = AdState.getInstance();
		try {
			assertEquals(-1, state.mDevice_Local.mDeviceIDX);
		} finally {
			AdState.release();
		}
	}
}
