/*
 * Holds persisted device and location data and resolves the device's two-letter country code.
 * getCountryIso() tries the telephony network country, then reverse geocoding of the stored
 * location, then the configured locale, and returns an empty string rather than null.
 * getLocation() reads the last known location from the shared state; the cached variant checks the
 * location permission first.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.base.AdBase;

final class LocationState extends AdBase {
	
	public static final long DontGeocoding_Length = 1000;
	public static final long DontGeocoding_Duration = 1800000L;

	public long mDeviceIDX = -1L;
    public boolean mPermittedLocation = false;

    public String mLastKnownCountryISO = "";
	public AdLocation mLastKnownLocation = new AdLocation();
    
	// 마지막으로 지오코딩한 시각과 위치
	public long mLastGeocodingUpdateTime = 0;
	public AdLocation mLastGeocodingLocation = new AdLocation();

	static String getCountryIso() {
		String countryIso = "";
		
		if (countryIso.length() != 2) {
			TelephonyManager manager = (TelephonyManager)AdLivo.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

			// Upper-cased with Locale.ENGLISH so the result does not depend on the device's locale
			// rules.
			if (manager != null) countryIso = (manager.getNetworkCountryIso()).toUpperCase(Locale.ENGLISH);
		}

		if (countryIso == null || countryIso.length() != 2) {
			// Reads the stored location without the permission check.
			AdLocation loc = getLocation(false);

			if (loc.mKnowLocation) {
				countryIso = "";
				
				try {
					Geocoder coder = new Geocoder(AdLivo.getAppContext());
					
					// Asks for a single address and takes its country code; an IOException leaves
					// the code empty, so the locale fallback below applies.
					List<Address> addresses = coder.getFromLocation(loc.mLatitude, loc.mLongtitude, 1);

					if (addresses != null && addresses.size() > 0) {
						countryIso = addresses.get(0).getCountryCode();
					}
				} catch (IOException e) {
				}
			}
		}

		if (countryIso == null || countryIso.length() != 2) {
			// The configured locale's country is the last source, and it can also be empty.
			countryIso = AdLivo.getAppContext().getResources().getConfiguration().locale.getCountry();
		}
		
        if (countryIso == null) {
        	countryIso = "";
        }
		return countryIso;
	}

	static AdLocation getLastKnownLocation() {
		return getLocation(true);
	}

	static AdLocation getLocation(boolean isGetCached) {
		AdLocation location = new AdLocation();
		
		// Equivalent to "not cached, or permitted", so getLastKnownLocation() returns an empty
		// AdLocation when permission is missing.
		if (isGetCached == false || (isGetCached && AdLivo.isLocationPermitted())) {
			try {
				location = AdState.getInstance().mDevice_Local.mLastKnownLocation;
			} catch (Exception e) {
				Logger.error(e);
				// On failure an empty AdLocation is returned in place of the state's value.
				location = new AdLocation();
			} finally {
				AdState.release();
			}
		}
		
		return location;
	}
}
