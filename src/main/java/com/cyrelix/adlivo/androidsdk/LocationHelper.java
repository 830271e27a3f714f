/*
 * Picks the freshest last known fix among the device's enabled location providers and writes it
 * into the shared AdState as the last known location, then persists the state. Nothing is read
 * without fine or coarse location permission, and nothing is written when no provider has a fix.
 */
package com.cyrelix.adlivo.androidsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.cyrelix.adlivo.log.Logger;

final class LocationHelper {
	// the newest last known location of the enabled providers, when a location permission is granted
	static void requestLocation() {
		Context context = AdLivo.getAppContext();
		// Either permission is enough; the method returns only when both are denied.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location newest = null;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// Keeps the fix with the largest timestamp, e.g. fixes at 1000 ms and 4000 ms leave
			// the 4000 ms one.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
		}
		if (newest == null) return;
		try {
			AdState state = AdState.getInstance();
			state.mDevice_Local.mLastKnownLocation.mKnowLocation = true;
			state.mDevice_Local.mLastKnownLocation.mLatitude = newest.getLatitude();
			state.mDevice_Local.mLastKnownLocation.mLongtitude = newest.getLongitude();
			AdState.flushState();
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			// Released in finally so every getInstance is paired with a release, error or not.
			AdState.release();
		}
	}
}
