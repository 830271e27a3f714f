/*
 * Holds the app key and package, ad key, view duration and location for one entry, serialised
 * through AdBase.
 */
package com.cyrelix.adlivo.model;

import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.data.AdLocation;

// one banner view, queued in adlivo_ras
public class AdRequest extends AdBase {
	public String mAppKey = "";
	public String mAppPackage = "";
	public String mAdKey = "";
	public int mDuration = 0;
	public AdLocation mLocation = new AdLocation();
}
