/*
 * Keeps the persisted list of install ads and the last poll time. It starts an install check
 * thread when polling is due and listens for package installs after an ad is added.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.Intent;
import android.content.IntentFilter;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;

final class InstallAdList extends AdBase {
	
	public long mNextPollingTime_Check = 0;

	public AdList mAdHeaders = new AdList(AdInfo.class);
	
	static void checkPolling() {
		long diff = TimeUtil.now() - getNextPollingTime();
		
		Logger.info("check Time " + diff);
		// Runs when 1000 ms or more have passed since the stored time, or when that time is now or
		// ahead; the -1 that getNextPollingTime() returns on error also passes.
		if (0L >= diff || diff >= 1000L) {
			long now = TimeUtil.now();
			
			try {
				AdState state = AdState.getInstance();

				// The time is stored and flushed before the list check, so an empty list still
				// resets the 1000 ms gate.
				state.mInstallAdList.mNextPollingTime_Check = now; // 갱신
				AdState.flushState();
			} catch (Throwable e) {
				Logger.error(e);
			} finally {
				AdState.release();
			}

			// start.
			try {
				try {
					// Returning here still runs the finally release.
					if (AdState.getInstance().mInstallAdList.mAdHeaders.size() <= 0) {
						// quit;
						return;
					}
				} catch (Throwable e) {
					Logger.error(e);
				}
			} finally {
				AdState.release();	
			}
			
			new InstallCheckThread().start();
		}
	}

	private static long getNextPollingTime() {
		long nt = -1L;
		
		try {
			AdState state = AdState.getInstance();

			nt = state.mInstallAdList.mNextPollingTime_Check;
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			AdState.release();
		}
		
		return nt;
	}

	static void addAd(AdInfo newInfo) {
		AdInfo pendingInfo = newInfo;
		
		try {
			AdState state = AdState.getInstance();

			// An ad already in the list is reused, and the stored entry gets the new download time
			// instead of the argument.
			int index = state.mInstallAdList.mAdHeaders.indexOf(newInfo);

			if (index < 0) {
				state.mInstallAdList.mAdHeaders.add(pendingInfo);
			} else {
				pendingInfo = (AdInfo)state.mInstallAdList.mAdHeaders.get(index);
			}

			pendingInfo.mDownloadedTime = TimeUtil.now();
			
			AdState.flushState();
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			AdState.release();
		}

    	IntentFilter filter = new IntentFilter();
    	filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    	filter.addDataScheme("package");
		
		// Each call registers a new receiver for package-added broadcasts, bound to the stored
		// entry.
		PackageAddedReceiver packageReceiver = new PackageAddedReceiver(pendingInfo);
		AppContext.getInstance().getContext().registerReceiver(packageReceiver, filter);
	}
}
