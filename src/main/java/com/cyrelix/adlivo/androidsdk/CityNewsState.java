/*
 * Caches city news with its fetch time and hands the news out only while it is fresh, starting a
 * background fetcher when it is not.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.base.AdBase;
import com.cyrelix.adlivo.util.TimeUtil;

final class CityNewsState extends AdBase {
	private static Thread workerThread = null;
	
	public long mLastUpdateTime = 0;
	public AdInfo mNews = new AdInfo();

	// one CityNewsFetcher at a time
	static synchronized void startFetch() {
		// A new fetcher starts only when none exists or the last one has finished.
		if (workerThread == null || !workerThread.isAlive()) {
			workerThread = new CityNewsFetcher();
			workerThread.start();
		}
	}

	static AdInfo getCityNews() {
		AdInfo news = null;
		long now = TimeUtil.now();
		
		try {
			AdState state = AdState.getInstance();

			// Fresh means fetched within the last 600000 ms and not in the future: with now
			// 1000000 and last update 500000 no fetch starts; with last update 0 a fetch starts
			// and null is returned.
			if (!(now - 600000L < state.mCityNews.mLastUpdateTime && state.mCityNews.mLastUpdateTime < now)) startFetch();
			// 10분 이내에 받은 뉴스만 사용
			if (now - 600000L < state.mCityNews.mLastUpdateTime
				&& state.mCityNews.mLastUpdateTime < now
					&& state.mCityNews.mNews.mAdKey.length() > 0
					&& state.mCityNews.mNews.mAdHTMLBannerImageIDXs.size() > 0) {
				news = state.mCityNews.mNews;
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			AdState.release();
		}

		return news;
	}
}
