/*
 * Declares one callback method that implementers receive with a boolean success flag.
 */
package com.jm.co.shallwead.sdk;

public interface ShallWeAdBannerListener {
	void onShowBannerResult(boolean isSuccess);
}
