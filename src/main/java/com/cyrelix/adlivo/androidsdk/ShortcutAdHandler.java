/*
 * Receives the downloaded shortcut ads and picks the first one whose commands allow it, given the
 * apps installed on the device. A chosen ad is shown in a ShortcutDialogView dialog and recorded
 * as a banner view. When none qualifies, the dismiss listener is called with a null dialog and an
 * empty-key view is recorded instead. Both paths pass showAlways, so the flush thread, once
 * started, sends the queued views whatever their count.
 */
package com.cyrelix.adlivo.androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.cyrelix.adlivo.request.ShortCutRequest;
import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.listener.AdDownloadListener;
import com.cyrelix.adlivo.listener.AdDownloadResult;

import java.util.List;

final class ShortcutAdHandler implements AdDownloadListener {
    final ShortCutAdThread owner;
    private final Activity activity;
	private final DialogInterface.OnDismissListener dismissListener;
	
	ShortcutAdHandler(
			ShortCutAdThread owner
			, Activity activity
			, DialogInterface.OnDismissListener onDismissListener) {
		this.owner = owner;
		this.activity = activity;
		this.dismissListener = onDismissListener;
	}
	
	@Override
	public final void onAdsDownloaded(AdDownloadResult result) {
		// The result must be a ShortCutRequest, or this cast throws ClassCastException.
		ShortCutRequest request = (ShortCutRequest) result;
		Logger.info("Downloaded ad " + request.Reply_ShortCutAds.size());
		boolean download = false;
		AdInfo ad = null;
		if (request.Reply_ShortCutAds.size() > 0) {
			List<ApplicationInfo> installedApps = AppContext.getInstance().getContext().getPackageManager().getInstalledApplications(0);
			for (int i = 0; i < request.Reply_ShortCutAds.size(); i ++) {
				ad = request.Reply_ShortCutAds.get(i);
				Logger.info("Downloaded ad " + ad.mAdKey + ", " + ad.mTitle + ", " + ad.mShowType);
				download = true;
				// Commands apply in order, and InstalledOnly first resets download to false, so it
				// can undo an earlier NotInstalledOnly. For an installed package, NotInstalledOnly
				// followed by InstalledOnly leaves download true.
				for (AdCommand cmd : ad.getCommands()) {
					Logger.info("Downloaded ad Command : " + cmd.action + ", " + cmd.packageName);
					switch (cmd.action) {
					case None:
						break;
					case InstalledOnly:	
						download = false;
						for (ApplicationInfo app : installedApps) {
							if (app.packageName.trim().compareTo(cmd.packageName) == 0) {
								download = true;
								break;
							}
						}
            			break;
					case NotInstalledOnly:			
						for (ApplicationInfo app : installedApps) {
							if (app.packageName.trim().compareTo(cmd.packageName) == 0) {
		    					download = false;
		            			break;
		            		}
						}
						break;
					case CheckInstall:
						break;
					}
				}
				// Stops at the first qualifying ad; if none qualifies, ad holds the last one but
				// download stays false, so it is not shown.
				if (download) {
        			break;
        		}
			}
		}
		if (download) {
			AlertDialog dialog = new AlertDialog.Builder(activity).create();
	    	dialog.setView(new ShortcutDialogView(activity, dialog, ad));
	    	dialog.show();
	    	// A 20000 duration passes the 2000 minimum; whether a thread starts still depends on
	    	// the network and the random threshold.
	    	AdFlushThread.registerBannerView(ad.mAdKey, 20000, true);
		} else {
			if (dismissListener != null) {
				dismissListener.onDismiss(null);
			}
			AdFlushThread.registerBannerView("", 20000, true);
		}
	}

}
