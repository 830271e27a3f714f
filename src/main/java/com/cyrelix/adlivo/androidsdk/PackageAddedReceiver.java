/*
 * Waits for an app install that matches the package of the ad's CheckInstall command. It then
 * reports the install, drops the ad from the stored install-ad list and unregisters itself.
 * Installs of other packages, or an ad without that command, leave the receiver registered.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;

final class PackageAddedReceiver extends BroadcastReceiver {
	private AdInfo ad;

	PackageAddedReceiver(AdInfo ad) {
		this.ad = ad;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.debug("==on Receive ============================================");
		if (intent.getAction().compareTo(Intent.ACTION_PACKAGE_ADDED) == 0) {
			// For a data URI of package:a.b this yields a.b.
			String packageName = intent.getData().getSchemeSpecificPart();
			AdCommand cmd = ad.getCommand(CommandType.CheckInstall);
			if (cmd != null) {
				Logger.debug("==============================================");
				Logger.debug("package " + cmd.packageName);
				Logger.debug("intent action " + intent.getAction());
				Logger.debug("intent package " + packageName);
				Logger.debug("==============================================");
				// Only the received name is trimmed; cmd.packageName must match it exactly.
				if (packageName.trim().compareTo(cmd.packageName) == 0) {
					Logger.debug("설치 확인");
					AdFlushThread.registerContentView(ad.mAdKey, 3600021);
					try {
						AdState adState = AdState.getInstance();
						boolean isRemoved = adState.mInstallAdList.mAdHeaders.remove(ad);
						Logger.debug("GPM에서 삭제 " + isRemoved);
						AdState.flushState();
					} catch (Throwable e) {
						Logger.error(e);
					} finally {
						// release runs in finally, so the state taken by getInstance is given back
						// even if removing or flushing throws.
						AdState.release();
					}
					// Unregistering through the AppContext context assumes the receiver was
					// registered on that same context; otherwise Android throws
					// IllegalArgumentException.
					AppContext.getInstance().getContext().unregisterReceiver(this);
				}
			}
		}
	}
}
