/*
 * Supplies the Android Context that the SDK's static code works with.
 */
package com.cyrelix.adlivo.core;

import android.content.Context;

public interface SdkHost {
	Context getContext();
}
