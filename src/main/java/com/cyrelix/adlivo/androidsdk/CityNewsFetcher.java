/*
 * Background thread that asks the ad server for city news at the stored location and keeps the
 * reply in the shared AdState as the CityNews ad, stamped with the current time. It stops without
 * touching state when the SDK is not ready or the request fails.
 */
package com.cyrelix.adlivo.androidsdk;

import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.request.CityNewsRequest;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.util.TimeUtil;

final class CityNewsFetcher extends Thread {
	@Override
	public final void run() {
		if (!AdLivo.isReadyForJob()) return;
		CityNewsRequest request = new CityNewsRequest();
		request.Call_Location = LocationState.getLocation(false);
		if (!AdLivo.isReachable(request)) return;
		try {
			AdState state = AdState.getInstance();
			state.mCityNews.mNews = request.Reply_News;
			// The show type is forced to CityNews whatever the server sent.
			state.mCityNews.mNews.mShowType = ShowType.CityNews;
			state.mCityNews.mLastUpdateTime = TimeUtil.now();
			AdState.flushState();
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			// Being in finally pairs every getInstance with a release, even after an error.
			AdState.release();
		}
	}
}
