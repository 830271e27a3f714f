/*
 * A latitude and longitude with a flag telling whether they hold a real fix.
 */
package com.cyrelix.adlivo.data;

import com.cyrelix.adlivo.base.AdBase;

public class AdLocation extends AdBase {
	public boolean mKnowLocation = false;
	public double mLatitude = 0;
	public double mLongtitude = 0;
}
