package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.Manager_Cache;

import com.cyrelix.adlivo.type.ContentType;
import com.cyrelix.adlivo.type.ShowType;
import com.cyrelix.adlivo.data.AdInfo;
import com.cyrelix.adlivo.data.AdLocation;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.util.AdList;
import com.cyrelix.adlivo.util.RequestParams;
import com.cyrelix.adlivo.util.TimeUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arounder 광고 인벤토리 패치
 */
final class ArounderInventoryFetcher extends Thread {

	/**
	 * Fetches nearby inventory at most once per 5 minutes and replaces the stored list. Every path
	 * calls ArounderManager.startUpdate() except a failed request.
	 */
	@Override
	public final void run() {

		OutputStream output = null;
		InputStream input = null;
		HttpURLConnection connection = null;

		// Falls back to 0 when the state can't be read, which always forces a fetch.
		long lastUpdateTime = 0;
		
		try {
			lastUpdateTime = AdState.getInstance().mArounders.mLastUpdateTime; 
		} catch (Exception e) {
			Logger.error(e);
			lastUpdateTime = 0;
		} finally {
			// Every AdState.getInstance() is paired with AdState.release() in a finally block.
			AdState.release();
		}

		AdLocation location = LocationState.getLocation(false);
		Logger.debug("know " + location.mKnowLocation);

		// Without a known location, no request is made.
		if (location.mKnowLocation == false) {
			ArounderManager.startUpdate();
			return; // quit.
		}
		
		AdList adList = new AdList(AdInfo.class);
		
		// 최근 5분 이내에 업데이트 된 게 아니면 실행
		long now = TimeUtil.now();
		Logger.debug("now " + now + ", " + lastUpdateTime + " " + (now - 1000 * 60 * 5 < lastUpdateTime)  + ", " + (lastUpdateTime <= now));

		// Skips the fetch when the last update falls within the past 5 minutes (300000 ms). A
		// timestamp in the future fails this window, so a clock set back triggers a fetch.
		if (!(now - 1000 * 60 * 5 < lastUpdateTime && lastUpdateTime <= now)){
			RequestParams params = new RequestParams();
			
			StringBuilder sb;
			
			try {
				URL url = new URL("https://www.arounders.co.kr/ad/adRequest.skp");

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setUseCaches (false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setDefaultUseCaches(false);

				output = connection.getOutputStream();

				Logger.debug("known location " + String.format("%.6f", location.mLatitude) + ", " + String.format("%.6f", location.mLongtitude));
				
				params.add("m", "38");
				params.add("k", "YOUR_AROUNDERS_API_KEY");
				// Locale.US keeps '.' as the decimal separator whatever the device locale is, with
				// six decimal places.
				params.add("mt", String.format(Locale.US, "%.6f", location.mLatitude));
				params.add("mn", String.format(Locale.US, "%.6f", location.mLongtitude));
				params.add("r", "2000");
				params.add("n", "5");
				params.add("iv", "1");
			
				sb = new StringBuilder();
				// Builds a form body "k1=v1&k2=v2". Values are URL-encoded as UTF-8; keys are not.
				for (int a = 0; a < params.size(); ++a) {
					if (a > 0) {
						sb.append('&');
					}
					sb.append(params.getKey(a) + "=" + URLEncoder.encode(params.getValue(a), "UTF-8"));
				}
				output.write(sb.toString().getBytes("UTF-8"));
			
				sb = new StringBuilder();
				String msg;
				
				connection.connect();
				input = connection.getInputStream();

				InputStreamReader ir = new InputStreamReader(input, "UTF-8");
				BufferedReader sr = new BufferedReader(ir);
				
				// Lines are re-joined with "\n", and the trailing newline is removed by trim().
				while((msg = sr.readLine()) != null) {
					msg += "\n";
					sb.append(msg);
				}

				msg = sb.toString().trim();
				Logger.debug(msg);
				
				// A body starting with "error", or a "No" of zero or less, leaves the list empty.
				// The stored list is then cleared and the update time still advances.
				if (!msg.startsWith("error")) {
					JSONObject json = new JSONObject(msg);
					int no = json.getInt("No");
					
					if (no > 0) {
						JSONArray inventory = json.getJSONArray("Inventories");
						
						JSONObject obj;
						
						for (int a = 0, sz = inventory.length(); a < sz ; ++a) {
							obj = inventory.getJSONObject(a);
							
							// A malformed entry is skipped without losing the others. An image
							// prefetch failure still keeps the entry, since it is added first.
							try {
								AdInfo info = new AdInfo();

								info.mAdKey = "YOUR_AROUNDERS_AD_KEY";
								info.mLinkURL = obj.getString("Url");
								
								info.mContentType = ContentType.LinkURL;
								info.mShowType = ShowType.Arounders;
								info.mTitle = obj.getString("Promotion");
								info.setImageUrls(obj.getString("Icon") , obj.getString("Banner"));
								
								info.mGeoRadius = obj.getInt("Distance");
								
								adList.add(info);

								// Images are pre-cached only when their URL is non-empty.
								if (info.getIconUrl().length() > 0) {
									Manager_Cache.download_FromWeb(info.getIconUrl());
								}

								if (info.getBannerUrl().length() > 0) {
									Manager_Cache.download_FromWeb(info.getBannerUrl());	
								}
							} catch (Exception f) {
								Logger.error(f);
							}
						}
					}
				}
			} catch (Exception e) {
				// This path returns without calling ArounderManager.startUpdate().
				Logger.error(e);
				return; // the stored inventory stays
			} finally {
				// Each resource is closed separately, so one failed close does not skip the rest.
				if (output != null) {
					try {
						output.close();
					} catch (Throwable e) {
						Logger.error(e);
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (Throwable e) {
						Logger.error(e);
					}
				}
				if (connection!= null) {
					connection.disconnect();
				}
			}
			
			try {
				AdState state = AdState.getInstance();

				// The stored list is replaced, not merged.
				state.mArounders.mArounders.clear();
				for (int a = 0 ; a < adList.size() ; ++a) {
					state.mArounders.mArounders.add(adList.get(a));
				}
				state.mArounders.mLastUpdateTime = TimeUtil.now();

				Logger.info("lastupdatetime " + TimeUtil.now() + ", inventory size: " + state.mArounders.mArounders.size());
				
				AdState.flushState();
			} catch (Exception e) {
				Logger.error(e);
			} finally {
				AdState.release();

				ArounderManager.startUpdate();
			}
		} else {
			ArounderManager.startUpdate();
		}
	}
}
