package com.cyrelix.adlivo.message;

import android.os.Build;

import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.common.ClientType;

/**
 * Base of every message to the ad server: posted as JSON, answered as JSON.
 */
public class JmmMessage extends AdBase {
	public String Call_ZZ_CountryISO = "";
	public int Call_ZZ_JarVersion = 0;
	public String Call_ZZ_AppKey = "";
	public long Call_ZZ_DeviceIDX = -1;

	public static String buildUserAgent(ClientType type) {
		return "AdLivo/13 (" + type + "; Android " + Build.VERSION.RELEASE + ")";
	}
}
