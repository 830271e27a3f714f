/*
 * Runs one pass over the ads waiting for an install check. It reads the installed application list
 * once, then, while holding AdState, goes through mInstallAdList. Each ad whose CheckInstall
 * package is installed is registered with AdFlushThread and removed, and so is any ad whose
 * download time lies outside the allowed window.
 */
package com.cyrelix.adlivo.androidsdk;

import android.content.pm.ApplicationInfo;

import com.cyrelix.adlivo.data.AdCommand;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.CommandType;
import com.cyrelix.adlivo.core.AppContext;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.TimeUtil;

import java.util.List;

final class InstallCheckThread extends Thread{
	private boolean running = true;

	public InstallCheckThread() {}

	@Override
	public final void run() {
		Logger.info("start Check List ======================");
		AdState state = null;
		try{
			List<ApplicationInfo> appList = AppContext.getInstance().getContext().getPackageManager().getInstalledApplications(0);
			state = AdState.getInstance();
			for(int i=0;i<state.mInstallAdList.mAdHeaders.size();i++){
				AdInfo ad = (AdInfo) state.mInstallAdList.mAdHeaders.get(i);
				long duration = TimeUtil.now()-ad.mDownloadedTime;
				// An ad is checked only while now minus mDownloadedTime is above -10000 and below
				// 1209600000. A download time slightly in the future is tolerated, and anything
				// outside the window is removed without checking.
				if(-10000<duration && duration < 1209600000L){
					AdCommand command = ad.getCommand(CommandType.CheckInstall);
					if(command!=null){
						for(ApplicationInfo info:appList){
							if(info.packageName.trim().compareTo(command.packageName.trim())==0){
								Logger.info("installed "+info.packageName );
								AdFlushThread.registerContentView(ad.mAdKey, 3600021);
								// Removing shifts later entries down, so i steps back to examine
								// the element that moved into slot i. The inner loop stops because
								// the ad is gone.
								state.mInstallAdList.mAdHeaders.remove(i);
								i--;
								break;
							}
						}
					}
				}else{
					state.mInstallAdList.mAdHeaders.remove(i);
					i--;
				}
			}
		}catch(Throwable e){
			Logger.error(e);
		}finally{
			// The list changes reach disk through this release only if this pass is the last
			// holder.
			AdState.release();
		}
		Logger.info("end Check List ========================");
	}
}
