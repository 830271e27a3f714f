/*
 * Checks that AdState survives release and getInstance. Fields set on the held state come back
 * from a later getInstance, down to nested ad commands, the list of image ids, the last known
 * location and a nearby-place entry with its icon URL. A state file overwritten with 300 zero
 * bytes must give a fresh default state and be deleted. Every getInstance is paired with release
 * in a finally block, so a failed assertion still lets the state go.
 */
package com.cyrelix.adlivo.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.type.ShowType;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AdStateTest extends SdkTestBase {

	@Test
	public void stateComesBackFromItsFile() throws Exception {
		AdState state = AdState.getInstance();
		AdInfo ad = new AdInfo();
		ad.mAdKey = "banner-1";
		ad.mAd_EndTime = 1234567890123L;
		AdCommand command = new AdCommand();
		command.action = CommandType.CheckInstall;
		command.packageName = "com.example.game";
		ad.getCommands().add(command);
		ad.mAdHTMLBannerImageIDXs.add("img-1");
		ad.mAdHTMLBannerImageIDXs.add("img-2");
		state.mShalWeAd.mAdHeaders.add(ad);
		state.mDevice_Local.mDeviceIDX = 42;
		state.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
		state.mDevice_Local.mLastKnownLocation.mLatitude = 37.5665;
		state.mDevice_Local.mLastKnownLocation.mLongtitude = 126.978;
		AdInfo place = new AdInfo();
		place.mAdKey = "place-1";
		place.mShowType = ShowType.Arounders;
		place.setImageUrls("http://www.arounders.co.kr/icon.png", "");
		state.mArounders.mArounders.add(place);
		// After this release the second getInstance must show the values again, as the test name
		// says, through the state's file.
		AdState.release();

		state = AdState.getInstance();
		try {
			AdInfo loaded = (AdInfo) state.mShalWeAd.mAdHeaders.get(0);
			assertEquals("banner-1", loaded.mAdKey);
			assertEquals(1234567890123L, loaded.mAd_EndTime);
			assertEquals("com.example.game", loaded.getCommand(CommandType.CheckInstall).packageName);
			assertEquals("img-2", loaded.mAdHTMLBannerImageIDXs.get(1));
			assertEquals(42, state.mDevice_Local.mDeviceIDX);
			assertTrue(state.mDevice_Local.mLastKnownLocation.mKnowLocation);
			// Longitude is a double, so it is compared within 1e-9.
			assertEquals(126.978, state.mDevice_Local.mLastKnownLocation.mLongtitude, 1e-9);
			AdInfo loadedPlace = (AdInfo) state.mArounders.mArounders.get(0);
			assertEquals(ShowType.Arounders, loadedPlace.getAdType());
			assertEquals("http://www.arounders.co.kr/icon.png", loadedPlace.getIconUrl());
		} finally {
			AdState.release();
		}
	}

	@Test
	public void corruptStateFileIsDroppedForAFreshState() throws Exception {
		// adlivo_data in the SDK's versioned directory is the file this test treats as the saved
		// state.
		File data = new File(ExSDKManager.getAdLivoVerDir(), "adlivo_data");
		FileOutputStream out = new FileOutputStream(data);
		// 300 zero bytes do not parse as a saved state, so getInstance must fall back to defaults:
		// device index -1, no ad headers, and the bad file deleted.
		out.write(new byte[300]);
		out.close();

		AdState state = AdState.getInstance();
		try {
			assertEquals(-1, state.mDevice_Local.mDeviceIDX);
			assertTrue(state.mShalWeAd.mAdHeaders.isEmpty());
			assertFalse(data.exists());
		} finally {
			AdState.release();
		}
	}
}
