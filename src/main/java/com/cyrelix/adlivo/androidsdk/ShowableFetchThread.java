/*
 * Refreshes the stored ad headers of one show type. startFetch lets at most one fetch thread run,
 * guarded by the class lock and cleared in run's finally block. loadShowable sends an
 * AdListRequest for the type and location, swaps that type's headers in AdState, sets the next due
 * time from the reply's polling interval, then downloads the cache files those ads need.
 */
package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.request.AdListRequest;
import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.TimeUtil;

final class ShowableFetchThread extends Thread {
	/**
	 * The running fetch thread, or null; read and written only under the class lock.
	 */
	private static Thread fetchThread = null;
	private final ShowType type;

	ShowableFetchThread(ShowType type) {
		this.type = type;
	}

	// one fetch at a time, once the showable list of that type is due
	static synchronized void startFetch(ShowType type) {
		// A fetch starts only when none is running and the due time has passed; a call for another
		// type while one runs is dropped, not queued.
		if (fetchThread == null && AdStore.getShowableTime(type) <= TimeUtil.now()) {
			fetchThread = new ShowableFetchThread(type);
			fetchThread.start();
		}
	}

	@Override
	public final void run() {
		try {
			loadShowable(type);
		} finally {
			// Clearing under the lock startFetch uses lets the next call start a thread, even
			// after loadShowable throws.
			synchronized (ShowableFetchThread.class) {
				fetchThread = null;
			}
		}
	}

	static boolean loadShowable(ShowType type) {
		if (!AdLivo.isReadyForJob()) return false;
		AdListRequest request = new AdListRequest();
		request.Call_ShowType = type;
		request.Call_Location = LocationState.getLocation(false);
		// On a failed request the due time is left unchanged, so the next startFetch may try again
		// at once.
		if (!AdLivo.isReachable(request)) return false;
		try {
			AdState state = AdState.getInstance();
			// Walks backwards so removing index i does not shift entries still to be checked.
			for (int i = state.mShalWeAd.mAdHeaders.size() - 1; i >= 0; i--) {
				if (((AdInfo) state.mShalWeAd.mAdHeaders.get(i)).mShowType == type) state.mShalWeAd.mAdHeaders.remove(i);
			}
			// Headers of other show types stay; only this type is replaced by the reply.
			state.mShalWeAd.mAdHeaders.addAll(request.Reply_AdHeaders);
			state.mShalWeAd.mDownloadedCountry = state.mDevice_Local.mLastKnownCountryISO;
			state.mShalWeAd.mDownloadedLocation = request.Call_Location;
			AdState.flushState();
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			AdState.release();
		}
		// The due time is set even if the state write failed; a polling interval of 60000 ms makes
		// the next fetch due one minute from now.
		AdStore.setShowableTime(type, TimeUtil.now() + request.Reply_PollingInterval);
		for (AdInfo ad : request.Reply_AdHeaders) {
			if (ad.mShowType == ShowType.HTMLBanner) {
				// Cache type 5 holds the HTML banner under its ad key and type 6 each image it
				// lists; full-screen image ads use type 10.
				Manager_Cache.download_FromServer(5, ad.mAdKey);
				for (String idx : ad.mAdHTMLBannerImageIDXs) Manager_Cache.download_FromServer(6, idx);
			} else if (ad.mShowType == ShowType.Full && ad.mContentType == ContentType.Image) {
				Manager_Cache.download_FromServer(10, ad.mAdKey);
			}
		}
		return true;
	}
}
