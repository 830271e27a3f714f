/*
 * Batches ad-view records in a file named adlivo_ras under the SDK directory and uploads them in
 * one ShowAdRequest. registerBannerView filters a view by network, a 2000 minimum duration and a
 * random threshold, then starts a thread. That thread's run loads the queue, deletes the file and
 * appends the new record, then either sends the whole list or writes it back. Runs are serialized
 * on the class lock, so two threads never interleave the read, delete and rewrite.
 * registerContentView skips the queue and starts its request at once.
 */
package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.adlivo.request.ShowAdRequest;
import com.cyrelix.adlivo.request.ContentViewRequest;
import com.cyrelix.adlivo.model.AdRequest;
import com.cyrelix.adlivo.util.NetworkUtil;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.TimeUtil;
import com.cyrelix.adlivo.file.DataFile;

import java.io.File;
import java.io.IOException;

final class AdFlushThread extends Thread {
	
	/**
	 * Most recently started flush thread; registerBannerView sets it and the end of any run clears
	 * it.
	 */
	private static AdFlushThread currentInstance = null;
	
	private boolean showAlways = false;
	private String adKey;
	private int duration;
	
	@Override
	public final void run() {
		synchronized (AdFlushThread.class) { // one thread at a time reads, deletes and rewrites the queue file
		DataFile cacheFile = null;
		try {
			AdList adList;
			File file;
			try {
				file = new File(ExSDKManager.getAdLivoVerDir().getPath() + "/adlivo_ras");
			} catch (IOException e) {
				Logger.error(e);
				return;
			}
			// An absent file leaves this list empty, so the queue then holds only the new record.
			adList = new AdList(AdRequest.class);
			long lastQueuedTime = file.lastModified(); // read before the file is deleted below
			try {
				if (file.exists()) {
					cacheFile = new DataFile(file, "r");
					adList.readFrom(cacheFile);
				}
			} catch (Throwable e) {
				// An unreadable file is dropped: the list restarts empty, and the finally block
				// still deletes the file.
				adList = new AdList(AdRequest.class);
			} finally {
				if (cacheFile != null) {
					cacheFile.close();
				}
				file.delete();
			}
			Logger.debug("Manager_AdView Flusher Count:" + adList.size());
			
			AdRequest adRequest = new AdRequest();
			adRequest.mAppKey = AdLivo.getAppKey();
			adRequest.mAppPackage = AdLivo.getAppContext().getPackageName();
			adRequest.mAdKey = adKey;
			adRequest.mDuration = duration;
			adRequest.mLocation = LocationState.getLocation(false);
			// size() now counts the new record too, so 46 stored records plus this one reach the
			// 47 limit below.
			adList.add(adRequest);
			
			if (adRequest.mAdKey.length() > 0)
				Logger.info("BannerView Duration " + adRequest.mDuration);
			else
				Logger.info("EmptyView Duration " + adRequest.mDuration);
			boolean flushed = false;
			// Sends only when the network is up and one of three things holds: showAlways is set,
			// 47 or more records are queued, or at least 11 are queued and the file was last
			// written earlier than 21600000 before TimeUtil.now(). lastModified() is 0 for a
			// missing file, which fails the 593939 check, so the age rule needs an existing queue
			// file.
			if (
					NetworkUtil.isNetworkAvailable()
					&&
					(
					this.showAlways
					||
					(adList.size() >= 47)
					||
					(adList.size() >= 11
					&& lastQueuedTime > 593939
					&& lastQueuedTime < TimeUtil.now() - 21600000)
					)) {
					ShowAdRequest request = new ShowAdRequest();
					request.Call_RequestedAdKeys = adList;
					flushed = AdLivo.isReachable(request);
			}
			Logger.debug("Manager_AdView Flushed " + flushed);
			// Unsent records, including the new one, are written back so that a later run can send
			// them.
			if (!flushed) {
				try {
					cacheFile = new DataFile(file, "rw");
					adList.writeTo(cacheFile);
				} catch (Throwable e) {
					Logger.error(e);
					if (cacheFile != null) {
						cacheFile.close();
					}
					// Returning here still runs the outer finally, which clears currentInstance.
					return;
				}
				cacheFile.close();
			}
		} catch (Throwable t) {
			Logger.error(t);
		} finally {
			currentInstance = null;
		}
		}
	}
	
	static void registerBannerView(String adKey, int duration) {
		registerBannerView(adKey, duration, false);
	}
	
	static void registerBannerView(String adKey, int duration, boolean showAlways) {
		Logger.debug("registerBannerView1 " +
				duration +
				" Key:" + adKey);
		// Views shorter than 2000, or made while offline, are not recorded at all.
		if (!NetworkUtil.isNetworkAvailable()
				|| duration < 2000) {
			return;
		}
		// threshold is uniform in [0, getTimeout()), so a view is kept with a chance of about
		// duration / getTimeout(). For example, with a timeout of 60000 a 20000 duration starts a
		// thread about one time in three, and any duration at or above the timeout always does.
		int threshold = (int) (AdLivo.getTimeout() * Math.random());
		Logger.debug("registerBannerView2 " +
				threshold +
				" Key:" + adKey);
		if (duration > threshold) {
			Logger.debug("registerBannerView3 " +
					" Key:" + adKey);
			currentInstance = new AdFlushThread();
			currentInstance.adKey = adKey;
			currentInstance.duration = duration;
			currentInstance.showAlways = showAlways;
			currentInstance.start();
		}
	}
	
	/**
	 * Builds the ContentViewRequest and starts it right away without touching the queue file;
	 * remoteAction goes through as the request's view duration.
	 */
	static void registerContentView(String adKey, int remoteAction) {
		Logger.debug("registerContentView1 " +
				adKey + " " + remoteAction);
		ContentViewRequest request = new ContentViewRequest();
		request.Call_Location = LocationState.getLocation(false);
		request.Call_AdKey = adKey;
		request.Call_AdViewDuration = remoteAction;
		AdLivo.newRequest(request).start();
	}
}
